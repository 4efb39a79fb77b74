/*
 * Hosts the main screens as fragments in one container, plus a slide-down navigation panel that
 * switches between them. onCreate builds the views, picks the first fragment from the session
 * role, and registers a connectivity receiver, which onDestroy unregisters while also stopping the
 * two auto-sync services. Navigation taps and pushFragment add a new fragment on top of the
 * current one and record it on the back stack, skipping it when the same fragment class is already
 * showing. Back first closes the panel, then pops the back stack, and with an empty stack asks
 * whether to close the app.
 */
package com.belrotia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.fragment.HomeFragment;
import com.belrotia.android.fragment.MyDraftFragment;
import com.belrotia.android.fragment.MyReportsFragment;
import com.belrotia.android.fragment.NewHomeFragment;
import com.belrotia.android.fragment.ReportIncidentFragment;
import com.belrotia.android.fragment.SendResultFragment;
import com.belrotia.android.fragment.ViewIncidentFragment;
import com.belrotia.android.fragment.ViewResultFragment;
import com.belrotia.android.receiver.ConnectivityChangeReceiver;
import com.belrotia.android.service.IncidentAutoSynService;
import com.belrotia.android.service.ResultAutoSynService;
import com.belrotia.android.util.AnimUtils;
import com.belrotia.android.util.AppAlertDialogs;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DataBaseHelper;

/**
 * This activity contains all fragments and use nested layout to implement navigation
 */

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity mActivity;
    private AppSession appSession;
    private DataBaseHelper dataBaseHelper;

    private LinearLayout ll_one, ll_home, ll_view_res, ll_my_reports, ll_my_drafts, ll_send_res,
            ll_repo_inci, ll_view_inci,
            ll_logout;
    private RelativeLayout nav_rl_close, nav_rl_info;
    private View view_one, view_two;
    private TextView tv_draft_count;

    private RelativeLayout rl_nav_lay;
    /**
     * Tracks whether the panel is open. showHideNav flips it and onBackPressed reads it.
     */
    private boolean isNavShowing = false;

    /**
     * This is registered in onCreate and unregistered in onDestroy. The two calls must stay
     * paired, since unregisterReceiver throws for a receiver that was never registered.
     */
    private ConnectivityChangeReceiver mNetworkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        mActivity = this;
        appSession = AppSession.getMySession(mActivity);
        dataBaseHelper = new DataBaseHelper(mActivity);
        initViews();

        // registering the network change receiver at runtime
        mNetworkReceiver = new ConnectivityChangeReceiver();
        registerNetworkBroadcastForNougat();
    }

    /**
     * method to initialize views with their respective definitions
     */
    private void initViews() {
        // showing navigation bar slide effect
        rl_nav_lay = (RelativeLayout) findViewById(R.id.act_homt_rl_nav_lay);

        nav_rl_close = (RelativeLayout) findViewById(R.id.layout_nav_rl_close);
        nav_rl_info = (RelativeLayout) findViewById(R.id.layout_nav_rl_info);

        nav_rl_close.setOnClickListener(this);
        nav_rl_info.setOnClickListener(this);

        //navigation items
        ll_one = (LinearLayout) findViewById(R.id.layout_nav_ll_one);
        view_one = findViewById(R.id.layout_nav_view_one);
        view_two = findViewById(R.id.layout_nav_view_two);

        ll_home = (LinearLayout) findViewById(R.id.layout_nav_ll_home);
        ll_view_res = (LinearLayout) findViewById(R.id.layout_nav_ll_view_res);
        ll_my_reports = (LinearLayout) findViewById(R.id.layout_nav_ll_my_reports);
        ll_my_drafts = (LinearLayout) findViewById(R.id.layout_nav_ll_my_drafts);
        ll_send_res = (LinearLayout) findViewById(R.id.layout_nav_ll_send_res);
        ll_repo_inci = (LinearLayout) findViewById(R.id.layout_nav_ll_repo_inci);
        ll_view_inci = (LinearLayout) findViewById(R.id.layout_nav_ll_view_inci);
        ll_logout = (LinearLayout) findViewById(R.id.layout_nav_ll_logout);

        tv_draft_count = (TextView) findViewById(R.id.layout_nav_tv_draft_count);

        ll_home.setOnClickListener(this);
        ll_view_res.setOnClickListener(this);
        ll_my_reports.setOnClickListener(this);
        ll_my_drafts.setOnClickListener(this);
        ll_send_res.setOnClickListener(this);
        ll_repo_inci.setOnClickListener(this);
        ll_view_inci.setOnClickListener(this);
        ll_logout.setOnClickListener(this);

        // App users lose the home, view-results and view-incidents entries and their separators,
        // and start on NewHomeFragment. Super agents keep the full menu and start on HomeFragment.
        // Any other role gets no starting fragment.
        if (appSession.getKeyRole() == AppConstants.ROLE_APP_USER) {
            ll_home.setVisibility(View.GONE);
            ll_view_inci.setVisibility(View.GONE);
            ll_view_res.setVisibility(View.GONE);
            ll_one.setVisibility(View.GONE);
            view_one.setVisibility(View.GONE);
            view_two.setVisibility(View.GONE);

            NewHomeFragment homeFragment = new NewHomeFragment();
            FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.act_home_two_fl_container, homeFragment);
            // The first fragment is committed without addToBackStack. That is why the back stack
            // starts empty and back from this screen shows the close dialog.
            transaction.commit();

        } else if (appSession.getKeyRole() == AppConstants.ROLE_SUPER_AGENT) {
            HomeFragment homeFragment = new HomeFragment();
            FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.act_home_two_fl_container, homeFragment);
            transaction.commit();
        }
        // This fills the draft badge once at start-up.
        getTotalCount();
    }

    /**
     * Method to show and hide navigation bar
     */
    public void showHideNav() {
        if (isNavShowing) {
            rl_nav_lay.setVisibility(View.GONE);
            AnimUtils.slideUpToTop(rl_nav_lay, getApplicationContext());
            isNavShowing = false;
        } else {
            // Opening recounts the drafts first, so the badge matches the database each time the
            // panel appears.
            getTotalCount();
            rl_nav_lay.setVisibility(View.VISIBLE);
            AnimUtils.slideDownFromTop(rl_nav_lay, getApplicationContext());
            isNavShowing = true;
        }
    }


    @Override
    public void onClick(View view) {
        // This stays null for the close, info, logout and unknown ids, so those leave the fragment
        // stack alone. Close and info toggle the panel themselves.
        Fragment pageContent = null;
        switch (view.getId()) {
            case R.id.layout_nav_rl_close:
                showHideNav();
                break;
            case R.id.layout_nav_ll_home:
                pageContent = new HomeFragment();
                break;
            case R.id.layout_nav_ll_view_res:
                pageContent = new ViewResultFragment();
                break;
            case R.id.layout_nav_ll_my_reports:
                pageContent = new MyReportsFragment();
                break;
            case R.id.layout_nav_ll_my_drafts:
                pageContent = new MyDraftFragment();
                break;
            case R.id.layout_nav_ll_send_res:
                pageContent = new SendResultFragment();
                break;
            case R.id.layout_nav_ll_repo_inci:
                pageContent = new ReportIncidentFragment();
                break;
            case R.id.layout_nav_ll_view_inci:
                pageContent = new ViewIncidentFragment();
                break;
            case R.id.layout_nav_rl_info:
                showHideNav();
                Intent info = new Intent(mActivity, SponsorActivity.class);
                startActivity(info);
                break;
            case R.id.layout_nav_ll_logout:
                AppAlertDialogs.showLogoutDialog(mActivity, appSession);
                break;

            default:

                break;

        }

        if (pageContent != null) {
            Fragment currentFragment = getSupportFragmentManager()
                    .findFragmentById(R.id.act_home_two_fl_container);
            // Matching by class name stops the same screen being stacked twice, but the panel is
            // still toggled. For example, tapping My Drafts while MyDraftFragment is on top adds
            // nothing and only hides the panel.
            if (!pageContent.getClass().getName().equals(currentFragment.getClass().getName())) {
                FragmentTransaction transaction =
                        getSupportFragmentManager().beginTransaction();
                // Using add instead of replace keeps the previous fragment in the container under
                // the new one. The back stack entry, named after the class, lets popBackStack
                // remove the new fragment again.
                transaction.add(R.id.act_home_two_fl_container, pageContent);
                transaction.addToBackStack(pageContent.getClass().getName());
                // commitAllowingStateLoss lets the transaction run even after the activity state
                // has been saved, at the cost of the change being lost if the activity is later
                // restored.
                transaction.commitAllowingStateLoss();
            }
            showHideNav();
        }
    }

    /**
     * Method to push new fragment to the view
     *
     * @param pageContent fragment to show on top of the current one
     */
    public void pushFragment(Fragment pageContent) {
        // This applies the same stacking rule as the navigation taps, but for callers elsewhere
        // and without touching the panel.
        if (pageContent != null) {
            Fragment currentFragment = getSupportFragmentManager()
                    .findFragmentById(R.id.act_home_two_fl_container);
            if (!pageContent.getClass().getName().equals(currentFragment.getClass().getName())) {
                FragmentTransaction transaction =
                        getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.act_home_two_fl_container, pageContent);
                transaction.addToBackStack(pageContent.getClass().getName());
                transaction.commitAllowingStateLoss();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel before anything else. Once no pushed fragments remain, it asks
        // before closing rather than finishing directly.
        if (isNavShowing) {
            showHideNav();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() == 0) {
                AppAlertDialogs.showCloseAppDialog(mActivity);
            } else {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Get the total count of drafts
     */
    private void getTotalCount() {
        // The badge shows the number of incidents plus the number of results stored in the local
        // database, and a total of zero hides it. For example, 2 incidents and 1 result show 3.
        int count = dataBaseHelper.getAllIncident().size() + dataBaseHelper.getAllResult().size();
        if (count > 0) {
            tv_draft_count.setVisibility(View.VISIBLE);
            tv_draft_count.setText(String.valueOf(count));
        } else {
            tv_draft_count.setVisibility(View.GONE);
        }
    }

    /**
     * Register broadcast receiver to listen to network change
     */
    private void registerNetworkBroadcastForNougat() {
        // CONNECTIVITY_ACTION is registered at runtime because apps targeting Android 7 and later
        // no longer receive it through a manifest-declared receiver.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both auto-sync services are stopped when this activity is destroyed, so they do not keep
        // running after the home screen is gone.
        stopService(new Intent(this, ResultAutoSynService.class));
        stopService(new Intent(this, IncidentAutoSynService.class));
        unregisterReceiver(mNetworkReceiver);
    }
}
