/*
 * Builds pay and VIP screen events as chained setters on one BiReport, each storing its value
 * under a "da_" key, and sends them under the event name "da_pay_event". Each newEvent gives a
 * fresh report, so events do not share keys.
 */
package com.syretix.weif.ads;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/** Reports the events of the pay and VIP screens (an event id with its sub id) to BI. */
public class PayStatisticManager {
    private static final PayStatisticManager INSTANCE = new PayStatisticManager();

    public static PayStatisticManager getInstance() {
        return INSTANCE;
    }

    public Event newEvent() {
        return new Event();
    }

    public static class Event {
        private final BiReport report = BiReport.create();

        public Event setEventId(int id) {
            report.putKey("da_event_id", id);
            return this;
        }

        public Event setSubId(int id) {
            report.putKey("da_sub_id", id);
            return this;
        }

        public Event setType(int type) {
            report.putKey("da_type", type);
            return this;
        }

        public Event setContent(String content) {
            report.putKey("da_content", content);
            return this;
        }

        public Event withParam(String params) {
            report.putKey("da_params", params);
            return this;
        }

        /**
         * Returns the same event unchanged; the keys are already in the report, so calling it is
         * optional.
         */
        public Event build() {
            return this;
        }

        /**
         * The context argument is not used by the send.
         */
        public void send(Context context) {
            report.apply("da_pay_event");
        }
    }
}
