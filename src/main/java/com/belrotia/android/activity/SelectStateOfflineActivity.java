package com.belrotia.android.activity;

import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.PUDataBaseHelper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Offline picker with the contract of SelectStateActivity: the states come from the lists the splash stored in the
 * session (electionType 2 picks the governorship states, otherwise the presidential ones), the LGAs, wards and polling
 * units from the bundled location database.
 */
public class SelectStateOfflineActivity extends SelectStateActivity {

    @Override
    protected void loadPlaces() {
        PUDataBaseHelper puDataBaseHelper = new PUDataBaseHelper(mActivity);
        try {
            if (extras.containsKey("stateId")) {
                showPlaces(puDataBaseHelper.getLgas(extras.getString("stateId")));
            } else if (extras.containsKey("lgaId")) {
                showPlaces(puDataBaseHelper.getWards(extras.getString("lgaId")));
            } else if (extras.containsKey("wardId")) {
                showPlaces(puDataBaseHelper.getPollingUnits(extras.getString("wardId")));
            } else if (extras.getInt("electionType") == AppConstants.GOVERNORSHIP) {
                showPlaces(new JSONArray(appSession.getKeyGovernorshipState()));
            } else {
                showPlaces(new JSONArray(appSession.getKeyPresidentialState()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
