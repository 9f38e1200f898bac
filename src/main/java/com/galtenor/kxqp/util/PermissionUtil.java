package com.galtenor.kxqp.util;

/** Runtime permissions: the answer to a request. */
public class PermissionUtil {
    public abstract static class PermissionCallback {
        public abstract void onPermissionGranted();

        public abstract void onPermissionDenied();
    }
}
