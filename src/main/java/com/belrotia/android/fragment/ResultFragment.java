/*
 * Shows two sets of results owned by the enclosing MyReportsFragment, presidential and
 * governorship, each in its own vertical list with its own not-found text. The parent is looked up
 * in onCreate, and both lists are read from it once in onCreateView. Each section either hides its
 * list and shows the text, or shows the list with a MyResultAdapter tagged with the election type.
 */
package com.belrotia.android.fragment;

import android.app.Activity;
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
import com.belrotia.android.adapter.MyResultAdapter;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.SimpleDividerItemDecoration;

public class ResultFragment extends Fragment{

    private TextView tv_not_found_pre,tv_not_found_gov;
    private Activity mActivity;
    private RecyclerView rv_pre, rv_gov;
    private MyReportsFragment parentFrag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        // A fragment is attached before onCreate, so the parent is already available here; it must
        // be a MyReportsFragment or the cast fails.
        parentFrag = (MyReportsFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.frag_res, container, false);

        tv_not_found_pre = (TextView) v.findViewById(R.id.frag_res_tv_not_found_pre);
        tv_not_found_gov = (TextView) v.findViewById(R.id.frag_res_tv_not_found_gov);
        rv_pre = (RecyclerView) v.findViewById(R.id.frag_res_rv_pre);
        // Each RecyclerView gets its own layout manager because one LayoutManager can be attached
        // to only one RecyclerView.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL, false);
        rv_pre.setLayoutManager(linearLayoutManager1);
        rv_pre.addItemDecoration(new SimpleDividerItemDecoration(mActivity));
        // Nested scrolling is off in both lists so they move with an enclosing scrolling parent
        // instead of scrolling on their own.
        rv_pre.setNestedScrollingEnabled(false);
        rv_gov = (RecyclerView) v.findViewById(R.id.frag_res_rv_gov);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL, false);
        rv_gov.setLayoutManager(linearLayoutManager2);
        rv_gov.addItemDecoration(new SimpleDividerItemDecoration(mActivity));
        rv_gov.setNestedScrollingEnabled(false);

        // isEmpty is called directly, so the parent's getter must return a non-null list by the
        // time the view is created.
        if (parentFrag.getPresidentialResultList().isEmpty()){
            tv_not_found_pre.setVisibility(View.VISIBLE);
            // GONE removes the empty list from layout entirely, leaving only the not-found text in
            // that section.
            rv_pre.setVisibility(View.GONE);
        }else{
            tv_not_found_pre.setVisibility(View.GONE);
            rv_pre.setVisibility(View.VISIBLE);
            MyResultAdapter dataAdapter = new MyResultAdapter(parentFrag.getPresidentialResultList(),R.layout.rt_my_res,mActivity);
            // Both sections share the adapter class and row layout; the election type, set before
            // the adapter is attached, is what tells them apart.
            dataAdapter.election_type = AppConstants.PRESIDENTIAL;
            rv_pre.setAdapter(dataAdapter);
        }

        if (parentFrag.getGovernorResultList().isEmpty()){
            tv_not_found_gov.setVisibility(View.VISIBLE);
            rv_gov.setVisibility(View.GONE);
        }else{
            tv_not_found_gov.setVisibility(View.GONE);
            rv_gov.setVisibility(View.VISIBLE);
            MyResultAdapter dataAdapter = new MyResultAdapter(parentFrag.getGovernorResultList(),R.layout.rt_my_res,mActivity);
            // Same setup as the presidential section, tagged as governorship.
            dataAdapter.election_type = AppConstants.GOVERNORSHIP;
            rv_gov.setAdapter(dataAdapter);
        }

        return v;
    }
}
