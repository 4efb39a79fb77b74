/*
 * Shows, for one chosen party, in how many states (presidential) or LGAs of a chosen state
 * (governorship) it holds more than 25%. On create it reads the result type from the launching
 * intent, sets up the views for that type and asks the presenter for the party list, and the
 * presenter answers through the PartyResultView callbacks. Picking a party in a single-choice
 * dialog fetches presidential results at once, while governorship results need both a party id and
 * a state id, which can be gathered in either order. Results are parsed with Gson into PartyResult
 * and shown through one of two adapters plus a summary line.
 */
package com.belrotia.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrotia.android.R;
import com.belrotia.android.adapter.PartyResultGovAdapter;
import com.belrotia.android.adapter.PartyResultPreAdapter;
import com.belrotia.android.model.Party;
import com.belrotia.android.model.PartyResult;
import com.belrotia.android.presenter.PartyResultPresenter;
import com.belrotia.android.util.AppAlertDialogs;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.InternetDetect;
import com.belrotia.android.view.PartyResultView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyResultActivity extends AppCompatActivity implements View.OnClickListener, PartyResultView {

    private Activity mActivity;
    private PartyResultPresenter mPresenter;
    private AppSession appSession;
    private Dialog mDialog;
    private RelativeLayout rl_back;
    private TextView tv_title, tv_mess, tv_title_type, tv_party, tv_state;
    /**
     * Only PRESIDENTIAL and GOVERNORSHIP are handled; any other value leaves the state row at its
     * layout default, and the results callback then sets no adapter or message.
     */
    private int resultType;
    private LinearLayout ll_title, ll_mess, ll_party, ll_state;
    private RecyclerView rv;
    private List<Party> partyList;
    /**
     * An empty string means "not chosen yet": runAPI sends nothing until both ids are non-empty.
     * partyName feeds the summary message.
     */
    private String stateId = "", partyId = "", partyName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_party_res);

        mActivity = this;
        appSession = AppSession.getMySession(mActivity);
        mPresenter = new PartyResultPresenter(this, mActivity);

        // The launching intent must carry extras; a missing "resultType" key reads as 0.
        resultType = getIntent().getExtras().getInt("resultType");
        Log.e("resultType", ">>" + resultType);

        initViews();

        if (InternetDetect.isConnected(mActivity)) {
            // The party request goes out with empty parameter maps. Its reply lands in
            // getPartiesResponse, which fills partyList; until then the party row only shows a
            // toast.
            HashMap<String, String> stringMap = new HashMap<>();
            HashMap<String, Integer> intMap = new HashMap<>();
            mPresenter.getParties(appSession.getKeyBearerToken(), stringMap, intMap);
        } else {
            AppAlertDialogs.showInternetDialog(mActivity);
        }
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.toolbar_two_tv_title);
        rl_back = (RelativeLayout) findViewById(R.id.toolbar_two_rl_back);
        tv_title.setText("Check % Spread");
        rl_back.setOnClickListener(this);

        ll_title = (LinearLayout) findViewById(R.id.act_party_res_ll_title);
        tv_title_type = (TextView) findViewById(R.id.act_party_res_tv_title_type);
        tv_mess = (TextView) findViewById(R.id.act_party_res_tv_mess);
        ll_mess = (LinearLayout) findViewById(R.id.act_party_res_ll_mess);

        rv = (RecyclerView) findViewById(R.id.act_party_res_rv);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(mLayoutManager);
        rv.setNestedScrollingEnabled(false);

        ll_party = (LinearLayout) findViewById(R.id.act_party_res_ll_party);
        tv_party = (TextView) findViewById(R.id.act_party_res_tv_party);
        ll_state = (LinearLayout) findViewById(R.id.act_party_res_ll_state);
        tv_state = (TextView) findViewById(R.id.act_party_res_tv_state);
        ll_state.setOnClickListener(this);
        ll_party.setOnClickListener(this);

        // Presidential results need only a party, so the state picker is hidden. Governorship
        // results are per state, so it is shown, and the first column header names LGAs instead of
        // states.
        if (resultType == AppConstants.PRESIDENTIAL) {
            ll_state.setVisibility(View.GONE);
            tv_title_type.setText("State Name");
        } else if (resultType == AppConstants.GOVERNORSHIP) {
            ll_state.setVisibility(View.VISIBLE);
            tv_title_type.setText("LGA Name");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_two_rl_back:
                finish();
                break;
            case R.id.act_party_res_ll_party:
                // partyList stays null until a party response arrives with a non-empty array.
                if (partyList != null && !partyList.isEmpty()) {
                    final String[] partiesNames = new String[partyList.size()];

                    for (int i = 0; i < partyList.size(); i++) {
                        partiesNames[i] = partyList.get(i).getShort_name();
                    }

                    AlertDialog.Builder b = new AlertDialog.Builder(PartyResultActivity.this);
                    // Index 0 is preselected and there is no item listener, so pressing Ok without
                    // tapping a row picks the first party. The checked position is read from the
                    // dialog's list view.
                    b.setSingleChoiceItems(partiesNames, 0, null)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                    partyId = partyList.get(selectedPosition).get_id();
                                    partyName = partyList.get(selectedPosition).getShort_name();
                                    tv_party.setText(partyList.get(selectedPosition).getShort_name());
                                    tv_party.setVisibility(View.VISIBLE);

                                    // The presidential request goes out with the party alone.
                                    // Otherwise runAPI waits until a state has also been chosen.
                                    if (resultType == AppConstants.PRESIDENTIAL) {
                                        if (InternetDetect.isConnected(mActivity)) {
                                            mPresenter.getPartyResultsPresidential(appSession.getKeyBearerToken(), partyId);
                                        } else {
                                            AppAlertDialogs.showInternetDialog(mActivity);
                                        }
                                    } else {
                                        runAPI();
                                    }
                                }
                            })
                            .show();
                } else {
                    Toast.makeText(mActivity, "No Parties Found", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.act_party_res_ll_state:
                Intent stateIntent = new Intent(mActivity, SelectStateActivity.class);
                // The request code must match the check in onActivityResult.
                startActivityForResult(stateIntent, AppConstants.STATE_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored. The returned data must hold "id"
        // and "name" extras.
        if (resultCode == Activity.RESULT_OK && requestCode == AppConstants.STATE_REQUEST_CODE) {
            stateId = data.getStringExtra("id");
            tv_state.setText(data.getStringExtra("name"));
            tv_state.setVisibility(View.VISIBLE);
            // If a party was picked first, this call sends the governorship request now that the
            // state id is set.
            runAPI();
        }
    }

    private void runAPI() {
        // Both ids must be non-empty. For example, with partyId set and stateId still "", nothing
        // is sent; the request goes out when the state arrives through onActivityResult.
        if (!partyId.equalsIgnoreCase("") & !stateId.equalsIgnoreCase("")) {
            if (InternetDetect.isConnected(mActivity)) {
                mPresenter.getPartyResultsGovernor(appSession.getKeyBearerToken(), stateId, partyId);
            } else {
                AppAlertDialogs.showInternetDialog(mActivity);
            }
        }
    }

    @Override
    public void showLoader() {
        // Nothing is shown once the activity is finishing or destroyed. A single dialog is created
        // on first use and reused afterwards, so repeated calls never stack loaders.
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog == null) {
                mDialog = AppAlertDialogs.showDialog(mActivity, false);
                mDialog.show();
            } else if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    @Override
    public void hideLoader() {
        // The same lifecycle guard applies to dismissing, and a loader that is not showing is left
        // alone.
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    @Override
    public void getPartiesResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        try {
            // Every array element must have _id, short_name and full_name. If one is missing, the
            // JSONException stops the loop, and partyList keeps only the parties added before it.
            if (responseCode == AppConstants.SUCCESS) {
                JSONArray array = new JSONArray(responseBody);
                // An empty array leaves partyList as it was, which is still null on the first
                // load.
                if (array.length() > 0) {
                    partyList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Party party = new Party();
                        party.set_id(object.get("_id").toString());
                        party.setShort_name(object.get("short_name").toString());
                        party.setFull_name(object.get("full_name").toString());
                        partyList.add(party);
                    }
                } else {
                    Toast.makeText(mActivity, "No Parties Found", Toast.LENGTH_SHORT).show();
                }
            } else if (responseCode == AppConstants.UNAUTHORIZED || responseCode == AppConstants.OUTDATED_VERSION) {
                // no dialog for unauthorized or not acceptable responses
            } else if (responseCode == AppConstants.SERVER_ERROR) {
                AppAlertDialogs.showServerErrorDialog(mActivity);
            } else {
                AppAlertDialogs.showTimeOutDialog(mActivity);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void getPartyResultResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        try {
            if (responseCode == AppConstants.SUCCESS) {
                // Parsing into a JSONObject first makes a body that is not a JSON object throw
                // JSONException, which skips every view update.
                JSONObject object = new JSONObject(responseBody);
                Gson gson = new Gson();
                PartyResult result = gson.fromJson(object.toString(), PartyResult.class);

                if (resultType == AppConstants.PRESIDENTIAL) {
                    rv.setAdapter(new PartyResultPreAdapter(result.getStateResult(), R.layout.rowitem_party_res, mActivity));
                    // The second count is total minus leading. For example, with leadingIn 20 and
                    // totalState 36 the line reads "... > 25% in 20/36 State and < 25% in 16/36
                    // State as at now".
                    tv_mess.setText(partyName + " has > 25% in " + result.getLeadingIn() + "/" + result.getTotalState() + " State and < 25% in " + (result.getTotalState() - result.getLeadingIn()) + "/" + result.getTotalState() + " State as at now");
                } else if (resultType == AppConstants.GOVERNORSHIP) {
                    rv.setAdapter(new PartyResultGovAdapter(result.getLgaResult(), R.layout.rowitem_party_res, mActivity));
                    // This line uses the LGA totals of the chosen state: with leadingIn 5 and
                    // totalLga 18 the second figure is 13/18.
                    tv_mess.setText(partyName + " has > 25% in " + result.getLeadingIn() + "/" + result.getTotalLga() + " LGA and < 25% in " + (result.getTotalLga() - result.getLeadingIn()) + "/" + result.getTotalLga() + " LGA as at now");
                }
                // The result sections become visible only on success. Each failure branch below
                // hides them, so results from an earlier selection do not stay on screen.
                ll_title.setVisibility(View.VISIBLE);
                rv.setVisibility(View.VISIBLE);
                ll_mess.setVisibility(View.VISIBLE);
            } else if (responseCode == AppConstants.UNAUTHORIZED) {
                ll_title.setVisibility(View.GONE);
                rv.setVisibility(View.GONE);
                ll_mess.setVisibility(View.GONE);
            } else if (responseCode == AppConstants.OUTDATED_VERSION) {
                ll_title.setVisibility(View.GONE);
                rv.setVisibility(View.GONE);
                ll_mess.setVisibility(View.GONE);
            } else if (responseCode == AppConstants.SERVER_ERROR) {
                AppAlertDialogs.showServerErrorDialog(mActivity);
                ll_title.setVisibility(View.GONE);
                rv.setVisibility(View.GONE);
                ll_mess.setVisibility(View.GONE);
            } else {
                AppAlertDialogs.showTimeOutDialog(mActivity);
                ll_title.setVisibility(View.GONE);
                rv.setVisibility(View.GONE);
                ll_mess.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }
}
