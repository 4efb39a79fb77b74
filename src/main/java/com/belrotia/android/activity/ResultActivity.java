/*
 * Displays a vote breakdown handed over by the launching intent: a JSON array string of party
 * entries, a total vote count and a percentage. It does no network calls. Each array element is
 * mapped to PartyData with Gson, the list is sorted by short name, and it is shown through
 * ResultAdapter under a summary line built from the total and the percentage.
 */
package com.belrotia.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrotia.android.R;
import com.belrotia.android.adapter.ResultAdapter;
import com.belrotia.android.model.PartyData;
import com.belrotia.android.util.AppSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity mActivity;
    private AppSession appSession;
    private RelativeLayout rl_back;
    private TextView tv_title, tv_mess;
    private RecyclerView rv;
    private String partiesData, totalVotes, percent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_res);

        mActivity = this;
        appSession = AppSession.getMySession(mActivity);

        Bundle extras = getIntent().getExtras();
        // Each of the three keys must be present. Their values may be of any type, because only
        // their string form is used.
        partiesData = extras.get("partiesData").toString();
        totalVotes = extras.get("totalVotes").toString();
        percent = extras.get("percent").toString();

        Log.e("partiesData", ">>" + partiesData);
        Log.e("totalVotes", ">>" + totalVotes);
        Log.e("percent", ">>" + percent);

        initViews();

        try {
            List<PartyData> partyData = new ArrayList<>();
            Gson gson = new Gson();
            // Malformed data throws JSONException here, which skips both the summary text and the
            // adapter, so the screen stays empty.
            JSONArray array = new JSONArray(partiesData);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                partyData.add(gson.fromJson(object.toString(), PartyData.class));
            }

            if (partyData.size() > 0) {
                // String.compareTo sorts by character code, so it is case-sensitive: "Bx" sorts
                // before "ab" because 'B' is 66 and 'a' is 97.
                Collections.sort(partyData, new Comparator<PartyData>() {
                    @Override
                    public int compare(PartyData o1, PartyData o2) {
                        return (o1.getShort_name().compareTo(o2.getShort_name()));
                    }
                });
            }

            // With totalVotes "1200" and percent "45.5" the line reads "1200 (45.5%)". Both are
            // shown exactly as passed, with no formatting.
            tv_mess.setText(totalVotes + " (" + percent + "%)");
            rv.setAdapter(new ResultAdapter(partyData, R.layout.rt_party_data, mActivity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.toolbar_two_tv_title);
        rl_back = (RelativeLayout) findViewById(R.id.toolbar_two_rl_back);
        tv_title.setText("Result");
        rl_back.setOnClickListener(this);

        tv_mess = (TextView) findViewById(R.id.act_res_tv_mess);

        rv = (RecyclerView) findViewById(R.id.act_res_rv);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(mLayoutManager);
        // The list scrolls vertically, and its nested scrolling is turned off.
        rv.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar back control is the only click target, and it closes the screen.
            case R.id.toolbar_two_rl_back:
                finish();
                break;
        }
    }
}
