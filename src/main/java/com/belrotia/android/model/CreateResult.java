/*
 * Holds one polling-unit result and contains no logic. It carries the election type, each place
 * level as both a display name and an id, the per-party votes as a JSON string, the vote totals,
 * an optional media path, a note, the ready flag and a creation time. Getters and setters pass
 * values through unchanged. Being Serializable lets a draft travel whole as an Intent extra, as
 * PendingResultAdapter sends it to SendResultActivity.
 */
package com.belrotia.android.model;

import java.io.Serializable;

/**
 * A polling-unit result kept in the result table of DataBaseHelper and passed between screens in intents. isReady 1 means
 * queued for ResultAutoSynService; parties_data is a JSON array of {party, vote}.
 */
public class CreateResult implements Serializable {

    /**
     * Local row id; PendingResultAdapter deletes the stored draft from DataBaseHelper by this
     * value.
     */
    private int id;
    /**
     * Compared against AppConstants.GOVERNORSHIP to label a draft; any other value is listed as
     * presidential.
     */
    private int election_type;
    /**
     * Names are for display and are joined by PendingResultAdapter; the matching ids follow below.
     */
    private String state_name;
    private String lga_name;
    private String ward_name;
    private String polling_unit_name;
    /**
     * Ids are stored as strings beside the names, one per level.
     */
    private String state_id;
    private String lga_id;
    private String ward_id;
    private String polling_unit_id;
    /**
     * Kept as raw JSON text; nothing in this class parses or checks it.
     */
    private String parties_data;
    /**
     * All four totals are strings, so this class does no arithmetic on them, and any sum needs
     * them parsed first.
     */
    private String total_party_votes;
    private String total_reg_voters;
    private String accredited_voters;
    private String total_votes;
    private String media_path;
    private String note;
    /**
     * An int flag rather than a boolean, read and written only through its accessors.
     */
    private int isReady;
    /**
     * Shown as stored in the draft list.
     */
    private String created_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getElection_type() {
        return election_type;
    }

    public void setElection_type(int election_type) {
        this.election_type = election_type;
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

    public String getState_id() {
        return state_id;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }

    public String getLga_id() {
        return lga_id;
    }

    public void setLga_id(String lga_id) {
        this.lga_id = lga_id;
    }

    public String getWard_id() {
        return ward_id;
    }

    public void setWard_id(String ward_id) {
        this.ward_id = ward_id;
    }

    public String getPolling_unit_id() {
        return polling_unit_id;
    }

    public void setPolling_unit_id(String polling_unit_id) {
        this.polling_unit_id = polling_unit_id;
    }

    public String getParties_data() {
        return parties_data;
    }

    public void setParties_data(String parties_data) {
        this.parties_data = parties_data;
    }

    public String getTotal_party_votes() {
        return total_party_votes;
    }

    public void setTotal_party_votes(String total_party_votes) {
        this.total_party_votes = total_party_votes;
    }

    public String getTotal_reg_voters() {
        return total_reg_voters;
    }

    public void setTotal_reg_voters(String total_reg_voters) {
        this.total_reg_voters = total_reg_voters;
    }

    public String getAccredited_voters() {
        return accredited_voters;
    }

    public void setAccredited_voters(String accredited_voters) {
        this.accredited_voters = accredited_voters;
    }

    public String getTotal_votes() {
        return total_votes;
    }

    public void setTotal_votes(String total_votes) {
        this.total_votes = total_votes;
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
