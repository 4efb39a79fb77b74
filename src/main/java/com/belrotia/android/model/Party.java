package com.belrotia.android.model;

/**
 * A party: its names and colour, and, in a result, its votes and percent. partiesData is the JSON array of the parties
 * folded into this slice of the result chart, or null.
 */
public class Party {

    private String _id;
    private String short_name;
    private String full_name;
    private String color_hash;
    private String votes;
    private String percent;
    private String partiesData;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getShort_name() {
        return short_name;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getColor_hash() {
        return color_hash;
    }

    public void setColor_hash(String color_hash) {
        this.color_hash = color_hash;
    }

    public String getVotes() {
        return votes;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getPartiesData() {
        return partiesData;
    }

    public void setPartiesData(String partiesData) {
        this.partiesData = partiesData;
    }
}
