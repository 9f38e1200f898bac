package com.syretix.weif.ad;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/**
 * Reports the user's actions on a page to BI: a module with an action, or a page with a module
 * and the kind of entry (source, track, place, ...).
 */
public class ActionReporter {
    private static final ActionReporter INSTANCE = new ActionReporter();

    public static ActionReporter getInstance() {
        return INSTANCE;
    }

    public Builder begin() {
        return new Builder();
    }

    public static class Builder {
        private final BiReport report = BiReport.create();

        public Builder setModule(int module) {
            report.putKey("da_module", module);
            return this;
        }

        public Builder setAction(int action) {
            report.putKey("da_action", action);
            return this;
        }

        public Builder setPage(int page) {
            report.putKey("da_page", page);
            return this;
        }

        private Builder entry(String kind) {
            report.putKey("da_entry", kind);
            return this;
        }

        public Builder setSource() {
            return entry("source");
        }

        public Builder setTrack() {
            return entry("track");
        }

        public Builder setPlace() {
            return entry("place");
        }

        public Builder setDetail() {
            return entry("detail");
        }

        public Builder setLabel() {
            return entry("label");
        }

        public Builder setTarget() {
            return entry("target");
        }

        public Builder setKind() {
            return entry("kind");
        }

        public Builder build() {
            return this;
        }

        public void send(Context context) {
            report.apply("da_action");
        }
    }
}
