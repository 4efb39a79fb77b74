package com.belrotia.android.model;

/**
 * A place where the user sent a result: its state and, where the result went deeper, its LGA, ward and polling unit.
 * Gson maps it by field name.
 */
public class MyResult {

    private Place state;
    private Place lga;
    private Place ward;
    private Place polling_unit;

    public Place getState() {
        return state;
    }

    public Place getLga() {
        return lga;
    }

    public Place getWard() {
        return ward;
    }

    public Place getPolling_unit() {
        return polling_unit;
    }

    public static class Place {
        private String _id;
        private String name;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }
    }
}
