// Stand-in for Play services' analytics hit builders: each builds the hit's fields as a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    static class HitBuilder {
        final Map<String, String> fields = new HashMap<>();

        /**
         * Keys here are plain names such as "type" and "category". The Play services builders key
         * hits by measurement-protocol parameters such as "&t", so code that reads a built map by
         * key sees different names.
         */
        HitBuilder(String type) {
            fields.put("type", type);
        }

        HitBuilder set(String name, Object value) {
            fields.put(name, String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            set("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            set("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            set("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            set("value", value);
            return this;
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            set("cd" + index, dimension);
            return this;
        }

        public EventBuilder setCustomMetric(int index, float metric) {
            set("cm" + index, metric);
            return this;
        }
    }

    public static class TimingBuilder extends HitBuilder {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            set("category", category);
            return this;
        }

        public TimingBuilder setValue(long value) {
            set("value", value);
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            set("variable", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            set("label", label);
            return this;
        }
    }

    public static class ExceptionBuilder extends HitBuilder {
        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            set("description", description);
            return this;
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            set("fatal", fatal);
            return this;
        }
    }
}
