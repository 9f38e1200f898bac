package com.syretix.weif.process;

/** Feature flag of the deferred start task; off in this build. */
class VL {
    static boolean isEnabled() {
        return false;
    }
}
