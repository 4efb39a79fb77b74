/*
 * Shows saved drafts in two tabs, pending reports and pending results, each a child fragment in
 * one container, with a count badge per tab read from the local database. When the view is built,
 * the badges are set and the reports tab is put in the container. A tab click swaps in the other
 * child only if its class differs from the one shown. Each resume reloads both draft lists from
 * the database and recounts the badges, and the child tabs read those lists through the public
 * getters. The toolbar shows a menu button for super agents and a back button for app users, and
 * both need the host to be HomeActivity.
 */
package com.belrotia.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.activity.HomeActivity;
import com.belrotia.android.model.CreateIncident;
import com.belrotia.android.model.CreateResult;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DataBaseHelper;

import java.util.List;

public class MyDraftFragment extends Fragment implements View.OnClickListener{

    private Activity mActivity;
    /**
     * Holds the tab created in onCreateView; later tab clicks build new instances and do not
     * update this field.
     */
    private PendingReportFragment fragment;

    private AppSession appSession;
    private DataBaseHelper dataBaseHelper;

    private TextView tv_title, tv_report, tv_results, tv_report_count, tv_result_count;
    private RelativeLayout rl_nav, rl_back;
    private View view_one, view_two;

    /**
     * Null until the first onResume, since only onResume assigns it; a reader that comes earlier
     * gets null.
     */
    private List<CreateIncident> createIncidentList;
    private List<CreateResult> createResultList;

    public MyDraftFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();

        appSession          = AppSession.getMySession(mActivity);
        dataBaseHelper      = new DataBaseHelper(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_my_drafts, container, false);

        tv_title    = (TextView) view.findViewById(R.id.toolbar_three_tv_title);
        rl_nav      = (RelativeLayout) view.findViewById(R.id.toolbar_three_rl_nav);
        rl_back     = (RelativeLayout) view.findViewById(R.id.toolbar_three_rl_back);

        tv_title.setText("My Drafts");

        rl_nav.setOnClickListener(this);
        rl_back.setOnClickListener(this);

        view_one    = view.findViewById(R.id.frag_my_drafts_view_one);
        view_two    = view.findViewById(R.id.frag_my_drafts_view_two);

        tv_report = (TextView) view.findViewById(R.id.frag_my_drafts_tv_report);
        tv_results = (TextView) view.findViewById(R.id.frag_my_drafts_tv_results);
        tv_report_count = (TextView) view.findViewById(R.id.frag_my_drafts_tv_report_count);
        tv_result_count = (TextView) view.findViewById(R.id.frag_my_drafts_tv_result_count);

        tv_report.setOnClickListener(this);
        tv_results.setOnClickListener(this);

        // Badges can be set before onResume because they query the database directly rather than
        // the cached lists.
        setReportCount();
        setResultCount();

        fragment                = new PendingReportFragment();

        FragmentManager mFragmentManager = getChildFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        // Each time the view is built, the reports tab is put in the container again.
        mFragmentTransaction.replace(R.id.frag_my_drafts_fl_container, fragment);
        mFragmentTransaction.commit();

        // A role other than these two leaves both buttons as the layout sets them.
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

        // view_one and view_two mark the selected tab; the marker moves on every tab click, even
        // when no swap follows.
        switch (v.getId()){

            case R.id.toolbar_three_rl_nav:

                ( (HomeActivity)getActivity()).showHideNav();

                break;

            case R.id.toolbar_three_rl_back:

                ((HomeActivity)getActivity()).onBackPressed();

                break;

            case R.id.frag_my_drafts_tv_report:

                // A fresh instance is built on each click and is dropped when the same tab is
                // already shown.
                frag = new PendingReportFragment();
                view_one.setVisibility(View.VISIBLE);
                view_two.setVisibility(View.INVISIBLE);

                break;

            case R.id.frag_my_drafts_tv_results:

                frag = new PendingResultFragment();
                view_one.setVisibility(View.INVISIBLE);
                view_two.setVisibility(View.VISIBLE);

                break;

        }

        if (frag != null) {

            Fragment mFragment = getChildFragmentManager().findFragmentById(R.id.frag_my_drafts_fl_container);

            // Only swap when the selected tab differs from the one shown
            if ( !frag.getClass().getName().equals(mFragment.getClass().getName()) ) {
                FragmentManager mFragmentManager = getChildFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.frag_my_drafts_fl_container, frag);
                mFragmentTransaction.commit();
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Both lists are reloaded on every resume, so drafts added or removed elsewhere are
        // reflected when the screen returns.
        createIncidentList = dataBaseHelper.getAllIncident();
        createResultList = dataBaseHelper.getAllResult();
        setReportCount();
        setResultCount();
    }

    public List<CreateIncident> getPendingReports() {
        return createIncidentList;
    }

    public List<CreateResult> getPendingResults() {
        return createResultList;
    }

    /**
     * Shows the number of stored incident drafts, e.g. 3 drafts give a visible "3"; with none the
     * badge is hidden rather than showing 0.
     */
    public void setReportCount(){

        if (dataBaseHelper.getAllIncident().size() > 0){

            tv_report_count.setVisibility(View.VISIBLE);
            tv_report_count.setText(String.valueOf(dataBaseHelper.getAllIncident().size()));

        } else {
            tv_report_count.setVisibility(View.GONE);
        }

    }

    /**
     * Same rule for result drafts: an empty table hides the badge.
     */
    public void setResultCount() {

        if (dataBaseHelper.getAllResult().size() > 0){

            tv_result_count.setVisibility(View.VISIBLE);
            tv_result_count.setText(String.valueOf(dataBaseHelper.getAllResult().size()));

        } else {
            tv_result_count.setVisibility(View.GONE);
        }

    }

}
