/*
 * Shows one row per state result, with the state's name and its result percentage followed by "
 * %". The list is kept in a static field, so all instances of this adapter share it, and each new
 * adapter replaces it for any other instance still on screen.
 */
package com.belrotia.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.model.PartyResult;

import java.util.List;

public class PartyResultPreAdapter extends RecyclerView.Adapter<PartyResultPreAdapter.RestaurantViewHolder> {
    /**
     * Public and static, so code elsewhere can read or replace it; getItemCount uses whatever the
     * field holds when the RecyclerView asks.
     */
    public static List<PartyResult.StateResult> stateResultList;
    private int rowLayout;
    private Activity mActivity;

    public PartyResultPreAdapter(List<PartyResult.StateResult> stateResultList, int rowLayout, Activity mActivity) {
        PartyResultPreAdapter.stateResultList = stateResultList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_result;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.rowitem_state_tv_name);
            tv_result = (TextView) itemView.findViewById(R.id.rowitem_state_tv_result);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder holder, final int position) {
        holder.tv_name.setText(stateResultList.get(position).getState());
        // The percentage is shown as stored with " %" appended, so 37 becomes "37 %"; nothing here
        // rounds or scales it.
        holder.tv_result.setText(stateResultList.get(position).getResultPercent() + " %");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows and does not throw.
        return stateResultList == null ? 0 : stateResultList.size();
    }
}
