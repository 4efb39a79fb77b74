/*
 * Holds one incident report and contains no logic. It carries four place-name levels, the type and
 * sub-type ids, an optional media file with its kind, a note, the anonymity and ready flags, and a
 * creation time. Every field has a plain getter and setter, so values pass through unchanged.
 * Being Serializable lets a whole draft ride in an Intent extra, as PendingReportAdapter sends it
 * to ReportIncidentActivity.
 */
package com.belrotia.android.model;

import java.io.Serializable;

/**
 * An incident report kept in the incident table of DataBaseHelper and passed between screens in intents. media_type is
 * AppConstants.IMAGE or VIDEO (0 for none); isReady 1 means queued for IncidentAutoSynService.
 */
public class CreateIncident implements Serializable {

    /**
     * Local row id; PendingReportAdapter deletes the draft from DataBaseHelper by this value.
     */
    private int id;
    /**
     * Display names only; PendingReportAdapter joins the non-empty ones in the order state, LGA,
     * ward, polling unit.
     */
    private String state_name;
    private String lga_name;
    private String ward_name;
    private String polling_unit_name;
    /**
     * Type and sub-type ids are kept as strings, not ints.
     */
    private String incident_type_id;
    private String sub_incident_type_id;
    private int media_type;
    private String media_path;
    /**
     * Shown as the draft's title in PendingReportAdapter.
     */
    private String note;
    /**
     * An int flag for anonymous reporting, not a boolean.
     */
    private int isAnnonymous;
    private int isReady;
    /**
     * Shown as stored in the draft list, without date conversion.
     */
    private String created_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public String getLga_name() {
        return lga_name;
    }

    public void setLga_name(String lga_name) {
        this.lga_name = lga_name;
    }

    public String getWard_name() {
        return ward_name;
    }

    public void setWard_name(String ward_name) {
        this.ward_name = ward_name;
    }

    public String getPolling_unit_name() {
        return polling_unit_name;
    }

    public void setPolling_unit_name(String polling_unit_name) {
        this.polling_unit_name = polling_unit_name;
    }

    public String getIncident_type_id() {
        return incident_type_id;
    }

    public void setIncident_type_id(String incident_type_id) {
        this.incident_type_id = incident_type_id;
    }

    public String getSub_incident_type_id() {
        return sub_incident_type_id;
    }

    public void setSub_incident_type_id(String sub_incident_type_id) {
        this.sub_incident_type_id = sub_incident_type_id;
    }

    public int getMedia_type() {
        return media_type;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public String getMedia_path() {
        return media_path;
    }

    public void setMedia_path(String media_path) {
        this.media_path = media_path;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getIsAnnonymous() {
        return isAnnonymous;
    }

    public void setIsAnnonymous(int isAnnonymous) {
        this.isAnnonymous = isAnnonymous;
    }

    public int getIsReady() {
        return isReady;
    }

    public void setIsReady(int isReady) {
        this.isReady = isReady;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
