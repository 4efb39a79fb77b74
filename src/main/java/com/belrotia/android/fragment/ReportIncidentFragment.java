/*
 * Gathers the location (state, LGA, ward) for a new incident report and hands a CreateIncident to
 * ReportIncidentActivity. The location starts from the values stored in AppSession. Only a super
 * agent who is also a ward agent gets clickable pickers. These launch SelectStateOfflineActivity
 * for a result, and onActivityResult replaces the chosen level and clears the levels below it. The
 * toolbar shows a back button for app users and a navigation toggle for super agents, both acting
 * on the hosting HomeActivity. Proceed needs a state name, then fills the draft from the shown
 * texts and resets its other fields.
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
import com.belrotia.android.activity.ReportIncidentActivity;
import com.belrotia.android.activity.SelectStateOfflineActivity;
import com.belrotia.android.model.CreateIncident;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;

public class ReportIncidentFragment extends Fragment implements View.OnClickListener {

    private Activity mActivity;
    private Button bt_proceed;
    private TextView tv_title, tv_state, tv_ward, tv_lga;
    private RelativeLayout rl_nav, rl_back;
    private LinearLayout ll_state, ll_lga, ll_ward;
    /**
     * Draft made once in onCreate with id -1 and refilled on every proceed, so it outlives a
     * single report.
     */
    private CreateIncident createIncident;
    private AppSession appSession;

    /**
     * Current selection; a name equal to "" counts as not chosen, which is what the proceed, LGA
     * and ward checks test.
     */
    private String stateId = "", lgaId = "", wardId = "", stateName = "", lgaName = "", wardName = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        appSession = AppSession.getMySession(mActivity);

        createIncident = new CreateIncident();
        createIncident.setId(-1);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frag_repo_inci, container, false);

        bt_proceed = (Button) v.findViewById(R.id.frag_repo_inci_bt_proceed);
        tv_title = (TextView) v.findViewById(R.id.toolbar_three_tv_title);
        rl_nav = (RelativeLayout) v.findViewById(R.id.toolbar_three_rl_nav);
        rl_back = (RelativeLayout) v.findViewById(R.id.toolbar_three_rl_back);
        ll_state = (LinearLayout) v.findViewById(R.id.layout_add_ll_state);
        ll_lga = (LinearLayout) v.findViewById(R.id.layout_add_ll_lga);
        ll_ward = (LinearLayout) v.findViewById(R.id.layout_add_ll_ward);
        tv_state = (TextView) v.findViewById(R.id.layout_add_tv_state);
        tv_lga = (TextView) v.findViewById(R.id.layout_add_tv_lga);
        tv_ward = (TextView) v.findViewById(R.id.layout_add_tv_ward);
        tv_title.setText("Report Incident");

        bt_proceed.setOnClickListener(this);
        rl_nav.setOnClickListener(this);
        rl_back.setOnClickListener(this);

        // Each level starts from the session's stored location and is made visible, so all three
        // show before any picker is used.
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

        // A role that is neither constant matches no branch: both toolbar buttons keep their
        // layout defaults and the pickers stay without listeners.
        if (appSession.getKeyRole()==AppConstants.ROLE_APP_USER){
            rl_nav.setVisibility(View.GONE);
            rl_back.setVisibility(View.VISIBLE);
        }
        else if (appSession.getKeyRole()==AppConstants.ROLE_SUPER_AGENT) {

            rl_nav.setVisibility(View.VISIBLE);
            rl_back.setVisibility(View.GONE);

            // Only a ward agent among super agents can change the location; everyone else reports
            // with the session's location as set above.
            if (appSession.isUserWardAgent()) {
                ll_state.setOnClickListener(this);
                ll_lga.setOnClickListener(this);
                ll_ward.setOnClickListener(this);
            }
        }

        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.frag_repo_inci_bt_proceed:

                // Only the state is required; an empty LGA or ward name still lets the report
                // proceed.
                if (stateName.equals("")){
                    Toast.makeText(mActivity,"Please Select State To Proceed",Toast.LENGTH_SHORT).show();
                    break;
                }
                // Names come from the text views, which onActivityResult keeps equal to the name
                // fields, including "" for levels cleared by a higher pick.
                createIncident.setState_name(tv_state.getText().toString());
                createIncident.setLga_name(tv_lga.getText().toString());
                createIncident.setWard_name(tv_ward.getText().toString());
                // Resetting these fields matters because the same draft object is reused, so a
                // report made after coming back starts clean.
                createIncident.setIncident_type_id("");
                createIncident.setMedia_type(0);
                createIncident.setMedia_path("");
                createIncident.setNote("");
                createIncident.setIsAnnonymous(0);
                createIncident.setIsReady(0);

                // Passing the draft as an extra requires CreateIncident to be Serializable or
                // Parcelable, and "From" marks where the activity was opened from.
                startActivity(new Intent(mActivity, ReportIncidentActivity.class)
                                .putExtra("From","ReportIncident")
                                .putExtra("CreateIncident",createIncident)
                );
                break;

            // All three pickers open SelectStateOfflineActivity. The extra sent (none, stateId or
            // lgaId) and the request code tell state, LGA and ward apart.
            case R.id.layout_add_ll_state:
                startActivityForResult(new Intent(mActivity, SelectStateOfflineActivity.class),AppConstants.STATE_REQUEST_CODE);
                break;

            case R.id.layout_add_ll_lga:
                // The LGA picker sends the chosen stateId and opens only once a state name is set.
                if (!stateName.equals(""))
                    startActivityForResult(new Intent(mActivity, SelectStateOfflineActivity.class).putExtra("stateId",stateId),AppConstants.LGA_REQUEST_CODE);
                else
                    Toast.makeText(mActivity,"Please select STATE first",Toast.LENGTH_SHORT).show();

                break;

            case R.id.layout_add_ll_ward:
                // The ward picker sends lgaId and opens only once an LGA name is set.
                if (!lgaName.equals(""))
                    startActivityForResult(new Intent(mActivity, SelectStateOfflineActivity.class).putExtra("lgaId",lgaId),AppConstants.WARD_REQUEST_CODE);
                else
                    Toast.makeText(mActivity,"Please select LGA first",Toast.LENGTH_SHORT).show();
                break;

            case R.id.toolbar_three_rl_nav:
                ((HomeActivity) getActivity()).showHideNav();
                break;

            case R.id.toolbar_three_rl_back:
                ((HomeActivity) getActivity()).onBackPressed();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs every request code at error level, whatever the result.
        Log.e("requestCode",">>>"+requestCode);
        // A cancelled or failed pick leaves the current selection unchanged.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case AppConstants.STATE_REQUEST_CODE:
                    // The picker is expected to return its choice under the "id" and "name"
                    // extras.
                    stateId = data.getStringExtra("id");
                    stateName = data.getStringExtra("name");
                    tv_state.setText(stateName);
                    tv_state.setVisibility(View.VISIBLE);

                    // A new state clears LGA and ward in both fields and views. For example, after
                    // switching states lgaName is "", so tapping the ward picker shows "Please
                    // select LGA first" until an LGA is chosen again.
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

                    // A new LGA invalidates only the ward below it; the state is kept.
                    wardId = "";
                    wardName = "";
                    tv_ward.setText("");
                    tv_ward.setVisibility(View.GONE);
                    break;

                // Ward is the lowest level, so nothing else is cleared.
                case AppConstants.WARD_REQUEST_CODE:
                    wardId = data.getStringExtra("id");
                    wardName = data.getStringExtra("name");
                    tv_ward.setText(wardName);
                    tv_ward.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
