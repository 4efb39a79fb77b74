/*
 * Fetches the home results feed each time the view is built and lists one summary per JSON object.
 * onCreate caches the activity and the session. onCreateView sets up the toolbar and the list and,
 * when a connection is detected, shows a loading dialog and enqueues getResultsHome with the
 * session's bearer token. The ViewCallback passes back a status code and a raw body: hideLoader
 * runs first, then getResultsHomeResponse either builds a SummaryAdapter or shows the no-data
 * text, adding an error dialog for server and other failures. A row tap pushes ViewResultFragment
 * through HomeActivity.
 */
package com.belrotia.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.activity.HomeActivity;
import com.belrotia.android.presenter.ViewCallback;
import com.belrotia.android.rest.ApiClientOffline;
import com.belrotia.android.rest.ApiInterface;
import com.belrotia.android.util.AppAlertDialogs;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.InternetDetect;
import com.belrotia.android.util.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Role 3's first screen: the result summaries of slider/results, one national presidential summary
 * and one per governorship state. A tap opens ViewResultFragment on that election.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Cached in onCreate, so it is already set when onCreateView, the loader and the dialogs use
     * it.
     */
    private Activity mActivity;
    private AppSession appSession;
    /**
     * Built on the first showLoader and reused afterwards, so this fragment never holds more than
     * one loading dialog.
     */
    private Dialog mDialog;

    private TextView tv_title, tv_no_data;
    private RelativeLayout rl_nav;
    private RecyclerView rv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The session is ready before any view exists, so the request in onCreateView can read the
        // bearer token.
        appSession = AppSession.getMySession(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_home, container, false);

        tv_title = (TextView) view.findViewById(R.id.toolbar_three_tv_title);
        rl_nav = (RelativeLayout) view.findViewById(R.id.toolbar_three_rl_nav);
        tv_no_data = (TextView) view.findViewById(R.id.frag_home_tv_no_data);

        tv_title.setText("Home");
        rl_nav.setVisibility(View.VISIBLE);
        // The fragment is its own listener; onClick picks the action by view id.
        rl_nav.setOnClickListener(this);

        rv = (RecyclerView) view.findViewById(R.id.frag_home_rv);
        rv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        // SimpleDividerItemDecoration draws separators between the summary rows.
        rv.addItemDecoration(new SimpleDividerItemDecoration(mActivity));

        // When offline, no request is made and no loader appears: the internet dialog shows and
        // the list stays without an adapter.
        if (InternetDetect.isConnected(mActivity)) {
            // Shown before the call is enqueued; the callback dismisses it on every response,
            // before the body is handled.
            showLoader();
            ApiClientOffline.getClient(mActivity).create(ApiInterface.class)
                    .getResultsHome(appSession.getKeyBearerToken()).enqueue(new ViewCallback() {
                @Override
                public void deliver(int responseCode, String responseBody) {
                    hideLoader();
                    getResultsHomeResponse(responseCode, responseBody);
                }
            });
        } else {
            AppAlertDialogs.showInternetDialog(mActivity);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the navigation through the host activity, which must be a HomeActivity for
            // this cast.
            case R.id.toolbar_three_rl_nav:
                ((HomeActivity) getActivity()).showHideNav();
                break;
        }
    }

    private void showLoader() {
        // Skipped while the activity is finishing or destroyed, since a dialog cannot be shown on
        // a window that is going away.
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog == null) {
                mDialog = AppAlertDialogs.showDialog(mActivity, false);
                mDialog.show();
            } else if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    private void hideLoader() {
        // Same guard as showLoader; a dialog that is already hidden or was never created is left
        // alone.
        if (!mActivity.isDestroyed() && !mActivity.isFinishing()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * A 200 body is a JSON array of summaries, empty when no result is in yet.
     */
    private void getResultsHomeResponse(int responseCode, String responseBody) {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        // Only SUCCESS parses the body; every other branch leaves any earlier adapter in place and
        // shows tv_no_data.
        if (responseCode == AppConstants.SUCCESS) {
            try {
                // A body that is not a JSON array throws JSONException, which is caught below, so
                // neither the adapter nor the no-data text changes.
                JSONArray jsonArray = new JSONArray(responseBody);
                List<JSONObject> summaryList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    summaryList.add(jsonArray.getJSONObject(i));
                }
                // Each successful response replaces the adapter rather than updating the old one.
                rv.setAdapter(new SummaryAdapter(summaryList));
                // For example, "[]" gives no rows and shows the no-data text, while three objects
                // give three rows and hide it.
                tv_no_data.setVisibility(summaryList.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                Log.e("JsonException", e.getMessage());
                e.printStackTrace();
            }
        } else if (responseCode == AppConstants.UNAUTHORIZED || responseCode == AppConstants.OUTDATED_VERSION) {
            tv_no_data.setVisibility(View.VISIBLE);
        } else if (responseCode == AppConstants.SERVER_ERROR) {
            AppAlertDialogs.showServerErrorDialog(mActivity);
            tv_no_data.setVisibility(View.VISIBLE);
        } else {
            AppAlertDialogs.showTimeOutDialog(mActivity);
            tv_no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-static inner class, so that row clicks can use the fragment's mActivity. Rows are kept
     * as raw JSONObjects and read with opt* calls.
     */
    private class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.RestaurantViewHolder> {
        private List<JSONObject> summaryList;

        SummaryAdapter(List<JSONObject> summaryList) {
            this.summaryList = summaryList;
        }

        class RestaurantViewHolder extends RecyclerView.ViewHolder {
            TextView tv_title, tv_leading, tv_votes;

            RestaurantViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.rowitem_home_res_tv_title);
                tv_leading = (TextView) itemView.findViewById(R.id.rowitem_home_res_tv_leading);
                tv_votes = (TextView) itemView.findViewById(R.id.rowitem_home_res_tv_votes);
            }
        }

        @Override
        public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowitem_home_res, parent, false);
            return new RestaurantViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RestaurantViewHolder holder, int position) {
            final JSONObject summary = summaryList.get(position);
            JSONObject leading = summary.optJSONObject("leading");
            // optString returns "" for a missing key, so an absent title shows blank.
            holder.tv_title.setText(summary.optString("title"));
            // e.g. full_name "Alpha Party", short_name "AP" and percent "41.2" give "Leading:
            // Alpha Party (AP) 41.2 %".
            holder.tv_leading.setText("Leading: " + leading.optString("full_name") + " ("
                    + leading.optString("short_name") + ") " + leading.optString("percent") + " %");
            // color_hash goes through Color.parseColor, which reads strings such as "#RRGGBB".
            holder.tv_leading.setTextColor(Color.parseColor(leading.optString("color_hash")));
            // e.g. validVoters 900, totalVotes 1500 and voteSubmitedPercent 60 give "Valid votes:
            // 900 of 1500 registered, 60 % of wards reported".
            holder.tv_votes.setText("Valid votes: " + summary.optString("validVoters") + " of "
                    + summary.optString("totalVotes") + " registered, "
                    + summary.optString("voteSubmitedPercent") + " % of wards reported");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A governorship summary opens that state's results; the presidential one
                    // opens the national results, which ViewResultFragment shows without arguments.
                    ViewResultFragment frag = new ViewResultFragment();
                    // optInt gives 0 for a missing or non-numeric electionType, so such a summary
                    // opens without arguments.
                    if (summary.optInt("electionType") == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putString("stateId", summary.optString("stateId"));
                        bundle.putString("stateName", summary.optString("stateName"));
                        frag.setArguments(bundle);
                    }
                    ((HomeActivity) mActivity).pushFragment(frag);
                }
            });
        }

        @Override
        public int getItemCount() {
            // No null check: the only construction passes the list built in
            // getResultsHomeResponse, which is never null.
            return summaryList.size();
        }
    }
}
