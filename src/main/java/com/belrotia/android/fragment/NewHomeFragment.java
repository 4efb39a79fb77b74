/*
 * Shows the navigation menu as a full home screen: entries that open other screens, an info button
 * and a draft badge. When the view is built, the close button is hidden. So are the home,
 * view-incident and view-result entries, ll_one, view_one and view_two. Each click on a screen
 * entry builds a new fragment and hands it to HomeActivity.pushFragment. Info starts
 * SponsorActivity, and logout opens the logout dialog with the session. Each resume recounts the
 * stored drafts from the local database into the badge.
 */
package com.belrotia.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.activity.HomeActivity;
import com.belrotia.android.activity.SponsorActivity;
import com.belrotia.android.util.AppAlertDialogs;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.DataBaseHelper;

public class NewHomeFragment extends Fragment implements View.OnClickListener{

    private Activity mActivity;

    private AppSession appSession;
    private DataBaseHelper dataBaseHelper;

    private View view_one, view_two;
    private LinearLayout ll_one, ll_home, ll_view_res, ll_my_reports, ll_my_drafts, ll_send_res,
            ll_repo_inci, ll_view_inci, ll_logout;
    private RelativeLayout nav_rl_close, nav_rl_info;
    private TextView tv_draft_count;

    public NewHomeFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity           = getActivity();

        appSession          = AppSession.getMySession(mActivity);
        dataBaseHelper      = new DataBaseHelper(mActivity);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_new_home, container, false);

        nav_rl_close    = (RelativeLayout) view.findViewById(R.id.layout_nav_rl_close);
        nav_rl_info     = (RelativeLayout) view.findViewById(R.id.layout_nav_rl_info);

        // Only the info button gets a listener; the close button is hidden and has none.
        nav_rl_close.setVisibility(View.GONE);
        nav_rl_info.setOnClickListener(this);

        ll_one              = (LinearLayout) view.findViewById(R.id.layout_nav_ll_one);
        view_one            = view.findViewById(R.id.layout_nav_view_one);
        view_two            = view.findViewById(R.id.layout_nav_view_two);
        ll_home             = (LinearLayout) view.findViewById(R.id.layout_nav_ll_home);
        ll_view_res         = (LinearLayout) view.findViewById(R.id.layout_nav_ll_view_res);
        ll_my_reports       = (LinearLayout) view.findViewById(R.id.layout_nav_ll_my_reports);
        ll_my_drafts        = (LinearLayout) view.findViewById(R.id.layout_nav_ll_my_drafts);
        ll_send_res         = (LinearLayout) view.findViewById(R.id.layout_nav_ll_send_res);
        ll_repo_inci        = (LinearLayout) view.findViewById(R.id.layout_nav_ll_repo_inci);
        ll_view_inci        = (LinearLayout) view.findViewById(R.id.layout_nav_ll_view_inci);
        ll_logout           = (LinearLayout) view.findViewById(R.id.layout_nav_ll_logout);
        tv_draft_count      = (TextView) view.findViewById(R.id.layout_nav_tv_draft_count);

        ll_home.setOnClickListener(this);
        ll_view_res.setOnClickListener(this);
        ll_my_reports.setOnClickListener(this);
        ll_my_drafts.setOnClickListener(this);
        ll_send_res.setOnClickListener(this);
        ll_repo_inci.setOnClickListener(this);
        ll_view_inci.setOnClickListener(this);
        ll_logout.setOnClickListener(this);

        // These entries still get listeners above, but views set to GONE take no taps, so their
        // cases in onClick are not reached from this layout.
        ll_home.setVisibility(View.GONE);
        ll_view_inci.setVisibility(View.GONE);
        ll_view_res.setVisibility(View.GONE);

        ll_one.setVisibility(View.GONE);
        view_one.setVisibility(View.GONE);
        view_two.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onClick(View v) {

        Fragment frag = null;

        // Entries that open a screen only set frag, and the shared push below runs once for all of
        // them; info and logout act in place and leave frag null.
        switch (v.getId()){

            case R.id.layout_nav_rl_info:

                startActivity(new Intent(mActivity, SponsorActivity.class));

                break;

            case R.id.layout_nav_ll_home:

                frag = new HomeFragment();

                break;

            case R.id.layout_nav_ll_view_res:

                frag = new ViewResultFragment();

                break;

            case R.id.layout_nav_ll_my_reports:

                frag = new MyReportsFragment();

                break;

            case R.id.layout_nav_ll_my_drafts:

                frag = new MyDraftFragment();

                break;

            case R.id.layout_nav_ll_send_res:

                frag = new SendResultFragment();

                break;

            case R.id.layout_nav_ll_repo_inci:

                frag = new ReportIncidentFragment();

                break;

            case R.id.layout_nav_ll_view_inci:

                frag = new ViewIncidentFragment();

                break;

            case R.id.layout_nav_ll_logout:

                AppAlertDialogs.showLogoutDialog(mActivity, appSession);

                break;

        }

        if (frag != null) {

            ((HomeActivity) mActivity).pushFragment(frag);

        }

    }

    /**
     * The badge is recounted on each resume, so drafts saved in another screen show on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        getTotalCount();
    }

    /**
     * Adds both draft tables into one badge, e.g. 2 incidents and 1 result give "3"; a total of 0
     * hides the badge instead of showing 0.
     */
    private void getTotalCount() {
        int incidents = dataBaseHelper.getAllIncident().size();
        int results = dataBaseHelper.getAllResult().size();
        int total = incidents + results;

        if (total > 0){

            tv_draft_count.setVisibility(View.VISIBLE);
            tv_draft_count.setText(String.valueOf(total));

        } else {
            tv_draft_count.setVisibility(View.GONE);
        }

    }

}
