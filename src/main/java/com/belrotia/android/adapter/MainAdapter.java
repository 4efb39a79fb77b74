/*
 * Lists parties with an editable vote field in each row and writes every edit straight back into
 * the matching Party in the public list. Whoever reads that list later sees the votes as typed.
 * Each bind swaps the row's text watcher for a new one tied to the party the row now shows.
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
import com.belrotia.android.model.Party;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.RestaurantViewHolder> {
    /**
     * Public and changed in place by the row watchers, so it holds the vote strings exactly as the
     * user typed them.
     */
    public List<Party> partyList;
    private int rowLayout;
    private Activity mActivity;

    public MainAdapter(List<Party> partyList, int rowLayout, Activity mActivity) {
        this.partyList = partyList;
        this.rowLayout = rowLayout;
        this.mActivity = mActivity;
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        EditText et_votes;
        /**
         * The watcher now attached to et_votes, kept so the next bind can detach it; it is null
         * until the first bind.
         */
        TextWatcher watcher;

        public RestaurantViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.rt_send_result_tv_name);
            et_votes = (EditText) view.findViewById(R.id.rt_send_result_et_votes);
        }
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new RestaurantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RestaurantViewHolder holder, final int position) {
        holder.tv_name.setText(partyList.get(position).getFull_name());
        // The watcher of the party this row showed before goes first, so the text set here is
        // not written into that party.
        holder.et_votes.removeTextChangedListener(holder.watcher);
        // Set while no watcher is attached, so loading the stored value does not write it back
        // into the list.
        holder.et_votes.setText(partyList.get(position).getVotes());
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the whole field text as the party's votes string, not only the changed
                // part; an emptied field stores an empty string.
                partyList.get(position).setVotes(holder.et_votes.getText().toString());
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
