/*
 * Shows one row per LGA result, with its name and its result followed by " %". The list is kept in
 * a static field, so all instances of this adapter share it, and each new adapter replaces it for
 * any other instance still on screen.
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

public class PartyResultGovAdapter extends RecyclerView.Adapter<PartyResultGovAdapter.RestaurantViewHolder> {
    /**
     * Public and static, so code elsewhere can read or replace it; getItemCount uses whatever the
     * field holds when the RecyclerView asks.
     */
    public static List<PartyResult.LGAResult> lgaResultList;
    private int rowLayout;
    private Activity mActivity;

    public PartyResultGovAdapter(List<PartyResult.LGAResult> lgaResultList, int rowLayout, Activity mActivity) {
        PartyResultGovAdapter.lgaResultList = lgaResultList;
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
        holder.tv_name.setText(lgaResultList.get(position).getLga());
        // The result is shown as stored with " %" appended, so 42.5 becomes "42.5 %"; nothing here
        // rounds or scales it.
        holder.tv_result.setText(lgaResultList.get(position).getResult() + " %");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows and does not throw.
        return lgaResultList == null ? 0 : lgaResultList.size();
    }
}
