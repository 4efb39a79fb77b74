package com.belrotia.android.model;

/**
 * A sponsor as the server lists it. Gson maps it by field name.
 */
public class Sponsors {

    private String _id;
    private String name;
    private String website;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
