/*
 * Lists the user's saved results, one row per entry, showing the state and whichever of LGA, ward
 * and polling unit the entry has. Tapping a row builds a new CreateResult from that entry's
 * location, fills the other fields with empty or zero values, and opens SendResultActivity with
 * it. The public election_type field is read at the moment of the tap and copied into that
 * CreateResult.
 */
package com.belrotia.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.activity.SendResultActivity;
import com.belrotia.android.model.CreateResult;
import com.belrotia.android.model.MyResult;

import java.util.List;

public class MyResultAdapter extends RecyclerView.Adapter<MyResultAdapter.RestaurantViewHolder> {
    private List<MyResult> myResultList;
    private int rowLayout;
    private Activity mActivity;
    /**
     * Copied into each CreateResult when a row is tapped, not when the row is bound, so a value
     * set after the rows are shown still applies to them.
     */
    public int election_type;

    public MyResultAdapter(List<MyResult> myResultList, int rowLayout, Activity mActivity) {
        this.myResultList = myResultList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_state, ll_lga, ll_ward, ll_pu;
        TextView tv_state, tv_lga, tv_ward, tv_pu;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            tv_state = (TextView) itemView.findViewById(R.id.rt_my_res_tv_state);
            tv_lga = (TextView) itemView.findViewById(R.id.rt_my_res_tv_lga);
            tv_ward = (TextView) itemView.findViewById(R.id.rt_my_res_tv_ward);
            tv_pu = (TextView) itemView.findViewById(R.id.rt_my_res_tv_pu);

            ll_state = (LinearLayout) itemView.findViewById(R.id.rt_my_res_ll_state);
            ll_lga = (LinearLayout) itemView.findViewById(R.id.rt_my_res_ll_lga);
            ll_ward = (LinearLayout) itemView.findViewById(R.id.rt_my_res_ll_ward);
            ll_pu = (LinearLayout) itemView.findViewById(R.id.rt_my_res_ll_pu);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder holder, final int position) {
        // The state is dereferenced with no check, so every entry needs a non-null state or
        // binding throws.
        holder.tv_state.setText(myResultList.get(position).getState().getName());
        // Each lower level that is present fills its text and makes its row visible; an absent
        // one hides its row, which a recycled view may still show for an earlier result.
        if (myResultList.get(position).getLga() != null) {
            holder.tv_lga.setText(myResultList.get(position).getLga().getName());
            holder.ll_lga.setVisibility(View.VISIBLE);
        } else {
            holder.ll_lga.setVisibility(View.GONE);
        }
        if (myResultList.get(position).getWard() != null) {
            holder.tv_ward.setText(myResultList.get(position).getWard().getName());
            holder.ll_ward.setVisibility(View.VISIBLE);
        } else {
            holder.ll_ward.setVisibility(View.GONE);
        }
        if (myResultList.get(position).getPolling_unit() != null) {
            holder.tv_pu.setText(myResultList.get(position).getPolling_unit().getName());
            holder.ll_pu.setVisibility(View.VISIBLE);
        } else {
            holder.ll_pu.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateResult createResult = new CreateResult();
                MyResult myResult = myResultList.get(position);
                createResult.setElection_type(election_type);
                createResult.setState_name(myResult.getState().getName());
                createResult.setState_id(myResult.getState().get_id());
                // For each missing level the name is set to an empty string and its id setter is
                // not called, so that id keeps whatever a new CreateResult starts with.
                if (myResult.getLga() == null) {
                    createResult.setLga_name("");
                } else {
                    createResult.setLga_name(myResult.getLga().getName());
                    createResult.setLga_id(myResult.getLga().get_id());
                }
                if (myResult.getWard() == null) {
                    createResult.setWard_name("");
                } else {
                    createResult.setWard_name(myResult.getWard().getName());
                    createResult.setWard_id(myResult.getWard().get_id());
                }
                if (myResult.getPolling_unit() == null) {
                    createResult.setPolling_unit_name("");
                } else {
                    createResult.setPolling_unit_name(myResult.getPolling_unit().getName());
                    // Only the polling unit id is upper-cased; the state, LGA and ward ids are
                    // copied as they are.
                    createResult.setPolling_unit_id(myResult.getPolling_unit().get_id().toUpperCase());
                }
                // The vote data, counts, media path and note start empty, with registered voters
                // set to "0", because the entry carries only a location.
                createResult.setParties_data("");
                createResult.setTotal_reg_voters("0");
                createResult.setAccredited_voters("");
                createResult.setTotal_votes("");
                createResult.setMedia_path("");
                createResult.setNote("");
                createResult.setIsReady(3);

                // The CreateResult is sent as an intent extra, which needs it to be Serializable
                // or Parcelable; showPopup false and From "SendResult" go along as flags for
                // SendResultActivity.
                mActivity.startActivity(new Intent(mActivity, SendResultActivity.class)
                        .putExtra("showPopup", false)
                        .putExtra("From", "SendResult")
                        .putExtra("CreateResult", createResult));
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows and does not throw.
        return myResultList == null ? 0 : myResultList.size();
    }

    /**
     * Joins the location names from the widest level to the narrowest with " - " and skips the
     * missing ones; for example state A, LGA B, no ward and polling unit C gives "A - B - C". The
     * state must be non-null.
     */
    private String computeFullAddress(MyResult myResult) {
        StringBuilder fullAddress = new StringBuilder();
        fullAddress.append(myResult.getState().getName());
        if (myResult.getLga() != null)
            fullAddress.append(" - " + myResult.getLga().getName());
        if (myResult.getWard() != null)
            fullAddress.append(" - " + myResult.getWard().getName());
        if (myResult.getPolling_unit() != null)
            fullAddress.append(" - " + myResult.getPolling_unit().getName());

        return fullAddress.toString();
    }

}
