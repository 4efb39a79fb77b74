/*
 * Shows the incidents supplied by the enclosing MyReportsFragment in a two-column grid and opens
 * IncidentDetailActivity for a tapped item. The list is read from the parent once, in
 * onCreateView, and kept in incidentList. The click handler uses it to map a tapped position back
 * to its incident, and the text view tells the user when there is nothing to show.
 */
package com.belrotia.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.activity.IncidentDetailActivity;
import com.belrotia.android.adapter.IncidenceAdapter;
import com.belrotia.android.model.Incident;
import com.belrotia.android.util.RecyclerItemClickListener;

import java.util.List;

public class PostedReportsFragment extends Fragment {

    private TextView tv_no_data;
    private RecyclerView rv;
    /**
     * Captured in onCreate and used as the context for the layout manager, the touch listener, the
     * adapter and the detail intent.
     */
    private Activity mActivity;
    /**
     * Same list reference the adapter displays, so a tapped adapter position indexes straight into
     * it.
     */
    private List<Incident> incidentList;
    private MyReportsFragment parentFrag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.frag_posted_reports, container, false);

        tv_no_data = (TextView) v.findViewById(R.id.frag_posted_reports_tv_no_data);
        rv = (RecyclerView) v.findViewById(R.id.frag_posted_reports_rv);

        // Two columns, scrolling vertically, not laid out in reverse.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity,2, GridLayoutManager.VERTICAL, false);
        rv.setLayoutManager(gridLayoutManager);

        rv.addOnItemTouchListener(
                new RecyclerItemClickListener(mActivity, rv ,new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(View view, int position) {
                        // The position from the touch listener is used to index incidentList, and
                        // the extra keys are the names the detail activity has to read them by.
                        Intent toIncidentDetail = new Intent(mActivity, IncidentDetailActivity.class);
                        toIncidentDetail.putExtra("incidentId",incidentList.get(position).get_id());
                        toIncidentDetail.putExtra("subIncidentTypeName",incidentList.get(position).getSub_incident_type_name());
                        startActivity(toIncidentDetail);
                    }

                    // Long presses do nothing.
                    @Override public void onLongItemClick(View view, int position) {

                    }
                })
        );

        // This fragment must be a child of MyReportsFragment for this cast to succeed.
        parentFrag = (MyReportsFragment) getParentFragment();

        // Read once per view creation; a later change to the parent's list is only picked up when
        // the view is created again.
        incidentList = parentFrag.getMyReports();

        // A null or empty list shows the no-data text, and the adapter is set either way.
        if (incidentList==null || incidentList.isEmpty())
            tv_no_data.setVisibility(View.VISIBLE);
        else
            tv_no_data.setVisibility(View.GONE);

        // The adapter gets the same list reference held in incidentList.
        IncidenceAdapter adapter = new IncidenceAdapter(incidentList, R.layout.rowitem_incident, mActivity);
        rv.setAdapter(adapter);

        return v;
    }
}
