package com.belrotia.android.model;

import java.util.List;

/**
 * The collated result of a place: one Party per slice, registered voters (totalVotes), accredited and valid votes, and the
 * share of the place that has reported.
 */
public class VoteResult {

    private List partyList;
    private long totalVotes;
    private long accredited;
    private long validVoters;
    private String voteSubmitedPercent;

    public List getPartyList() {
        return partyList;
    }

    public void setPartyList(List partyList) {
        this.partyList = partyList;
    }

    public long getTotalVotes() {
        return totalVotes;
    }

    public void setTotalVotes(long totalVotes) {
        this.totalVotes = totalVotes;
    }

    public long getAccredited() {
        return accredited;
    }

    public void setAccredited(long accredited) {
        this.accredited = accredited;
    }

    public long getValidVoters() {
        return validVoters;
    }

    public void setValidVoters(long validVoters) {
        this.validVoters = validVoters;
    }

    public String getVoteSubmitedPercent() {
        return voteSubmitedPercent;
    }

    public void setVoteSubmitedPercent(String voteSubmitedPercent) {
        this.voteSubmitedPercent = voteSubmitedPercent;
    }
}
