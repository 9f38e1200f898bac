/*
 * Wraps BI reporting for pay statistics. newEvent starts an Event, and each of its setters puts
 * one key into a report made with the Event and returns it for chaining. report then adds the host
 * package name and sends the report under the event name "pay_statistic". build only returns the
 * same Event.
 */
package com.syretix.weif.ad;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/** Reports payment and page statistics: each event is built with setters and sent through BI. */
public class PayStatsTracker {
    private static final PayStatsTracker INSTANCE = new PayStatsTracker();

    public static PayStatsTracker getInstance() {
        return INSTANCE;
    }

    public Event newEvent() {
        return new Event();
    }

    /** One statistics event; unset fields are left out of the report. */
    public static class Event {
        private final BiReport report = BiReport.create();

        public Event setPageId(int id) {
            report.putKey("page_id", id);
            return this;
        }

        public Event setAction(int action) {
            report.putKey("action", action);
            return this;
        }

        public Event setParams(String params) {
            report.putKey("params", params);
            return this;
        }

        /**
         * Unlike a field left unset, this sends "params" as an empty string.
         */
        public Event clearParams() {
            report.putKey("params", "");
            return this;
        }

        public Event setType(int type) {
            report.putKey("type", type);
            return this;
        }

        public Event setValue(int value) {
            report.putKey("value", value);
            return this;
        }

        public Event build() {
            return this;
        }

        /**
         * The package is added last, right before sending, so every report carries "pkg" whichever
         * setters were used.
         */
        public void report(Context context) {
            report.putKey("pkg", context.getPackageName()).apply("pay_statistic");
        }
    }
}
