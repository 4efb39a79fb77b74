/*
 * Shows incidents in a two-column grid, fetched page by page through ViewIncidentsPresenter, and
 * lets the user sort and filter them through FilterActivity. Requests start from the first load in
 * onCreateView, from a swipe refresh or a returned filter (both reset to page 1), and from a
 * scroll to the bottom, which asks for pageCount. Answers arrive in getIncidentsResponse, which
 * appends parsed Incident objects to incidentList, advances pageCount, sets or clears isLoading
 * and then rebuilds the adapter. The filter ids, sortBy, pageCount, isLoading and incidentList are
 * shared by all of these paths.
 */
package com.belrotia.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.activity.FilterActivity;
import com.belrotia.android.activity.HomeActivity;
import com.belrotia.android.activity.IncidentDetailActivity;
import com.belrotia.android.adapter.IncidenceAdapter;
import com.belrotia.android.model.Incident;
import com.belrotia.android.presenter.ViewIncidentsPresenter;
import com.belrotia.android.util.AppAlertDialogs;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.InternetDetect;
import com.belrotia.android.util.RecyclerItemClickListener;
import com.belrotia.android.view.ViewIncidentsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the ViewIncidentsView callbacks showLoader, hideLoader and getIncidentsResponse; the
 * presenter is given this fragment when it is built in onCreate.
 */
public class ViewIncidentFragment extends Fragment implements View.OnClickListener, ViewIncidentsView {

    private AppSession appSession;
    /**
     * Host activity, captured once in onCreate and used as the context for dialogs, intents, the
     * connectivity check and the adapter.
     */
    private Activity mActivity;
    private ViewIncidentsPresenter mPresenter;
    /**
     * Loading dialog, created by the first showLoader call and then reused by later showLoader and
     * hideLoader calls.
     */
    private Dialog mDialog;
    private RelativeLayout rl_nav, rl_filter;

    private TextView tv_title, tv_sort_by, tv_no_data;

    private RecyclerView rv;
    private NestedScrollView nsv;
    private SwipeRefreshLayout srl;

    /**
     * Holds every incident parsed so far, in display order, and grid positions index into it when
     * an item is tapped. A reset to page 1 replaces it with a new list rather than clearing the
     * old one.
     */
    private List<Incident> incidentList;

    /**
     * Current filter as id and display-name pairs, each starting as "". An id equal to "" is left
     * out of the request body, and the names are only handed to FilterActivity so it can show the
     * selection.
     */
    private String puName = "", puId = "";
    private String wardName = "", wardId = "";
    private String lgaName = "", lgaId = "";
    private String stateName = "", stateId = "";
    private String incidentTypeName = "", incidentTypeId = "";


    /**
     * Sort choice, sent as "sort". Its values start at 1, because sortByArray is indexed with
     * sortBy - 1.
     */
    private int sortBy = AppConstants.MOST_RECENT;
    /**
     * Page number the next request asks for. It starts at 1 and moves forward only in
     * getIncidentsResponse, when the server reports more pages than this.
     */
    private int pageCount = 1;
    /**
     * While true, it blocks scroll-triggered requests; the first load, the refresh and the filter
     * paths do not check it.
     */
    private boolean isLoading = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        appSession = AppSession.getMySession(mActivity);
        mPresenter = new ViewIncidentsPresenter(this, mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_view_inci, container, false);

        incidentList = new ArrayList<>();


        tv_no_data = (TextView) rootView.findViewById(R.id.frag_view_inci_tv_no_data);
        tv_title = (TextView) rootView.findViewById(R.id.toolbar_tv_title);
        rl_nav = (RelativeLayout) rootView.findViewById(R.id.toolbar_rl_nav);
        rl_filter = (RelativeLayout) rootView.findViewById(R.id.toolbar_rl_filter);

        tv_title.setText("View Incidents");


        rl_nav.setOnClickListener(this);
        rl_filter.setOnClickListener(this);

        tv_sort_by = (TextView) rootView.findViewById(R.id.frag_view_inci_tv_sort_by);
        // With sortBy at 1 this shows sortByArray[0]. The label is set again in onActivityResult
        // whenever the filter screen returns a new sort.
        tv_sort_by.setText(AppConstants.sortByArray[sortBy - 1]);

        nsv = (NestedScrollView) rootView.findViewById(R.id.frag_view_inci_nsv);
        srl = (SwipeRefreshLayout) rootView.findViewById(R.id.frag_view_inci_srl);

        rv = (RecyclerView) rootView.findViewById(R.id.frag_view_inci_rv);
        // Nested scrolling is turned off so the NestedScrollView does all the scrolling, which the
        // bottom-of-content check in the scroll listener relies on.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 2, GridLayoutManager.VERTICAL, false);
        rv.setLayoutManager(gridLayoutManager);
        rv.setNestedScrollingEnabled(false);

        rv.addOnItemTouchListener(new RecyclerItemClickListener(mActivity, rv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The tapped position indexes incidentList directly, which lines up because each
                // adapter is built from that same list.
                Intent incidentDetail = new Intent(mActivity, IncidentDetailActivity.class);
                incidentDetail.putExtra("incidentId", incidentList.get(position).get_id());
                incidentDetail.putExtra("subIncidentTypeName", incidentList.get(position).getSub_incident_type_name());
                startActivity(incidentDetail);

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh starts again at page 1 with an empty list and sends the current sort
                // and each non-empty filter id.
                if (InternetDetect.isConnected(mActivity)) {
                    incidentList = new ArrayList<>();
                    pageCount = 1;
                    Map<String, Integer> paginationBodyParameters = new HashMap<String, Integer>();
                    paginationBodyParameters.put("limit", AppConstants.INCIDENT_LIMIT);
                    paginationBodyParameters.put("page", pageCount);

                    Map<String, String> filterBodyParameters = new HashMap<String, String>();
                    filterBodyParameters.put("sort", String.valueOf(sortBy));

                    if (!incidentTypeId.equals(""))
                        filterBodyParameters.put("type", incidentTypeId);

                    if (!stateId.equals(""))
                        filterBodyParameters.put("state_id", stateId);

                    if (!lgaId.equals(""))
                        filterBodyParameters.put("lga_id", lgaId);

                    if (!wardId.equals(""))
                        filterBodyParameters.put("ward_id", wardId);

                    if (!puId.equals(""))
                        filterBodyParameters.put("pu_id", puId);

                    mPresenter.getIncidents(appSession.getKeyBearerToken(), filterBodyParameters, paginationBodyParameters);


                } else {
                    AppAlertDialogs.showInternetDialog(mActivity);
                }

                // The spinner stops as soon as the request is sent or the offline dialog is shown,
                // not when the response arrives.
                srl.setRefreshing(false);
            }
        });


        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Load the next page once scrolled down to the bottom
                if (scrollY > oldScrollY) {
                    // The bottom is reached when scrollY equals content height minus viewport
                    // height. For content 3000 px tall in a 1200 px view, that is scrollY 1800,
                    // and only downward moves are checked.
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        // isLoading stays true from this request until a response reports more
                        // pages or fails, so repeated scroll events at the bottom send only one
                        // request.
                        if (!isLoading) {
                            if (InternetDetect.isConnected(mActivity)) {
                                isLoading = true;
                                Map<String, Integer> paginationBodyParameters = new HashMap<String, Integer>();
                                paginationBodyParameters.put("limit", AppConstants.INCIDENT_LIMIT);
                                // pageCount already points to the next unread page, since
                                // getIncidentsResponse advanced it after the previous success.
                                paginationBodyParameters.put("page", pageCount);

                                Map<String, String> filterBodyParameters = new HashMap<String, String>();
                                filterBodyParameters.put("sort", String.valueOf(sortBy));

                                if (!incidentTypeId.equals(""))
                                    filterBodyParameters.put("type", incidentTypeId);

                                if (!stateId.equals(""))
                                    filterBodyParameters.put("state_id", stateId);

                                if (!lgaId.equals(""))
                                    filterBodyParameters.put("lga_id", lgaId);

                                if (!wardId.equals(""))
                                    filterBodyParameters.put("ward_id", wardId);

                                if (!puId.equals(""))
                                    filterBodyParameters.put("pu_id", puId);

                                mPresenter.getIncidents(appSession.getKeyBearerToken(), filterBodyParameters, paginationBodyParameters);

                            } else {
                                AppAlertDialogs.showInternetDialog(mActivity);
                            }
                        }
                    }
                }
            }
        });

        // The first request uses the starting pageCount of 1 and the default sort.
        if (InternetDetect.isConnected(mActivity)) {
            Map<String, Integer> paginationBodyParameters = new HashMap<String, Integer>();
            paginationBodyParameters.put("limit", AppConstants.INCIDENT_LIMIT);
            paginationBodyParameters.put("page", pageCount);

            Map<String, String> filterBodyParameters = new HashMap<String, String>();
            filterBodyParameters.put("sort", String.valueOf(sortBy));

            mPresenter.getIncidents(appSession.getKeyBearerToken(), filterBodyParameters, paginationBodyParameters);

        } else {
            AppAlertDialogs.showInternetDialog(mActivity);
        }


        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.toolbar_rl_nav:

                ((HomeActivity) getActivity()).showHideNav();
                break;

            case R.id.toolbar_rl_filter:
                // The current filter is passed in so the filter screen can show it. Its request
                // code is matched in onActivityResult.
                Intent in = new Intent(mActivity, FilterActivity.class);
                in.putExtra("isRequired", true);
                in.putExtra("sortBy", sortBy);
                in.putExtra("incidentTypeId", incidentTypeId);
                in.putExtra("incidentTypeName", incidentTypeName);
                in.putExtra("stateId", stateId);
                in.putExtra("stateName", stateName);
                in.putExtra("lgaId", lgaId);
                in.putExtra("lgaName", lgaName);
                in.putExtra("wardId", wardId);
                in.putExtra("wardName", wardName);
                in.putExtra("puId", puId);
                in.putExtra("puName", puName);
                startActivityForResult(in, AppConstants.FILTER_REQUEST_CODE);
                // Sets the slide animation for the activity transition that was just started.
                mActivity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;

            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Log.e("requestCode", ">>>" + requestCode);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == AppConstants.FILTER_REQUEST_CODE) {

                // Every filter field is replaced from the result extras, including ids the user
                // cleared.
                sortBy = data.getIntExtra("sortBy", AppConstants.MOST_RECENT);
                incidentTypeId = data.getStringExtra("incidentTypeId");
                incidentTypeName = data.getStringExtra("incidentTypeName");
                stateId = data.getStringExtra("stateId");
                stateName = data.getStringExtra("stateName");
                lgaId = data.getStringExtra("lgaId");
                lgaName = data.getStringExtra("lgaName");
                wardId = data.getStringExtra("wardId");
                wardName = data.getStringExtra("wardName");
                puId = data.getStringExtra("puId");
                puName = data.getStringExtra("puName");

                // The label is refreshed before the request, so it shows the new sort even when
                // the device is offline.
                tv_sort_by.setText(AppConstants.sortByArray[sortBy - 1]);

                if (InternetDetect.isConnected(mActivity)) {
                    // Same reset as a swipe refresh: a new empty list, page 1, then a request with
                    // the new sort and filters.
                    incidentList = new ArrayList<>();
                    pageCount = 1;
                    Map<String, Integer> paginationBodyParameters = new HashMap<String, Integer>();
                    paginationBodyParameters.put("limit", AppConstants.INCIDENT_LIMIT);
                    paginationBodyParameters.put("page", pageCount);

                    Map<String, String> filterBodyParameters = new HashMap<String, String>();
                    filterBodyParameters.put("sort", String.valueOf(sortBy));

                    if (!incidentTypeId.equals(""))
                        filterBodyParameters.put("type", incidentTypeId);

                    if (!stateId.equals(""))
                        filterBodyParameters.put("state_id", stateId);

                    if (!lgaId.equals(""))
                        filterBodyParameters.put("lga_id", lgaId);

                    if (!wardId.equals(""))
                        filterBodyParameters.put("ward_id", wardId);

                    if (!puId.equals(""))
                        filterBodyParameters.put("pu_id", puId);

                    mPresenter.getIncidents(appSession.getKeyBearerToken(), filterBodyParameters, paginationBodyParameters);
                } else {
                    AppAlertDialogs.showInternetDialog(mActivity);
                }

            }
        }
    }

    @Override
    public void showLoader() {
        // Returns early while the host activity is finishing or destroyed, so no dialog is shown
        // for an activity that is going away. The dialog is built once and shown again only if it
        // is not already showing.
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        if (mDialog == null) {
            mDialog = AppAlertDialogs.showDialog(mActivity, false);
            mDialog.show();
        } else if (!mDialog.isShowing())
            mDialog.show();

    }

    @Override
    public void hideLoader() {
        // Uses the same lifecycle guard as showLoader, and dismisses only a dialog that exists and
        // is showing, so a call before any showLoader does nothing.
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }

        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

    }

    @Override
    public void getIncidentsResponse(int responseCode, String responseBody) {

        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        try {
            if (responseCode == AppConstants.SUCCESS) {
                JSONObject jObject = new JSONObject(responseBody);

                // Last page reached: block further loading
                if (pageCount == jObject.getInt("pages")) {
                    isLoading = true;

                } else if (pageCount < jObject.getInt("pages")) {
                    pageCount++;
                    isLoading = false;
                }


                JSONArray jArray = jObject.getJSONArray("docs");

                // An empty "docs" array replaces the grid with an adapter built from null and
                // shows the no-data text, whichever page was asked for.
                if (jArray.length() > 0) {

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject_incident = jArray.getJSONObject(i);

                        // user, its name, incident_type, sub_categorie_id and state are read with
                        // getJSONObject, so if any of them is missing a JSONException ends
                        // parsing; lga alone is optional.
                        JSONObject jObject_incident_user = jObject_incident.getJSONObject("user");
                        JSONObject jObject_incident_user_name = jObject_incident_user.getJSONObject("name");
                        JSONObject jObject_incident_type = jObject_incident.getJSONObject("incident_type");
                        JSONObject jObject_sub_categorie_id = jObject_incident.getJSONObject("sub_categorie_id");

                        JSONObject jObject_state = jObject_incident.getJSONObject("state");

                        JSONObject jObject_lga = null;
                        if (jObject_incident.has("lga")) {
                            jObject_lga = jObject_incident.getJSONObject("lga");
                        }

                        Incident incident = new Incident();

                        incident.setState(jObject_state.get("name").toString());

                        // A missing lga is stored as "".
                        if (jObject_lga == null) {
                            incident.setLga("");
                        } else {
                            incident.setLga(jObject_lga.get("name").toString());
                        }

                        incident.set_id(jObject_incident.get("_id").toString());
                        incident.setShort_description(jObject_incident.get("short_description").toString());
                        incident.setCreatedAt(jObject_incident.get("createdAt").toString());

                        incident.setIncident_type_name(jObject_incident_type.get("name").toString());
                        incident.setSub_incident_type_name(jObject_sub_categorie_id.get("name").toString());

                        // A type without "hash" gets "#000000" as its color.
                        if (jObject_incident_type.has("hash")) {
                            incident.setIncident_type_color(jObject_incident_type.get("hash").toString());
                        } else {
                            incident.setIncident_type_color("#000000");
                        }


                        incident.setComments(jObject_incident.getInt("comments"));
                        incident.setViews(jObject_incident.getInt("view"));
                        incident.setAnonymous(jObject_incident.getBoolean("isAnonymous"));
                        incident.setAnonymous(jObject_incident_user.get("anonymous").toString());

                        // The display name is the first and last values joined by a single space.
                        incident.setUser_name(jObject_incident_user_name.get("first").toString() + " " + jObject_incident_user_name.get("last").toString());


                        JSONArray jArrayImages = jObject_incident.getJSONArray("images");
                        JSONArray jArrayVideo = jObject_incident.getJSONArray("video");

                        // Only the first image URL and the first video URL are kept; an empty
                        // array gives "".
                        if (jArrayImages.length() > 0) {
                            incident.setImage_url(jArrayImages.getString(0));
                        } else {
                            incident.setImage_url("");
                        }

                        if (jArrayVideo.length() > 0) {
                            incident.setVideo_url(jArrayVideo.getString(0));
                        } else {
                            incident.setVideo_url("");
                        }


                        incidentList.add(incident);
                    }
                    // A new adapter over the whole accumulated list is set after each page, in
                    // place of updating the existing one.
                    rv.setAdapter(new IncidenceAdapter(incidentList, R.layout.rowitem_incident, mActivity));
                    tv_no_data.setVisibility(View.GONE);

                } else {
                    rv.setAdapter(new IncidenceAdapter(null, R.layout.rowitem_incident, mActivity));
                    tv_no_data.setVisibility(View.VISIBLE);
                }

            } else if (responseCode == AppConstants.UNAUTHORIZED) {

                // Unauthorized and outdated-version replies clear the grid and leave isLoading and
                // pageCount as they were.
                rv.setAdapter(new IncidenceAdapter(null, R.layout.rowitem_incident, mActivity));
                tv_no_data.setVisibility(View.VISIBLE);
            } else if (responseCode == AppConstants.OUTDATED_VERSION) {
                rv.setAdapter(new IncidenceAdapter(null, R.layout.rowitem_incident, mActivity));
                tv_no_data.setVisibility(View.VISIBLE);
            } else if (responseCode == AppConstants.SERVER_ERROR) {
                // A failed page keeps the incidents already loaded, and the next scroll to the
                // bottom asks for it again.
                AppAlertDialogs.showServerErrorDialog(mActivity);
                isLoading = false;
                rv.setAdapter(new IncidenceAdapter(incidentList, R.layout.rowitem_incident, mActivity));
                tv_no_data.setVisibility(incidentList.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                // Any other code is treated as a timeout. As with a server error, the list is kept
                // and scroll loading is allowed again.
                AppAlertDialogs.showTimeOutDialog(mActivity);
                isLoading = false;
                rv.setAdapter(new IncidenceAdapter(incidentList, R.layout.rowitem_incident, mActivity));
                tv_no_data.setVisibility(incidentList.isEmpty() ? View.VISIBLE : View.GONE);
            }

        } catch (JSONException e) {
            // A malformed reply is only logged: incidents parsed before the bad entry stay in
            // incidentList, but no new adapter is set for them.
            Log.e("JsonException", e.getMessage());
            e.printStackTrace();
        }
    }


}
