package com.galtenor.kxqp.util;

/** Builds the "key=value&key=value" parameter text of a statistics event. */
public class ParamBuilder {
    private static final ParamBuilder INSTANCE = new ParamBuilder();

    public static ParamBuilder getInstance() {
        return INSTANCE;
    }

    public Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final StringBuilder text = new StringBuilder();

        public Builder put(String key, String value) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(key).append('=').append(value);
            return this;
        }

        public String build() {
            return text.toString();
        }
    }
}
