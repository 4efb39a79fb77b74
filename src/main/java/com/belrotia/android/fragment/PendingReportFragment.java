/*
 * Lists the incident drafts cached by the enclosing MyDraftFragment, or a no-data text when there
 * are none. The view sets up a vertical RecyclerView with dividers. Each resume reads the parent's
 * list again and sets a new PendingReportAdapter on it.
 */
package com.belrotia.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.adapter.PendingReportAdapter;
import com.belrotia.android.model.CreateIncident;
import com.belrotia.android.util.SimpleDividerItemDecoration;

import java.util.List;

public class PendingReportFragment extends Fragment {

    private MyDraftFragment parentFrag;

    private RecyclerView rv;
    private TextView tv_no_data;

    public PendingReportFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_pend_report, container, false);

        tv_no_data = (TextView) view.findViewById(R.id.frag_pend_report_tv_no_data);

        rv = (RecyclerView) view.findViewById(R.id.frag_pend_report_rv);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(llm);
        rv.setNestedScrollingEnabled(false);
        rv.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // The cast requires this fragment to be added through MyDraftFragment's child manager; any
        // other fragment parent throws ClassCastException here.
        parentFrag = (MyDraftFragment) getParentFragment();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        List<CreateIncident> list = parentFrag.getPendingReports();

        // A null list, as before the parent's first onResume, also shows the no-data text.
        if (list == null) {
            tv_no_data.setVisibility(View.VISIBLE);
        } else if (list.isEmpty()) {
            tv_no_data.setVisibility(View.VISIBLE);
            // The adapter of an earlier resume would still show the reports since removed.
            rv.setAdapter(null);
        } else {
            tv_no_data.setVisibility(View.GONE);
            // A new adapter is built on each resume, so the rows match the parent's latest reload;
            // the parent is handed to the adapter as well.
            rv.setAdapter(new PendingReportAdapter(parentFrag.getPendingReports(),
                    R.layout.rowitem_pend_report, getActivity(), parentFrag));
        }

    }

}
