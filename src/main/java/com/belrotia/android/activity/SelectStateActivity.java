/*
 * Picks one entry from a list of places or incident types and returns it to the caller. onCreate
 * reads the extras, sets the title and calls loadPlaces, which either parses the stored
 * governorship states or makes one request chosen by the first extra key present, with the loader
 * shown until the answer. showPlaces keeps the array in places and lists its names. onItemClick
 * returns the entry at the tapped position, which works because the names and the array stay in
 * the same order.
 */
package com.belrotia.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.presenter.ViewCallback;
import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.util.AppAlertDialogs;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.InternetDetect;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Online picker. The extra decides the list: stateId gives that state's LGAs, lgaId its wards, wardId its polling
 * units, incidentTypeId the incident types, electionType 2 the governorship states that the splash stored, and none
 * (or another electionType) the states. The chosen entry comes back as "id" and "name".
 */
public class SelectStateActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    protected Activity mActivity;
    protected AppSession appSession;
    /**
     * Never null after onCreate: an empty Bundle replaces missing extras, so containsKey and
     * getInt can be called directly.
     */
    protected Bundle extras;
    private ListView lv;
    private TextView tv_no_data;
    private Dialog mDialog;
    /**
     * Holds the array last shown, so list positions map straight back to its entries.
     */
    private JSONArray places = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_state);
        mActivity = this;
        appSession = AppSession.getMySession(mActivity);
        extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();

        RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.toolbar_two_rl_back);
        rl_back.setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_two_tv_title)).setText(extras.containsKey("stateId") ? "Select LGA"
                : extras.containsKey("lgaId") ? "Select Ward" : extras.containsKey("wardId") ? "Select Polling Unit"
                : extras.containsKey("incidentTypeId") ? "Select Incident Type" : "Select State");
        tv_no_data = (TextView) findViewById(R.id.act_select_state_tv_no_data);
        lv = (ListView) findViewById(R.id.act_select_state_lv);
        lv.setOnItemClickListener(this);

        loadPlaces();
    }

    /**
     * Asks the server for the list that the extras name.
     */
    protected void loadPlaces() {
        // getInt reads an absent key as 0, so only an explicit GOVERNORSHIP value takes this
        // branch; it uses the cached list without a connection check or request.
        if (extras.getInt("electionType") == AppConstants.GOVERNORSHIP) {
            try {
                showPlaces(new JSONArray(appSession.getKeyGovernorshipState()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        if (!InternetDetect.isConnected(mActivity)) {
            AppAlertDialogs.showInternetDialog(mActivity);
            return;
        }
        ApiInterface api = ApiClientOffline.getClient(mActivity).create(ApiInterface.class);
        String bearer = appSession.getKeyBearerToken();
        Call<ResponseBody> call;
        // The first key present wins, e.g. extras holding both stateId and lgaId load LGAs.
        if (extras.containsKey("stateId")) {
            call = api.getLgas(bearer, extras.getString("stateId"));
        } else if (extras.containsKey("lgaId")) {
            call = api.getWards(bearer, extras.getString("lgaId"));
        } else if (extras.containsKey("wardId")) {
            call = api.getPollingUnits(bearer, extras.getString("wardId"));
        } else if (extras.containsKey("incidentTypeId")) {
            call = api.getIncidentTypes(bearer);
        } else {
            call = api.getStates(bearer);
        }
        // A new loader dialog is built for each load.
        mDialog = AppAlertDialogs.showDialog(mActivity, false);
        mDialog.show();
        call.enqueue(new ViewCallback() {
            @Override
            public void deliver(int responseCode, String responseBody) {
                // A callback that arrives after the screen has closed does nothing, not even the
                // dismiss.
                if (mActivity.isDestroyed() || mActivity.isFinishing()) {
                    return;
                }
                mDialog.dismiss();
                if (responseCode == AppConstants.SUCCESS) {
                    try {
                        // The body has to be a top-level array of {_id, name}; anything else fails
                        // to parse and the list stays unchanged.
                        showPlaces(new JSONArray(responseBody));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (responseCode == AppConstants.SERVER_ERROR) {
                    AppAlertDialogs.showServerErrorDialog(mActivity);
                } else if (responseCode != AppConstants.UNAUTHORIZED && responseCode != AppConstants.OUTDATED_VERSION) {
                    AppAlertDialogs.showTimeOutDialog(mActivity);
                }
            }
        });
    }

    /**
     * Lists the names of [{_id, name}].
     */
    protected void showPlaces(JSONArray array) throws JSONException {
        places = array;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            names.add(array.getJSONObject(i).getString("name"));
        }
        lv.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, names));
        // With an empty array the no-data text replaces the list.
        tv_no_data.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position indexes places directly, since the adapter's names were built in the same
            // order.
            JSONObject place = places.getJSONObject(position);
            // The caller reads the choice from the "id" and "name" extras.
            setResult(RESULT_OK, new Intent().putExtra("id", place.getString("_id")).putExtra("name", place.getString("name")));
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.toolbar_two_rl_back) {
            finish();
        }
    }
}
