/*
 * Lists parties with their full and short names and a vote field in each row, and turns every edit
 * into that party's votes string in the public list. Each edit also asks the hosting
 * SendResultActivity to recompute its total and marks its party results as changed. Because of
 * this the activity passed in must be a SendResultActivity, or the first edit throws a
 * ClassCastException. The isEditable flag fixes for the adapter's whole life whether the fields
 * can take focus.
 */
package com.belrotia.android.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.activity.SendResultActivity;
import com.belrotia.android.model.Party;

import java.util.List;

public class PartyAdapter extends RecyclerView.Adapter<PartyAdapter.RestaurantViewHolder> {
    public List<Party> partyList;
    private int rowLayout;
    private Activity mActivity;
    /**
     * Applied on every bind, so recycled rows follow it too; when false, the vote field is made
     * not focusable.
     */
    private boolean isEditable;

    public PartyAdapter(List<Party> partyList, int rowLayout, Activity mActivity, boolean isEditable) {
        this.partyList = partyList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
        this.isEditable = isEditable;
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_full_name, tv_short_name;
        EditText et_votes;
        TextWatcher watcher;

        public RestaurantViewHolder(View v) {
            super(v);
            tv_full_name = (TextView) v.findViewById(R.id.rowitem_send_result_tv_full_name);
            tv_short_name = (TextView) v.findViewById(R.id.rowitem_send_result_tv_short_name);
            et_votes = (EditText) v.findViewById(R.id.rowitem_send_result_et_votes);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RestaurantViewHolder holder, final int position) {
        // Both cases set focusability, because a recycled row keeps the setting from its last
        // bind.
        if (isEditable) {
            holder.et_votes.setFocusable(true);
        } else {
            holder.et_votes.setFocusable(false);
        }

        // Each party's votes must be non-null, since the zero check below calls equals on them.
        holder.tv_full_name.setText(partyList.get(position).getFull_name());
        holder.tv_short_name.setText(partyList.get(position).getShort_name());
        // The watcher of the party this row showed before goes first, so the text set here is
        // not written into that party.
        holder.et_votes.removeTextChangedListener(holder.watcher);
        // A zero vote count is shown as an empty field
        if (partyList.get(position).getVotes().equals("0"))
            holder.et_votes.setText("");
        else
            holder.et_votes.setText(partyList.get(position).getVotes());
        // A new watcher is built on every bind with the current position, so edits go to the party
        // this row now shows.
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This undoes the display rule that shows zero as empty: clearing the field stores
                // "0" and not an empty string. For example, typing "12" stores "12", and deleting
                // it again stores "0".
                if (s.toString().equals(""))
                    partyList.get(position).setVotes("0");
                else
                    partyList.get(position).setVotes(s.toString());

                ((SendResultActivity) mActivity).computeTotalVote();
                ((SendResultActivity) mActivity).isPartyResultChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.et_votes.addTextChangedListener(holder.watcher);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows and does not throw.
        return partyList == null ? 0 : partyList.size();
    }
}
