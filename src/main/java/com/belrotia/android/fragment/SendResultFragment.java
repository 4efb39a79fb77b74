/*
 * Lets a user pick an election type and a place (state, LGA, ward) and then opens result entry for
 * that choice. onCreateView fills the place from the stored session for both roles. Only super
 * agents get clickable place rows, which open a picker activity for a result; onActivityResult
 * writes each pick back and clears the levels below it. Proceed checks the input for the user's
 * role, fills the shared CreateResult with placeholder values and starts SendResultActivity.
 * electionType stays 0 until one of the two election buttons is pressed, and while it is 0 both
 * proceed and the state picker are refused.
 */
package com.belrotia.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrotia.android.R;
import com.belrotia.android.activity.HomeActivity;
import com.belrotia.android.activity.SelectStateOfflineActivity;
import com.belrotia.android.activity.SendResultActivity;
import com.belrotia.android.model.CreateResult;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DataBaseHelper;

/**
 * Acts as the click listener for every clickable view it wires up, so onClick tells them apart by
 * view id.
 */
public class SendResultFragment extends Fragment implements View.OnClickListener  {

    private Activity mActivity;

    private TextView tv_title;
    private RelativeLayout rl_nav, rl_back;
    private Button bt_proceed, bt_state_elec, bt_pres_elec;

    /**
     * An empty name means that level has not been chosen; the click gates and validation test
     * these names, not the ids.
     */
    private String stateName = "", lgaName = "", wardName = "";
    /**
     * Each id is kept next to its name and is what gets passed to the next picker and stored in
     * CreateResult.
     */
    private String stateId = "", lgaId = "", wardId = "";
    private TextView tv_state, tv_lga, tv_ward;
    private LinearLayout ll_state, ll_lga, ll_ward;

    private DataBaseHelper dataBaseHelper;

    private AppSession appSession;
    private CreateResult createResult;

    /**
     * Zero means no election type is chosen yet; the two election buttons replace it with
     * AppConstants.PRESIDENTIAL or AppConstants.GOVERNORSHIP.
     */
    private int electionType = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        appSession = AppSession.getMySession(mActivity);
        dataBaseHelper = new DataBaseHelper(mActivity);

        // One CreateResult lives as long as the fragment, so each proceed click overwrites the
        // same object before sending it.
        createResult = new CreateResult();
        // The id is set to -1 only here and proceed never changes it.
        createResult.setId(-1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_send_res, container, false);

        tv_title = (TextView) view.findViewById(R.id.toolbar_three_tv_title);
        rl_nav = (RelativeLayout) view.findViewById(R.id.toolbar_three_rl_nav);
        rl_back = (RelativeLayout) view.findViewById(R.id.toolbar_three_rl_back);

        bt_proceed = (Button) view.findViewById(R.id.act_send_res_bt_proceed);

        bt_state_elec = (Button) view.findViewById(R.id.frag_send_res_bt_state_elec);
        bt_pres_elec = (Button) view.findViewById(R.id.frag_send_res_bt_pres_elec);
        bt_state_elec.setOnClickListener(this);
        bt_pres_elec.setOnClickListener(this);

        tv_state = (TextView) view.findViewById(R.id.layout_add_tv_state);
        tv_lga = (TextView) view.findViewById(R.id.layout_add_tv_lga);
        tv_ward = (TextView) view.findViewById(R.id.layout_add_tv_ward);

        ll_state = (LinearLayout) view.findViewById(R.id.layout_add_ll_state);
        ll_lga = (LinearLayout) view.findViewById(R.id.layout_add_ll_lga);
        ll_ward = (LinearLayout) view.findViewById(R.id.layout_add_ll_ward);

        tv_title.setText("Send Result");
        bt_proceed.setOnClickListener(this);

        rl_nav.setOnClickListener(this);
        rl_back.setOnClickListener(this);

        // Both roles start from the place stored in the session; the super agent branch also makes
        // the rows clickable so the place can be changed. A role matching neither branch keeps
        // empty names and ids and the views as inflated.
        if (appSession.getKeyRole() == AppConstants.ROLE_APP_USER) {
            tv_state.setText(appSession.getKeyUserStateName());
            tv_state.setVisibility(View.VISIBLE);
            stateName = appSession.getKeyUserStateName();
            stateId = appSession.getKeyUserStateId();

            tv_lga.setText(appSession.getKeyUserLgaName());
            tv_lga.setVisibility(View.VISIBLE);
            lgaName = appSession.getKeyUserLgaName();
            lgaId = appSession.getKeyUserLgaId();

            tv_ward.setText(appSession.getKeyUserWardName());
            tv_ward.setVisibility(View.VISIBLE);
            wardName = appSession.getKeyUserWardName();
            wardId = appSession.getKeyUserWardId();

        } else if (appSession.getKeyRole() == AppConstants.ROLE_SUPER_AGENT) {
            tv_state.setText(appSession.getKeyUserStateName());
            tv_state.setVisibility(View.VISIBLE);
            stateName = appSession.getKeyUserStateName();
            stateId = appSession.getKeyUserStateId();

            tv_lga.setText(appSession.getKeyUserLgaName());
            tv_lga.setVisibility(View.VISIBLE);
            lgaName = appSession.getKeyUserLgaName();
            lgaId = appSession.getKeyUserLgaId();

            tv_ward.setText(appSession.getKeyUserWardName());
            tv_ward.setVisibility(View.VISIBLE);
            wardName = appSession.getKeyUserWardName();
            wardId = appSession.getKeyUserWardId();

            ll_state.setOnClickListener(this);
            ll_lga.setOnClickListener(this);
            ll_ward.setOnClickListener(this);
        }

        // App users get a back button, super agents get the nav toggle; other roles leave both
        // views as the layout declares them.
        if (appSession.getKeyRole() == AppConstants.ROLE_APP_USER) {
            rl_nav.setVisibility(View.GONE);
            rl_back.setVisibility(View.VISIBLE);
        } else if (appSession.getKeyRole() == AppConstants.ROLE_SUPER_AGENT) {
            rl_nav.setVisibility(View.VISIBLE);
            rl_back.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.act_send_res_bt_proceed:
                // The role is read again on each click, so the same button runs a different check
                // and fill for each role.
                if (appSession.getKeyRole() == AppConstants.ROLE_APP_USER) {
                    if (checkValidation()) {
                        createResult.setElection_type(electionType);
                        // Names come from the text views and ids from the fields; onActivityResult
                        // sets both together, so they describe the same place.
                        createResult.setState_name(tv_state.getText().toString());
                        createResult.setLga_name(tv_lga.getText().toString());
                        createResult.setWard_name(tv_ward.getText().toString());
                        createResult.setState_id(stateId);
                        createResult.setLga_id(lgaId);
                        createResult.setWard_id(wardId);
                        // Party data, counts, media and note start as placeholders, with
                        // registered voters as "0" and the rest as empty strings, so
                        // SendResultActivity receives a complete object.
                        createResult.setParties_data("");
                        createResult.setTotal_reg_voters("0");
                        createResult.setAccredited_voters("");
                        createResult.setTotal_votes("");
                        createResult.setMedia_path("");
                        createResult.setNote("");
                        // Only the app user branch sets this flag; the super agent branch leaves
                        // whatever value the object already holds.
                        createResult.setIsReady(3);

                        // Passing the model as an Intent extra needs CreateResult to be Parcelable
                        // or Serializable for this overload to apply.
                        startActivity(new Intent(mActivity, SendResultActivity.class)
                                .putExtra("From", "SendResult")
                                .putExtra("CreateResult", createResult));
                    }
                } else if (appSession.getKeyRole() == AppConstants.ROLE_SUPER_AGENT) {
                    // Super agents must have at least a state, so LGA and ward may go out as empty
                    // strings.
                    if (checkValidationTwo()) {
                        createResult.setElection_type(electionType);
                        createResult.setState_name(tv_state.getText().toString());
                        createResult.setLga_name(tv_lga.getText().toString());
                        createResult.setWard_name(tv_ward.getText().toString());
                        createResult.setState_id(stateId);
                        createResult.setLga_id(lgaId);
                        createResult.setWard_id(wardId);
                        createResult.setParties_data("");
                        createResult.setTotal_reg_voters("0");
                        createResult.setAccredited_voters("");
                        createResult.setTotal_votes("");
                        createResult.setMedia_path("");
                        createResult.setNote("");

                        startActivity(new Intent(mActivity, SendResultActivity.class)
                                .putExtra("From", "SendResult")
                                .putExtra("CreateResult", createResult));
                    }
                }
                break;
            // The cast needs the host to be a HomeActivity; any other host throws
            // ClassCastException.
            case R.id.toolbar_three_rl_nav:
                ((HomeActivity) getActivity()).showHideNav();
                break;
            case R.id.toolbar_three_rl_back:
                ((HomeActivity) getActivity()).onBackPressed();
                break;

            // Selecting one election type highlights its button and greys the other, so only one
            // looks active at a time; the chosen place is kept.
            case R.id.frag_send_res_bt_pres_elec:
                bt_pres_elec.setBackgroundResource(R.drawable.bt_rnd_primary);
                bt_pres_elec.setTextColor(mActivity.getResources().getColor(R.color.colorWhite));
                bt_state_elec.setBackgroundResource(R.drawable.bt_rnd_grey);
                bt_state_elec.setTextColor(mActivity.getResources().getColor(R.color.colorBlack));
                electionType = AppConstants.PRESIDENTIAL;
                break;
            case R.id.frag_send_res_bt_state_elec:
                bt_state_elec.setBackgroundResource(R.drawable.bt_rnd_primary);
                bt_state_elec.setTextColor(mActivity.getResources().getColor(R.color.colorWhite));
                bt_pres_elec.setBackgroundResource(R.drawable.bt_rnd_grey);
                bt_pres_elec.setTextColor(mActivity.getResources().getColor(R.color.colorBlack));
                electionType = AppConstants.GOVERNORSHIP;
                break;
            // The state picker receives the election type, so a type must be chosen before a state
            // can be picked.
            case R.id.layout_add_ll_state:
                if (electionType != 0) {
                    intent = new Intent(mActivity, SelectStateOfflineActivity.class);
                    intent.putExtra("electionType", electionType);
                    // The request codes must match the cases in onActivityResult. A
                    // result for any other code is ignored.
                    startActivityForResult(intent, AppConstants.STATE_REQUEST_CODE);
                } else {
                    Toast.makeText(mActivity, "Please select Election Type", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_add_ll_lga:
                // Gated on the state name, which a super agent already has from the session, so
                // the LGA row may work before any state is picked.
                if (!stateName.equals("")) {
                    intent = new Intent(mActivity, SelectStateOfflineActivity.class);
                    intent.putExtra("stateId", stateId);
                    startActivityForResult(intent, AppConstants.LGA_REQUEST_CODE);
                } else {
                    Toast.makeText(mActivity, "Please select STATE first", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_add_ll_ward:
                // Needs an LGA name and passes lgaId, following the same chain one level below the
                // state.
                if (!lgaName.equals("")) {
                    intent = new Intent(mActivity, SelectStateOfflineActivity.class);
                    intent.putExtra("lgaId", lgaId);
                    startActivityForResult(intent, AppConstants.WARD_REQUEST_CODE);
                } else {
                    Toast.makeText(mActivity, "Please select LGA first", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.layout_add_ll_poll_unit:
                // Same gate one level lower, keyed on wardName and passing wardId.
                if (!wardName.equals("")) {
                    intent = new Intent(mActivity, SelectStateOfflineActivity.class);
                    intent.putExtra("wardId", wardId);
                    startActivityForResult(intent, AppConstants.POLLING_UNIT_REQUEST_CODE);
                } else {
                    Toast.makeText(mActivity, "Please select WARD first", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * App users cannot change their place, so the election type is the only thing to check.
     */
    private boolean checkValidation() {
        if (electionType == 0) {
            Toast.makeText(mActivity, "Please Select Election Type", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Checks run in order and the first failure shows its toast and stops. For example, with no
     * type chosen and no state, only the election type message appears.
     */
    private boolean checkValidationTwo() {
        if (electionType == 0) {
            Toast.makeText(mActivity, "Please Select Election Type", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (stateName.equals("")) {
            Toast.makeText(mActivity, "Please Select State Atleast", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent is called first; the request code is logged before any filtering.
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", ">>>" + requestCode);
        // A cancelled or failed pick changes nothing, so the earlier choice and its dependent
        // levels stay.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case AppConstants.STATE_REQUEST_CODE:
                    stateId = data.getStringExtra("id");
                    stateName = data.getStringExtra("name");
                    tv_state.setText(stateName);
                    tv_state.setVisibility(View.VISIBLE);
                    Log.e("State_Name", stateName);
                    // A new state makes the old LGA and ward wrong, so both are cleared and
                    // hidden. Their gates then fall back to asking for the level above.
                    lgaId = "";
                    lgaName = "";
                    tv_lga.setText("");
                    tv_lga.setVisibility(View.GONE);
                    wardId = "";
                    wardName = "";
                    tv_ward.setText("");
                    tv_ward.setVisibility(View.GONE);

                    break;

                case AppConstants.LGA_REQUEST_CODE:
                    lgaId = data.getStringExtra("id");
                    lgaName = data.getStringExtra("name");
                    tv_lga.setText(lgaName);
                    tv_lga.setVisibility(View.VISIBLE);
                    // A new LGA clears only the ward; the chosen state stays.
                    wardId = "";
                    wardName = "";
                    tv_ward.setText("");
                    tv_ward.setVisibility(View.GONE);

                    break;

                // Ward is the lowest level handled here, so nothing below it is cleared.
                case AppConstants.WARD_REQUEST_CODE:
                    wardId = data.getStringExtra("id");
                    wardName = data.getStringExtra("name");
                    tv_ward.setText(wardName);
                    tv_ward.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    }

}
