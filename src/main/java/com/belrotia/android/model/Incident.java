/*
 * Holds one incident as received for listing and contains no logic. It carries the server id,
 * description, time, type name and colour, place, counts, reporter details and media URLs.
 * IncidenceAdapter reads the type name and colour, state and LGA, description, createdAt, comments
 * and views to fill a grid cell.
 */
package com.belrotia.android.model;

/**
 * An incident as the server lists it. isAnonymous tells whether the reporter hid their name; anonymous is the reporter's
 * chosen anonymous name.
 */
public class Incident {

    /**
     * Server id as a string, separate from the int row ids of the locally stored models.
     */
    private String _id;
    private String short_description;
    /**
     * Raw time string; IncidenceAdapter shows it only after AppConstants.convertUTCDate.
     */
    private String createdAt;
    private String incident_type_name;
    /**
     * Passed to Color.parseColor for the cell's colour strip, so it needs a form such as
     * "#RRGGBB".
     */
    private String incident_type_color;
    private String sub_incident_type_name;
    private String state;
    /**
     * Empty when the incident is at state level; the place line then shows the state alone, e.g.
     * "Amber" rather than "Amber, Amber Hills".
     */
    private String lga;
    /**
     * Counts are ints; IncidenceAdapter turns them into text with String.valueOf.
     */
    private int comments;
    private int views;
    /**
     * The flag and the anonymous name share the setter name setAnonymous; the argument type picks
     * which overload runs and so which field is set.
     */
    private boolean isAnonymous;
    private String anonymous;
    private String user_name;
    private String image_url;
    private String video_url;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getIncident_type_name() {
        return incident_type_name;
    }

    public void setIncident_type_name(String incident_type_name) {
        this.incident_type_name = incident_type_name;
    }

    public String getIncident_type_color() {
        return incident_type_color;
    }

    public void setIncident_type_color(String incident_type_color) {
        this.incident_type_color = incident_type_color;
    }

    public String getSub_incident_type_name() {
        return sub_incident_type_name;
    }

    public void setSub_incident_type_name(String sub_incident_type_name) {
        this.sub_incident_type_name = sub_incident_type_name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLga() {
        return lga;
    }

    public void setLga(String lga) {
        this.lga = lga;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    /**
     * A boolean argument sets the flag; the String overload below sets the name.
     */
    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
