/*
 * Lets the user pick report filters (a sort order, an optional incident type, and a location
 * narrowed from state to LGA to ward to polling unit) and hands them back to the activity that
 * started it. onCreate reads the starting values from the launch extras into the id/name fields,
 * and initViews then shows them. Each location row opens SelectStateActivity for a result, and
 * onActivityResult stores the chosen id and name and clears every lower level, so the chain stays
 * consistent. Apply or Reset finishes with RESULT_OK and an intent carrying eleven values, while
 * leaving by back finishes without calling setResult.
 */
package com.belrotia.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotia.android.R;
import com.belrotia.android.util.AppConstants;

/**
 * Class that represents the Filter screen
 */
public class FilterActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the Context for the sort dialog, the toasts and the picker intents built in onClick.
     */
    private Activity mActivity;
    private RelativeLayout rl_back;
    private TextView tv_title;
    private LinearLayout ll_sort_by, ll_incident_type, ll_state, ll_lga, ll_ward, ll_poll_unit;
    private TextView tv_sort_by, tv_incident_type, tv_state, tv_lga, tv_ward, tv_poll_unit;
    private Button bt_apply, bt_reset;

    /**
     * Each location level is a pair of id and display name. An empty id means that level is not
     * chosen, and every check in this class tests the id, never the name.
     */
    private String puName = "", puId = "";
    private String wardName = "", wardId = "";
    private String lgaName = "", lgaId = "";
    private String stateName = "", stateId = "";

    /**
     * These are only read from the launch extras and shown when isRequired is set. Otherwise they
     * stay empty and are returned empty.
     */
    private String incidentTypeName = "", incidentTypeId = "";
    /**
     * Zero means no election type was passed. Any other value is forwarded to the state picker as
     * an extra.
     */
    private int electionType = 0;
    /**
     * The code uses this minus one as an index into AppConstants.sortByArray, both for the label
     * and for the dialog's checked row, so it must be at least 1 and at most that array's length.
     * With isRequired false it stays MOST_RECENT.
     */
    private int sortBy = AppConstants.MOST_RECENT;
    /**
     * When true, this shows the sort and incident type rows and makes onCreate read their starting
     * values from the extras.
     */
    private boolean isRequired = false;

    /**
     * This is set by the mere presence of the isMandatory extra, whatever its value. It hides
     * Reset and makes Apply refuse to finish until a state is chosen.
     */
    private boolean isMandatory = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_filter);
        mActivity = this;

        // Receiving Intents
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            if (mBundle.containsKey("isMandatory")) {
                isMandatory = true;
            }
            // getBoolean gives false when the key is absent, so callers that pass no isRequired
            // get the default sort and no incident type.
            isRequired = mBundle.getBoolean("isRequired");
            if (isRequired) {
                // A caller that sets isRequired must also pass sortBy, because initViews indexes
                // sortByArray with sortBy - 1.
                sortBy = mBundle.getInt("sortBy");
                incidentTypeId = mBundle.getString("incidentTypeId", "");
                incidentTypeName = mBundle.getString("incidentTypeName", "");
            }
            if (mBundle.containsKey("electionType")) {
                electionType = mBundle.getInt("electionType");
            }

            // The location values are read whatever isRequired is. They default to empty, so the
            // equals checks in initViews and onClick always get a non-null string.
            stateId = mBundle.getString("stateId", "");
            stateName = mBundle.getString("stateName", "");
            lgaId = mBundle.getString("lgaId", "");
            lgaName = mBundle.getString("lgaName", "");
            wardId = mBundle.getString("wardId", "");
            wardName = mBundle.getString("wardName", "");
            puId = mBundle.getString("puId", "");
            puName = mBundle.getString("puName", "");
        }

        // This must run after the extras are read, because it fills the labels from these fields.
        initViews();
    }

    /**
     * method to initialize views with their respective definitions
     */
    private void initViews() {
        rl_back = (RelativeLayout) findViewById(R.id.toolbar_two_rl_back);

        // Toolbar Text View
        tv_title = (TextView) findViewById(R.id.toolbar_two_tv_title);
        tv_title.setText("Filter");

        bt_apply = (Button) findViewById(R.id.layout_filter_bt_apply);
        bt_reset = (Button) findViewById(R.id.layout_filter_bt_reset);

        ll_sort_by = (LinearLayout) findViewById(R.id.layout_add_ll_sort_by);
        ll_incident_type = (LinearLayout) findViewById(R.id.layout_add_ll_incident_type);
        ll_state = (LinearLayout) findViewById(R.id.layout_add_ll_state);
        ll_lga = (LinearLayout) findViewById(R.id.layout_add_ll_lga);
        ll_ward = (LinearLayout) findViewById(R.id.layout_add_ll_ward);
        ll_poll_unit = (LinearLayout) findViewById(R.id.layout_add_ll_poll_unit);

        tv_sort_by = (TextView) findViewById(R.id.layout_add_tv_sort_by);
        tv_incident_type = (TextView) findViewById(R.id.layout_add_tv_incident_type);
        tv_state = (TextView) findViewById(R.id.layout_add_tv_state);
        tv_lga = (TextView) findViewById(R.id.layout_add_tv_lga);
        tv_ward = (TextView) findViewById(R.id.layout_add_tv_ward);
        tv_poll_unit = (TextView) findViewById(R.id.layout_add_tv_poll_unit);

        rl_back.setOnClickListener(this);
        bt_reset.setOnClickListener(this);
        bt_apply.setOnClickListener(this);

        ll_sort_by.setOnClickListener(this);
        ll_incident_type.setOnClickListener(this);
        ll_state.setOnClickListener(this);
        ll_lga.setOnClickListener(this);
        ll_ward.setOnClickListener(this);
        ll_poll_unit.setOnClickListener(this);

        // In mandatory mode Reset is disabled and made INVISIBLE rather than GONE, so it keeps its
        // space in the layout but cannot be tapped.
        if (isMandatory) {
            bt_reset.setEnabled(false);
            bt_reset.setVisibility(View.INVISIBLE);
        } else {
            bt_reset.setEnabled(true);
            bt_reset.setVisibility(View.VISIBLE);
        }

        // The incident type label stays hidden until a type id exists. The sort label is always
        // shown here because sortBy always holds a value.
        if (isRequired) {
            ll_incident_type.setVisibility(View.VISIBLE);
            if (!incidentTypeId.equals("")) {
                tv_incident_type.setText(incidentTypeName);
                tv_incident_type.setVisibility(View.VISIBLE);
            }

            ll_sort_by.setVisibility(View.VISIBLE);
            tv_sort_by.setVisibility(View.VISIBLE);
            // For example, sortBy 1 shows sortByArray[0].
            tv_sort_by.setText(AppConstants.sortByArray[sortBy - 1]);
        }

        // Each location label is filled and made visible only for a level whose id is set. An
        // unset level keeps the label's layout default.
        if (!stateId.equals("")) {
            Log.e("stateName", ">>" + stateName);
            tv_state.setText(stateName);
            tv_state.setVisibility(View.VISIBLE);
        }

        if (!lgaId.equals("")) {
            Log.e("lgaName", ">>" + lgaName);
            tv_lga.setText(lgaName);
            tv_lga.setVisibility(View.VISIBLE);
        }

        if (!wardId.equals("")) {
            Log.e("wardName", ">>" + wardName);
            tv_ward.setText(wardName);
            tv_ward.setVisibility(View.VISIBLE);
        }

        if (!puId.equals("")) {
            Log.e("puName", ">>" + puName);
            tv_poll_unit.setText(puName);
            tv_poll_unit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        Intent callIntent = new Intent();
        switch (view.getId()) {
            // Finishing here sets no result, so the caller receives RESULT_CANCELED with no data.
            case R.id.toolbar_two_rl_back:
                FilterActivity.this.finish();
                // This plays the same slide-out transition used by every other exit path in this
                // class.
                overridePendingTransition(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_right);
                break;
            case R.id.layout_add_ll_sort_by:
                // build alert dialog
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                        mActivity);
                // set title
                dialogBuilder.setTitle("Sort By");
                // list the sort options
                dialogBuilder.setSingleChoiceItems(AppConstants.sortByArray, sortBy - 1, null
                );
                // set the positive Button
                dialogBuilder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The checked row is read from the dialog's own list when Ok is
                                // pressed, because no item listener was given. Dismissing the
                                // dialog any other way leaves sortBy and the label unchanged.
                                int selectedPosition = ((AlertDialog) dialog)
                                        .getListView()
                                        .getCheckedItemPosition();
                                tv_sort_by.setText(AppConstants.sortByArray[selectedPosition]);
                                // Positions 0, 1 and 2 map to MOST_RECENT, MOST_TALKED and
                                // MOST_VIEWS. Any other position updates the label but leaves
                                // sortBy as it was.
                                if (selectedPosition == 0) {
                                    sortBy = AppConstants.MOST_RECENT;
                                } else if (selectedPosition == 1) {
                                    sortBy = AppConstants.MOST_TALKED;
                                } else if (selectedPosition == 2) {
                                    sortBy = AppConstants.MOST_VIEWS;
                                }
                            }
                        });
                dialogBuilder.show();

                break;

            case R.id.layout_add_ll_incident_type:
                // The incident type is also chosen in SelectStateActivity; the extra tells it
                // which list to show. The request codes must match the cases in
                // onActivityResult.
                callIntent = new Intent(mActivity, SelectStateActivity.class)
                        .putExtra("incidentTypeId", incidentTypeId);
                startActivityForResult(callIntent, AppConstants.INCIDENT_TYPE_REQUEST_CODE);
                break;

            case R.id.layout_add_ll_state:
                // With electionType 0 the picker gets no extra. Otherwise the election type is
                // passed along, and both branches use the same request code.
                if (electionType == 0) {
                    callIntent = new Intent(mActivity, SelectStateActivity.class);
                    startActivityForResult(callIntent, AppConstants.STATE_REQUEST_CODE);
                } else {
                    callIntent = new Intent(mActivity, SelectStateActivity.class).putExtra("electionType", electionType);
                    startActivityForResult(callIntent, AppConstants.STATE_REQUEST_CODE);
                }
                break;

            case R.id.layout_add_ll_lga:
                // An LGA can only be picked once a state is chosen, and the parent id is sent as
                // the only extra. The ward and polling unit rows below follow the same rule,
                // needing an LGA and a ward respectively.
                if (!stateId.equals("")) {
                    callIntent = new Intent(mActivity, SelectStateActivity.class)
                            .putExtra("stateId", stateId);
                    startActivityForResult(callIntent, AppConstants.LGA_REQUEST_CODE);
                } else {
                    Toast.makeText(mActivity, "Please select STATE first", Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case R.id.layout_add_ll_ward:
                if (!lgaId.equals("")) {
                    callIntent = new Intent(mActivity, SelectStateActivity.class)
                            .putExtra("lgaId", lgaId);
                    startActivityForResult(callIntent, AppConstants.WARD_REQUEST_CODE);
                } else {
                    Toast.makeText(mActivity, "Please select LGA first", Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case R.id.layout_add_ll_poll_unit:
                if (!wardId.equals("")) {
                    callIntent = new Intent(mActivity, SelectStateActivity.class)
                            .putExtra("wardId", wardId);
                    startActivityForResult(callIntent, AppConstants.POLLING_UNIT_REQUEST_CODE);
                } else {
                    Toast.makeText(mActivity, "Please select WARD first", Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case R.id.layout_filter_bt_reset:
                // Reset does not clear this screen's fields. It returns empty strings for all ten
                // id and name values and MOST_RECENT as the sort, then closes.
                callIntent = new Intent();
                callIntent.putExtra("sortBy", AppConstants.MOST_RECENT);
                callIntent.putExtra("incidentTypeId", "");
                callIntent.putExtra("incidentTypeName", "");
                callIntent.putExtra("stateId", "");
                callIntent.putExtra("stateName", "");
                callIntent.putExtra("lgaId", "");
                callIntent.putExtra("lgaName", "");
                callIntent.putExtra("wardId", "");
                callIntent.putExtra("wardName", "");
                callIntent.putExtra("puId", "");
                callIntent.putExtra("puName", "");

                setResult(RESULT_OK, callIntent);
                FilterActivity.this.finish();
                overridePendingTransition(R.anim.anim_slide_in_right,
                        R.anim.anim_slide_out_right);
                break;

            case R.id.layout_filter_bt_apply:
                // When mandatory and no state is chosen, only a toast appears and the screen stays
                // open. Otherwise both branches return the same intent, built from the current
                // fields.
                if (isMandatory) {
                    if (stateId.equals("")) {
                        Toast.makeText(mActivity,
                                "State is mandatory for Governorship Election. Please select state",
                                Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        callIntent = new Intent();
                        callIntent.putExtra("sortBy", sortBy);
                        callIntent.putExtra("incidentTypeId", incidentTypeId);
                        callIntent.putExtra("incidentTypeName", incidentTypeName);
                        callIntent.putExtra("stateId", stateId);
                        callIntent.putExtra("stateName", stateName);
                        callIntent.putExtra("lgaId", lgaId);
                        callIntent.putExtra("lgaName", lgaName);
                        callIntent.putExtra("wardId", wardId);
                        callIntent.putExtra("wardName", wardName);
                        callIntent.putExtra("puId", puId);
                        callIntent.putExtra("puName", puName);

                        // The result must be set before finish so the caller's onActivityResult
                        // receives RESULT_OK and these extras.
                        setResult(RESULT_OK, callIntent);
                        FilterActivity.this.finish();
                        overridePendingTransition(R.anim.anim_slide_in_right,
                                R.anim.anim_slide_out_right);
                    }
                } else {
                    callIntent = new Intent();
                    callIntent.putExtra("sortBy", sortBy);
                    callIntent.putExtra("incidentTypeId", incidentTypeId);
                    callIntent.putExtra("incidentTypeName", incidentTypeName);
                    callIntent.putExtra("stateId", stateId);
                    callIntent.putExtra("stateName", stateName);
                    callIntent.putExtra("lgaId", lgaId);
                    callIntent.putExtra("lgaName", lgaName);
                    callIntent.putExtra("wardId", wardId);
                    callIntent.putExtra("wardName", wardName);
                    callIntent.putExtra("puId", puId);
                    callIntent.putExtra("puName", puName);

                    setResult(RESULT_OK, callIntent);
                    FilterActivity.this.finish();
                    overridePendingTransition(R.anim.anim_slide_in_right,
                            R.anim.anim_slide_out_right);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick that does not return RESULT_OK changes nothing. Each successful result is read as
        // the extras id and name.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case AppConstants.INCIDENT_TYPE_REQUEST_CODE:
                    incidentTypeId = data.getStringExtra("id");
                    incidentTypeName = data.getStringExtra("name");
                    tv_incident_type.setText(incidentTypeName);
                    tv_incident_type.setVisibility(View.VISIBLE);
                    break;
                case AppConstants.STATE_REQUEST_CODE:
                    stateId = data.getStringExtra("id");
                    stateName = data.getStringExtra("name");
                    tv_state.setText(stateName);
                    tv_state.setVisibility(View.VISIBLE);

                    // Choosing a state clears the LGA, ward and polling unit and hides their
                    // labels, so a lower level cannot remain from an earlier state. For example,
                    // with all four levels set, picking a new state leaves only stateId set, and
                    // tapping the ward row then shows the LGA toast.
                    lgaId = "";
                    lgaName = "";
                    tv_lga.setVisibility(View.GONE);

                    wardId = "";
                    wardName = "";
                    tv_ward.setVisibility(View.GONE);

                    puId = "";
                    puName = "";
                    tv_poll_unit.setVisibility(View.GONE);
                    break;
                case AppConstants.LGA_REQUEST_CODE:
                    lgaId = data.getStringExtra("id");
                    lgaName = data.getStringExtra("name");
                    tv_lga.setText(lgaName);
                    tv_lga.setVisibility(View.VISIBLE);

                    // A new LGA clears the ward and polling unit below it.
                    wardId = "";
                    wardName = "";
                    tv_ward.setVisibility(View.GONE);

                    puId = "";
                    puName = "";
                    tv_poll_unit.setVisibility(View.GONE);
                    break;
                case AppConstants.WARD_REQUEST_CODE:
                    wardId = data.getStringExtra("id");
                    wardName = data.getStringExtra("name");
                    tv_ward.setText(wardName);
                    tv_ward.setVisibility(View.VISIBLE);

                    // A new ward clears only the polling unit.
                    puId = "";
                    puName = "";
                    tv_poll_unit.setVisibility(View.GONE);
                    break;
                case AppConstants.POLLING_UNIT_REQUEST_CODE:
                    // The polling unit is the lowest level, so nothing below it is cleared.
                    puId = data.getStringExtra("id");
                    puName = data.getStringExtra("name");
                    tv_poll_unit.setText(puName);
                    tv_poll_unit.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity without a result, like the toolbar back row.
        // The override only adds the slide animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right);
    }
}
