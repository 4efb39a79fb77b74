/*
 * Shows the pending results held by the enclosing MyDraftFragment in a vertical list, or a no-data
 * text when there are none. onCreateView inflates the layout, sets up the RecyclerView and keeps a
 * reference to the parent fragment. onResume then reads the parent's list each time the fragment
 * comes to the front and builds a new adapter, so onCreateView must have run before onResume uses
 * those fields.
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
import com.belrotia.android.adapter.PendingResultAdapter;
import com.belrotia.android.model.CreateResult;
import com.belrotia.android.util.SimpleDividerItemDecoration;

import java.util.List;

public class PendingResultFragment extends Fragment{

    private TextView tv_no_data;
    private RecyclerView rv;
    private MyDraftFragment parentFrag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.frag_pend_result, container, false);

        tv_no_data = (TextView) v.findViewById(R.id.frag_pend_result_tv_no_data);
        rv = (RecyclerView) v.findViewById(R.id.frag_pend_result_rv);

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager1);
        // Turning nested scrolling off makes the list move with an enclosing scrolling parent
        // rather than run its own nested scroll.
        rv.setNestedScrollingEnabled(false);
        rv.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // This fragment has to be added as a child of MyDraftFragment, since the cast fails for
        // any other parent.
        parentFrag = (MyDraftFragment) getParentFragment();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is read again on every resume, so changes the parent made while this fragment
        // was hidden show up.
        List<CreateResult> mPendingResult = parentFrag.getPendingResults();

        if (mPendingResult==null)
            tv_no_data.setVisibility(View.VISIBLE);
        else{
            if(mPendingResult.isEmpty()) {
                tv_no_data.setVisibility(View.VISIBLE);
                // The adapter of an earlier resume would still show the results since removed.
                rv.setAdapter(null);
            } else{
                tv_no_data.setVisibility(View.GONE);

                // A fresh adapter is built on each resume from the parent's current list, and the
                // parent fragment itself is passed to it as well.
                PendingResultAdapter pendingResultAdapter = new PendingResultAdapter(parentFrag.getPendingResults(), R.layout.rowitem_pend_result, getActivity(), parentFrag);
                rv.setAdapter(pendingResultAdapter);
            }
        }
    }
}
