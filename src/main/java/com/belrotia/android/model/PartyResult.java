package com.belrotia.android.model;

import java.util.List;

/**
 * A party's spread: its percent in each state (presidential) or each LGA of a state (governorship), and in how many of
 * those places it has more than 25%. Gson maps it by field name.
 */
public class PartyResult {

    private List<StateResult> stateResult;
    private List<LGAResult> lgaResult;
    private int leadingIn;
    private int totalState;
    private int totalLga;

    public List<StateResult> getStateResult() {
        return stateResult;
    }

    public List<LGAResult> getLgaResult() {
        return lgaResult;
    }

    public int getLeadingIn() {
        return leadingIn;
    }

    public int getTotalState() {
        return totalState;
    }

    public int getTotalLga() {
        return totalLga;
    }

    public static class StateResult {
        private String state;
        private String resultPercent;

        public String getState() {
            return state;
        }

        public String getResultPercent() {
            return resultPercent;
        }
    }

    public static class LGAResult {
        private String lga;
        private String result;

        public String getLga() {
            return lga;
        }

        public String getResult() {
            return result;
        }
    }
}
