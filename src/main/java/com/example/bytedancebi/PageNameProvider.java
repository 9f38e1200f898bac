package com.example.bytedancebi;

/**
 * A screen that names itself in BI events. Implementers override one of the names; the others
 * answer the same.
 */
public interface PageNameProvider {
    default String getPageName() {
        return biPageName();
    }

    default String biPageName() {
        return getClass().getSimpleName();
    }

    default String n() {
        return getPageName();
    }
}
