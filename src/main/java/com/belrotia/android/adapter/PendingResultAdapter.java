package com.belrotia.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belrotia.android.fragment.MyDraftFragment;
import com.belrotia.android.model.CreateResult;

import java.util.List;

// TODO shell, filled in by its job
public class PendingResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public PendingResultAdapter(List<CreateResult> list, int rowLayout, Activity mActivity, MyDraftFragment parentFrag) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
