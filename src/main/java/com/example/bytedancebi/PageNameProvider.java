package com.example.bytedancebi;

/** A screen that names itself in the BI reports. */
public interface PageNameProvider {
    String getPageName();
}
