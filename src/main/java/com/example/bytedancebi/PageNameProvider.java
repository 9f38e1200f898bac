package com.example.bytedancebi;

/** A screen that names itself in BI reports. */
public interface PageNameProvider {
    /**
     * The name BI reports use for this screen; BaseActivity defaults it to the class's simple
     * name.
     */
    String getPageName();
}
