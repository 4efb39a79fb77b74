/*
 * Shows the user's posted incident reports and submitted results in two tabs, loading their data
 * from the server through MyReportPresenter. When the view is built and a connection exists, the
 * three lists are emptied and three requests are sent with the session's bearer token: reports,
 * presidential results and governor results. The presenter answers through the MyReportView
 * callbacks, which parse the bodies into the lists exposed by the getters. Only the reports answer
 * rebuilds the posted-reports tab; the two result answers just fill their lists. The loader dialog
 * is created once and reused across show and hide calls.
 */
package com.belrotia.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrotia.android.R;
import com.belrotia.android.activity.HomeActivity;
import com.belrotia.android.model.Incident;
import com.belrotia.android.model.MyResult;
import com.belrotia.android.presenter.MyReportPresenter;
import com.belrotia.android.util.AppAlertDialogs;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.InternetDetect;
import com.belrotia.android.view.MyReportView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReportsFragment extends Fragment implements View.OnClickListener, MyReportView {

    private Activity mActivity;
    /**
     * Created on the first showLoader call and kept, so later calls show the same dialog again.
     */
    private Dialog mDialog;
    private AppSession appSession;
    private MyReportPresenter mPresenter;

    private TextView tv_title, tv_report, tv_result;
    private RelativeLayout rl_nav, rl_back;
    private View view_one, view_two;

    /**
     * The lists are emptied each time the requests are sent, and each response appends to its list.
     */
    private List<Incident> incidentList = new ArrayList<>();
    private List<MyResult> myResultPreList = new ArrayList<>();
    private List<MyResult> myResultGovList = new ArrayList<>();

    public MyReportsFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity   = getActivity();

        appSession  = AppSession.getMySession(mActivity);

        // The presenter gets this fragment as its view, so its answers arrive at the callbacks
        // below.
        mPresenter  = new MyReportPresenter(this, mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_my_reports, container, false);

        tv_title    = (TextView) view.findViewById(R.id.toolbar_three_tv_title);
        rl_nav      = (RelativeLayout) view.findViewById(R.id.toolbar_three_rl_nav);
        rl_back     = (RelativeLayout) view.findViewById(R.id.toolbar_three_rl_back);

        tv_title.setText("My Reports/Results");

        rl_nav.setOnClickListener(this);
        rl_back.setOnClickListener(this);

        view_one    = view.findViewById(R.id.frag_my_reports_view_one);
        view_two    = view.findViewById(R.id.frag_my_reports_view_two);

        tv_report   = (TextView) view.findViewById(R.id.frag_my_reports_tv_report);
        tv_result   = (TextView) view.findViewById(R.id.frag_my_reports_tv_result);

        tv_report.setOnClickListener(this);
        tv_result.setOnClickListener(this);

        // Without a connection no request goes out, and the lists keep whatever an earlier load
        // left in them.
        if (InternetDetect.isConnected(mActivity)) {

            // A view built again sends the requests again, so the lists start over empty.
            incidentList.clear();
            myResultPreList.clear();
            myResultGovList.clear();
            // Each callback touches only its own list, so the three answers do not depend on each
            // other's order.
            mPresenter.getMyReport(appSession.getKeyBearerToken());
            mPresenter.getMyResultPresidential(appSession.getKeyBearerToken());
            mPresenter.getMyResultGovernor(appSession.getKeyBearerToken());

        } else {
            AppAlertDialogs.showInternetDialog(mActivity);
        }

        // A role other than these two leaves both toolbar buttons as the layout sets them.
        if (appSession.getKeyRole() == AppConstants.ROLE_APP_USER){

            rl_nav.setVisibility(View.GONE);
            rl_back.setVisibility(View.VISIBLE);

        } else if (appSession.getKeyRole() == AppConstants.ROLE_SUPER_AGENT){

            rl_nav.setVisibility(View.VISIBLE);
            rl_back.setVisibility(View.GONE);

        }

        return view;
    }

    @Override
    public void onClick(View v) {

        Fragment frag = null;

        switch (v.getId()){

            // Both toolbar cases cast the host to HomeActivity, so this fragment must run inside
            // it.
            case R.id.toolbar_three_rl_nav:

                ( (HomeActivity)getActivity()).showHideNav();

                break;

            case R.id.toolbar_three_rl_back:

                ((HomeActivity)getActivity()).onBackPressed();

                break;

            case R.id.frag_my_reports_tv_report:

                frag = new PostedReportsFragment();
                view_one.setVisibility(View.VISIBLE);
                view_two.setVisibility(View.INVISIBLE);

                break;

            case R.id.frag_my_reports_tv_result:

                frag = new ResultFragment();
                view_one.setVisibility(View.INVISIBLE);
                view_two.setVisibility(View.VISIBLE);

                break;

        }

        // Every tab click replaces the child with a new instance, even when that tab is already
        // shown, so the tab is always built again.
        if (frag != null) {
            FragmentManager mFragmentManager = getChildFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.frag_my_reports_fl_container, frag);
            mFragmentTransaction.commit();
        }

    }

    /**
     * These getters return the live lists, not copies, so a reader sees later appends and the
     * clears made when the view is built again.
     */
    public List<Incident> getMyReports() {
        return incidentList;
    }

    public List<MyResult> getPresidentialResultList() {
        return myResultPreList;
    }

    public List<MyResult> getGovernorResultList() {
        return myResultGovList;
    }

    @Override
    public void showLoader() {

        // Showing or dismissing a dialog over a finishing or destroyed activity fails, so both
        // steps are skipped then.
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

        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {

            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

        }

    }

    @Override
    public void getMyReportResponse(int response_code, String response_body) {

        Log.e("Response Code", ">>" + response_code);
        Log.e("Response Body", ">>" + response_body);

        try {

            // Only a success body is parsed; every other code picks a dialog, or nothing, below.
            if (response_code == AppConstants.SUCCESS) {

                JSONObject jsonObject   = new JSONObject(response_body);
                // The body is an object whose docs array holds the reports; a missing docs key
                // throws and lands in the catch below.
                JSONArray docs          = jsonObject.getJSONArray("docs");

                // With an empty docs array nothing is added, and the tab shows its no-data text.
                if (docs.length() > 0){

                    for (int i=0; i < docs.length(); i++){

                        // Each report must carry user with a name object, incident_type,
                        // sub_categorie_id and state. If any is missing, getJSONObject throws and
                        // the loop stops. Reports added so far stay in the list, and the tab is
                        // not rebuilt.
                        JSONObject mObj     = docs.getJSONObject(i);
                        JSONObject userObj   = mObj.getJSONObject("user");
                        JSONObject nameObj   = userObj.getJSONObject("name");
                        JSONObject typeObj   = mObj.getJSONObject("incident_type");
                        JSONObject subObj   = mObj.getJSONObject("sub_categorie_id");
                        JSONObject stateObj  = mObj.getJSONObject("state");
                        JSONObject lgaObj   = null;

                        // lga is optional; a report without it gets an empty LGA name.
                        if (mObj.has("lga")){
                            lgaObj = mObj.getJSONObject("lga");
                        }

                        Incident incident = new Incident();

                        incident.setState(stateObj.get("name").toString());

                        if (lgaObj == null){
                            incident.setLga("");
                        } else {
                            incident.setLga(lgaObj.get("name").toString());
                        }

                        incident.set_id(mObj.get("_id").toString());
                        incident.setShort_description(mObj.get("short_description").toString());
                        incident.setCreatedAt(mObj.get("createdAt").toString());
                        incident.setIncident_type_name(typeObj.get("name").toString());
                        incident.setSub_incident_type_name(subObj.get("name").toString());

                        // A type without a hash colour falls back to "#000000".
                        if (typeObj.has("hash")){
                            incident.setIncident_type_color(typeObj.get("hash").toString());
                        } else {
                            incident.setIncident_type_color("#000000");
                        }

                        // comments, view and isAnonymous are read as typed values, so a missing
                        // field throws like the objects above.
                        incident.setComments(mObj.getInt("comments"));
                        incident.setViews(mObj.getInt("view"));
                        incident.setAnonymous(mObj.getBoolean("isAnonymous"));
                        incident.setAnonymous((userObj.get("anonymous")).toString());
                        // The display name joins first and last with one space, e.g. first "A" and
                        // last "B" give "A B".
                        incident.setUser_name(nameObj.get("first").toString() + " " +
                                nameObj.get("last").toString());

                        JSONArray image_jarr = mObj.getJSONArray("images");
                        JSONArray video_jarr = mObj.getJSONArray("video");

                        // Only the first image and the first video are kept; an empty array stores
                        // an empty string.
                        if (image_jarr.length() > 0){

                            incident.setImage_url(image_jarr.getString(0));

                        } else {
                            incident.setImage_url("");
                        }

                        if (video_jarr.length() > 0){

                            incident.setVideo_url(video_jarr.getString(0));

                        } else {
                            incident.setVideo_url("");
                        }

                        incidentList.add(incident);

                    }

                }

                // The posted-reports tab is rebuilt only after the list is filled, so it sees
                // the parsed incidents. The answer may come after the user left the screen: a
                // screen taken off has no tab to rebuild, and on one whose state was saved a plain
                // commit throws.
                if (isAdded()) {
                    Fragment frag = new PostedReportsFragment();
                    FragmentManager mFragmentManager = getChildFragmentManager();
                    FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.frag_my_reports_fl_container, frag);
                    mFragmentTransaction.commitAllowingStateLoss();
                }

            } else if (response_code == AppConstants.UNAUTHORIZED || response_code == AppConstants.OUTDATED_VERSION){

                // No dialog for unauthorized or not-acceptable responses

            } else if (response_code == AppConstants.SERVER_ERROR) {

                AppAlertDialogs.showServerErrorDialog(mActivity);

            } else {

                // Every code not matched above shows the timeout dialog.
                AppAlertDialogs.showTimeOutDialog(mActivity);

            }

        } catch (JSONException e) {

            // A parse error is only logged: no dialog is shown and the posted-reports tab is not
            // rebuilt.
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();

        }

    }

    @Override
    public void getMyResultPreResponse(int response_code, String response_body) {

        Log.e("Response Code", ">>" + response_code);
        Log.e("Response Body", ">>" + response_body);

        // This handler has no branch for UNAUTHORIZED or OUTDATED_VERSION, so those codes reach
        // the timeout dialog at the end.
        if (response_code == AppConstants.SUCCESS) {

            try {

                // The results body is a top-level JSON array, not an object with docs; Gson maps
                // each element onto MyResult by its field names.
                JSONArray jsonArray = new JSONArray(response_body);
                Gson gson = new Gson();

                // Items are appended to a list that was cleared before the request, so it holds
                // only this load's results; no tab is rebuilt here.
                for (int i = 0; i < jsonArray.length(); i++) {

                    MyResult result = gson.fromJson(jsonArray.getJSONObject(i).toString(), MyResult.class);
                    myResultPreList.add(result);

                }

            } catch (JSONException e) {
                // A JSONException stops the loop; results parsed before it stay in the list.
                e.printStackTrace();
            }

        } else if (response_code == AppConstants.SERVER_ERROR) {

            AppAlertDialogs.showServerErrorDialog(mActivity);

        } else {

            AppAlertDialogs.showTimeOutDialog(mActivity);

        }

    }

    @Override
    public void getMyResultGovResponse(int response_code, String response_body) {

        Log.e("Response Code", ">>" + response_code);
        Log.e("Response Body", ">>" + response_body);

        // Same handling as the presidential answer, filling the governor list instead.
        if (response_code == AppConstants.SUCCESS) {

            try {

                JSONArray jsonArray = new JSONArray(response_body);
                Gson gson = new Gson();

                for (int i = 0; i < jsonArray.length(); i++) {

                    MyResult result = gson.fromJson(jsonArray.getJSONObject(i).toString(), MyResult.class);
                    myResultGovList.add(result);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (response_code == AppConstants.SERVER_ERROR) {

            AppAlertDialogs.showServerErrorDialog(mActivity);

        } else {

            AppAlertDialogs.showTimeOutDialog(mActivity);

        }

    }

}
