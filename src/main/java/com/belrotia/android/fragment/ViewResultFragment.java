/*
 * Shows election results for a chosen election type and location as a donut chart, with
 * registered, accredited and valid voter totals. Choosing an entry in the toolbar spinner runs
 * changeUI, which either asks ViewResultsPresenter for results directly or opens FilterActivity
 * and waits for onActivityResult to build the location query. The presenter reports back through
 * showLoader, hideLoader and getResultResponse, and a status code there picks which views are
 * visible. The location fields are shared: filter launches send them out, filter results replace
 * them, and query building reads them. Tapping a slice goes to onValueSelected, which reads the
 * Party that setData attached to it.
 */
package com.belrotia.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.belrotia.android.R;
import com.belrotia.android.activity.FilterActivity;
import com.belrotia.android.activity.HomeActivity;
import com.belrotia.android.activity.PartyResultActivity;
import com.belrotia.android.activity.ResultActivity;
import com.belrotia.android.model.Party;
import com.belrotia.android.model.VoteResult;
import com.belrotia.android.presenter.ViewResultsPresenter;
import com.belrotia.android.util.AppAlertDialogs;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.InternetDetect;
import com.belrotia.android.view.ViewResultView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewResultFragment extends Fragment implements View.OnClickListener, ViewResultView, OnChartValueSelectedListener {
    private Activity mActivity;
    private ProgressBar pb;
    private TextView tv_party_res, tv_add, tv_pu;
    private TextView tv_val_votes, tv_acc_voters, tv_reg_voters, tv_title;
    private RelativeLayout rl_nav, rl_back, rl_filter;
    private PieChart mChart;
    private LinearLayout ll;
    private TextView tv_no_data;
    private AppSession appSession;

    private Dialog mDialog;
    private ViewResultsPresenter mPresenter;

    /**
     * Current location filter at each level; an empty string means that level is not chosen.
     * Filter launches send these out and a filter result replaces them.
     */
    private String puName = "", puId = "";
    private String wardName = "", wardId = "";
    private String lgaName = "", lgaId = "";
    private String stateName = "", stateId = "";
    /**
     * Election type of the data on screen. It picks the presenter call after filtering and the
     * electionType sent to FilterActivity.
     */
    private int resultType = AppConstants.PRESIDENTIAL;
    /**
     * True when the fragment was created with arguments. While set, the first presidential
     * selection loads governorship results for the passed state instead; tapping the title clears
     * it.
     */
    private boolean priority = false;
    private Spinner spn;
    /**
     * Order must match the spinner positions that onItemSelected maps: 0 is presidential and 1 is
     * governorship.
     */
    private String[] strings={"Presidential Election", "Governorship Election"};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        appSession = AppSession.getMySession(mActivity);
        mPresenter = new ViewResultsPresenter(this, mActivity);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            stateId = bundle.getString("stateId", null);
            stateName = bundle.getString("stateName", null);
            priority = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.frag_view_result, container, false);

        rl_back = view.findViewById(R.id.toolba_four_rl_back);
        rl_nav = view.findViewById(R.id.toolba_four_rl_nav);
        rl_filter = view.findViewById(R.id.toolba_four_rl_filter);
        tv_title = view.findViewById(R.id.toolba_four_tv_title);
        spn = view.findViewById(R.id.toolba_four_spn);

        rl_nav.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        rl_filter.setOnClickListener(this);
        tv_title.setOnClickListener(this);


        // Starts on the presidential label to match the spinner's default position 0.
        tv_title.setText(strings[0]);
        pb = view.findViewById(R.id.frag_view_result_pb);
        ll = view.findViewById(R.id.frag_view_result_ll);
        tv_no_data = view.findViewById(R.id.frag_view_result_tv_no_data);
        tv_add = view.findViewById(R.id.frag_view_result_tv_add);
        tv_pu = view.findViewById(R.id.frag_view_result_tv_pu);
        tv_party_res = view.findViewById(R.id.frag_view_result_tv_party_res);
        tv_party_res.setOnClickListener(this);
        mChart = view.findViewById(R.id.frag_view_result_chart);

        tv_reg_voters = view.findViewById(R.id.frag_view_result_tv_reg_voters);
        tv_acc_voters = view.findViewById(R.id.frag_view_result_tv_acc_voters);
        tv_val_votes = view.findViewById(R.id.frag_view_result_tv_val_votes);

        // Chart styling is applied once here, before any data exists; setData later supplies only
        // the entries and their colors.
        settingChartProperty();

        // Location and polling unit labels stay hidden until a filter result or a priority state
        // fills them.
        tv_pu.setVisibility(View.GONE);
        tv_add.setVisibility(View.GONE);

        spn.setAdapter(new ArrayAdapter(mActivity, R.layout.lay_elec_spn, strings));
        // Every selection goes through changeUI, including the spinner's initial selection once it
        // is laid out, so this listener triggers the first load.
        spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.e("onItemSelected", "YES");
                tv_title.setText(strings[position]);
                if (position == 0) {
                    changeUI(AppConstants.PRESIDENTIAL);
                } else if (position == 1) {
                    changeUI(AppConstants.GOVERNORSHIP);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The role decides the toolbar: app users get a back button and super agents a navigation
        // toggle. Any other role keeps the layout's default visibility.
        if (appSession.getKeyRole() == AppConstants.ROLE_APP_USER) {
            rl_nav.setVisibility(View.GONE);
            rl_back.setVisibility(View.VISIBLE);
        } else if (appSession.getKeyRole() == AppConstants.ROLE_SUPER_AGENT) {
            rl_nav.setVisibility(View.VISIBLE);
            rl_back.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Builds a donut chart: a 58 percent hole inside a 61 percent translucent circle leaves a thin
     * ring around the center text. The extra side offsets leave room for the value labels that
     * setData draws outside the slices. Entry labels are off, so party names appear only in the
     * legend, and slice taps reach onValueSelected through this fragment.
     */
    private void settingChartProperty() {
        mChart.setDrawEntryLabels(false);
        mChart.getDescription().setEnabled(false);
        mChart.setExtraOffsets(20.f, 10.f, 20.f, 10.f);

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setCenterText("Result Collated");
        mChart.setCenterTextSize(16f);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        mChart.setDrawCenterText(true);

        mChart.setRotationAngle(0);

        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        mChart.setEntryLabelColor(Color.WHITE);
        mChart.setEntryLabelTextSize(12f);

        mChart.setOnChartValueSelectedListener(this);

        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setWordWrapEnabled(true);
        l.setDrawInside(false);
        l.setTextSize(14f);
        l.setTextColor(Color.GRAY);
        l.setXEntrySpace(10f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
    }

    /**
     * Builds one slice per party, using the party's percent string as the value and its short name
     * as the label. The Party object is stored on the entry so onValueSelected can read it back.
     * Colors are filled in the same index order, so slice i gets party i's color. A percent that
     * Float.parseFloat cannot read, or a color_hash that Color.parseColor cannot read, throws out
     * of this method.
     */
    private void setData(VoteResult result, float mult) {
        final ArrayList<PieEntry> entries = new ArrayList<>();
        final int colorArr[] = new int[result.getPartyList().size()];

        for (int i = 0; i < result.getPartyList().size(); i++) {
            final Party party = (Party) result.getPartyList().get(i);
            final PieEntry pieEntry = new PieEntry(Float.parseFloat(party.getPercent()), party.getShort_name());
            pieEntry.setData(party);
            entries.add(pieEntry);
            colorArr[i] = Color.parseColor(party.getColor_hash());
        }

        // An empty label keeps the legend to the per-entry party names, with no extra data set
        // title.
        final PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);
        dataSet.setColors(colorArr);
        // Values sit outside the slices on two-part lines, starting at 80 percent of the slice
        // radius, which is why settingChartProperty reserves side offsets.
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);

        final PieData data = new PieData(dataSet);
        // The values are already percentages from the server, so the formatter only displays them
        // with a percent sign; the chart does not rescale them.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(Color.BLACK);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        // Redraw so the new slices and the cleared highlight both show at once.
        mChart.invalidate();
    }

    /**
     * With PRESIDENTIAL and priority set, the type is switched to governorship and the state
     * passed in the arguments is fetched straight away, without opening the filter. Without
     * priority, every location field is cleared and national presidential results are requested
     * with an empty query. GOVERNORSHIP clears the location and opens a mandatory filter; its
     * results are loaded later in onActivityResult.
     */
    private void changeUI(int type) {
        resultType = type;
        if (type == AppConstants.PRESIDENTIAL) {
            if (priority) {
                // Overrides the field that was just set, so later filter results are fetched as
                // governorship even though the spinner still shows position 0.
                resultType = AppConstants.GOVERNORSHIP;

                tv_title.setText("Governorship Election");
                tv_add.setText(stateName);
                tv_add.setVisibility(View.VISIBLE);
                if (InternetDetect.isConnected(mActivity)) {
                    final Map<String, String> arr = new HashMap<>();
                    // An empty state id sends no state key, so the request is not narrowed to any
                    // state.
                    if (!stateId.equals("")) {
                        arr.put("state", stateId);
                    }
                    mPresenter.getResultsGovernor(appSession.getKeyBearerToken(), arr);
                } else {
                    AppAlertDialogs.showInternetDialog(mActivity);
                }
            } else {
                tv_title.setText("Presidential Election");
                tv_pu.setVisibility(View.GONE);
                tv_add.setVisibility(View.GONE);
                // Clearing here keeps the filter screen and location labels from carrying over a
                // place chosen for the other election type.
                puName = "";
                puId = "";
                wardName = "";
                wardId = "";
                lgaName = "";
                lgaId = "";
                stateName = "";
                stateId = "";
                if (InternetDetect.isConnected(mActivity)) {
                    final Map<String, String> arr = new HashMap<>();
                    mPresenter.getResultsPresidential(appSession.getKeyBearerToken(), arr);
                } else {
                    AppAlertDialogs.showInternetDialog(mActivity);
                }
            }
        } else if (type == AppConstants.GOVERNORSHIP) {
            tv_title.setText("Governorship Election");
            // Cleared before being put into the intent, so the governorship filter always opens
            // with nothing preselected.
            puName = "";
            puId = "";
            wardName = "";
            wardId = "";
            lgaName = "";
            lgaId = "";
            stateName = "";
            stateId = "";
            final Intent intent = new Intent(mActivity, FilterActivity.class);
            intent.putExtra("electionType", type);
            intent.putExtra("isMandatory", true);
            intent.putExtra("isRequired", false);
            intent.putExtra("stateId", stateId);
            intent.putExtra("stateName", stateName);
            intent.putExtra("lgaId", lgaId);
            intent.putExtra("lgaName", lgaName);
            intent.putExtra("wardId", wardId);
            intent.putExtra("wardName", wardName);
            intent.putExtra("puId", puId);
            intent.putExtra("puName", puName);
            // This request code is the one onActivityResult handles.
            startActivityForResult(intent, AppConstants.FILTER_REQUEST_CODE);
            // Called right after starting the activity so the slide animation applies to this
            // launch.
            mActivity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolba_four_rl_nav:
                ((HomeActivity) getActivity()).showHideNav();
                break;
            case R.id.toolba_four_tv_title:
                // Clearing priority first makes the next spinner pick follow the user's choice
                // instead of redirecting to the argument state.
                priority = false;
                spn.performClick();
                break;
            case R.id.toolba_four_rl_back:
                ((HomeActivity) getActivity()).onBackPressed();
                break;
            case R.id.toolba_four_rl_filter:
                final Intent intent = new Intent(mActivity, FilterActivity.class);
                // Only governorship marks the filter as mandatory. The current selection is sent
                // so the filter opens with it prefilled.
                if (resultType == AppConstants.GOVERNORSHIP) {
                    intent.putExtra("isMandatory", true);
                }
                intent.putExtra("electionType", resultType);
                intent.putExtra("isRequired", false);
                intent.putExtra("stateId", stateId);
                intent.putExtra("stateName", stateName);
                intent.putExtra("lgaId", lgaId);
                intent.putExtra("lgaName", lgaName);
                intent.putExtra("wardId", wardId);
                intent.putExtra("wardName", wardName);
                intent.putExtra("puId", puId);
                intent.putExtra("puName", puName);
                startActivityForResult(intent, AppConstants.FILTER_REQUEST_CODE);
                mActivity.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                break;
            case R.id.frag_view_result_tv_party_res:
                // Passes the current election type so the party result screen matches the chart.
                startActivity(new Intent(mActivity, PartyResultActivity.class).putExtra("resultType", this.resultType));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", ">>>" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            pb.setVisibility(View.GONE);
            if (requestCode == AppConstants.FILTER_REQUEST_CODE) {
                stateId = data.getStringExtra("stateId");
                stateName = data.getStringExtra("stateName");
                lgaId = data.getStringExtra("lgaId");
                lgaName = data.getStringExtra("lgaName");
                wardId = data.getStringExtra("wardId");
                wardName = data.getStringExtra("wardName");
                puId = data.getStringExtra("puId");
                puName = data.getStringExtra("puName");

                // Joins the chosen levels with commas and skips any level whose id is empty. For
                // example, a state and an LGA with no ward give "StateName, LgaName".
                final StringBuilder builder = new StringBuilder();
                if (!stateId.equals("")) {
                    builder.append(stateName);
                }
                if (!lgaId.equals("")) {
                    builder.append(", " + lgaName);
                }
                if (!wardId.equals("")) {
                    builder.append(", " + wardName);
                }
                final String location = builder.toString();
                if (!location.equals("")) {
                    tv_add.setText(location);
                    tv_add.setVisibility(View.VISIBLE);
                } else {
                    tv_add.setVisibility(View.GONE);
                }
                if (!puName.equals("")) {
                    tv_pu.setText("PU : " + puName);
                    tv_pu.setVisibility(View.VISIBLE);
                } else {
                    tv_pu.setVisibility(View.GONE);
                }
                // Only the most specific chosen level is sent: poll beats ward, ward beats lga,
                // lga beats state. For example, with an LGA and a ward chosen the query holds only
                // the ward id.
                if (InternetDetect.isConnected(mActivity)) {
                    final Map<String, String> arr = new HashMap<>();
                    if (!puId.equals("")) {
                        arr.put("poll", puId);
                    } else if (!wardId.equals("")) {
                        arr.put("ward", wardId);
                    } else if (!lgaId.equals("")) {
                        arr.put("lga", lgaId);
                    } else if (!stateId.equals("")) {
                        arr.put("state", stateId);
                    }
                    if (resultType == AppConstants.PRESIDENTIAL) {
                        mPresenter.getResultsPresidential(appSession.getKeyBearerToken(), arr);
                    } else if (resultType == AppConstants.GOVERNORSHIP) {
                        mPresenter.getResultsGovernor(appSession.getKeyBearerToken(), arr);
                    }
                } else {
                    AppAlertDialogs.showInternetDialog(mActivity);
                }

            }

        } else {
            if (resultType == AppConstants.PRESIDENTIAL) {

            } else if (resultType == AppConstants.GOVERNORSHIP) {
                if (stateId.equals("")) {
                    pb.setVisibility(View.GONE);
                    // Moving the spinner from position 1 to 0 fires onItemSelected, which goes
                    // back to presidential results through changeUI.
                    spn.setSelection(0);
                }
            }
        }
    }

    @Override
    public void showLoader() {
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        if (mDialog == null) {
            mDialog = AppAlertDialogs.showDialog(mActivity, false);
            mDialog.show();
        } else if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Override
    public void hideLoader() {
        if (mActivity.isDestroyed() || mActivity.isFinishing()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void getResultResponse(int statusCode, String response) {
        Log.e("Response Code", ">>" + statusCode);
        Log.e("Response Body", ">>" + response);
        if (statusCode == AppConstants.SUCCESS) {
            try {
                final JSONObject jsonObject = new JSONObject(response);
                final JSONArray jsonArray = jsonObject.getJSONArray("partyData");
                final VoteResult result = new VoteResult();
                List<Party> partyList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject object = jsonArray.getJSONObject(i);
                    final Party party = new Party();
                    // vote is read as a long and stored as text. partiesData is kept as a JSON
                    // string only when it is non-empty, so null tells onValueSelected that the
                    // party has no breakdown.
                    party.setShort_name(object.get("short_name").toString());
                    party.setFull_name(object.get("full_name").toString());
                    party.setColor_hash(object.get("color_hash").toString());
                    party.setVotes(String.valueOf(object.getLong("vote")));
                    party.setPercent(object.get("percent").toString());
                    if (object.has("partiesData")) {
                        JSONArray partyArr = object.getJSONArray("partiesData");
                        if (partyArr.length() > 0) {
                            party.setPartiesData(partyArr.toString());
                        }

                    }
                    // Drops parties whose percent is exactly the text "0", so they get no empty
                    // slice; a value written as "0.00" does not match and is kept.
                    if (!party.getPercent().equals("0")) {
                        partyList.add(party);
                    }
                }
                result.setPartyList(partyList);
                result.setTotalVotes(jsonObject.getLong("totalVotes"));
                result.setAccredited(jsonObject.getLong("accredited"));
                result.setValidVoters(jsonObject.getLong("validVoters"));
                result.setVoteSubmitedPercent(jsonObject.get("voteSubmitedPercent").toString());
                setData(result, 0);
                // Replaces the placeholder center text; for example, a voteSubmitedPercent of "75"
                // shows "75% Result Collated".
                mChart.setCenterText(result.getVoteSubmitedPercent() + "% Result Collated");
                try {
                    // If AppConstants.format throws, each count falls back to its plain digits
                    // instead of leaving the field unset.
                    tv_val_votes.setText(AppConstants.format(result.getValidVoters()));
                } catch (Exception e) {
                    tv_val_votes.setText(String.valueOf(result.getValidVoters()));
                }
                try {
                    tv_acc_voters.setText(AppConstants.format(result.getAccredited()));
                } catch (Exception e) {
                    tv_acc_voters.setText(String.valueOf(result.getAccredited()));
                }
                try {
                    tv_reg_voters.setText(AppConstants.format(result.getTotalVotes()));
                } catch (Exception e) {
                    tv_reg_voters.setText(String.valueOf(result.getTotalVotes()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("JSONException", e.getMessage());
            }
            pb.setVisibility(View.GONE);
            ll.setVisibility(View.VISIBLE);
            tv_no_data.setVisibility(View.GONE);
        } else if (statusCode == AppConstants.SUCCESS_NO_CONTENT) {
            pb.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        } else if (statusCode == AppConstants.SHOW_LOADER) {
            pb.setVisibility(View.VISIBLE);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.GONE);
        } else if (statusCode == AppConstants.UNAUTHORIZED) {
            pb.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        } else if (statusCode == AppConstants.OUTDATED_VERSION) {
            pb.setVisibility(View.GONE);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        } else if (statusCode == AppConstants.SERVER_ERROR) {
            pb.setVisibility(View.GONE);
            AppAlertDialogs.showServerErrorDialog(mActivity);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        } else {
            pb.setVisibility(View.GONE);
            AppAlertDialogs.showTimeOutDialog(mActivity);
            ll.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        final Party party = (Party) e.getData();
        if (party.getPartiesData() != null) {
            try {
                Intent intent = new Intent(mActivity, ResultActivity.class);
                intent.putExtra("partiesData", party.getPartiesData());
                intent.putExtra("totalVotes", String.valueOf(party.getVotes()));
                intent.putExtra("percent", AppConstants.df2.format(Double.parseDouble(party.getPercent())));
                startActivity(intent);
            } catch (Exception el) {
                Intent intent = new Intent(mActivity, ResultActivity.class);
                intent.putExtra("partiesData", party.getPartiesData());
                intent.putExtra("totalVotes", String.valueOf(party.getVotes()));
                intent.putExtra("percent", String.valueOf(party.getPercent()));
                startActivity(intent);
            }

        } else {
            Toast.makeText(mActivity, "Total votes on " + party.getFull_name() + " = " + party.getVotes(), Toast.LENGTH_LONG).show();
        }
        // Redraws so the tapped slice shows its selection shift.
        mChart.invalidate();
    }

    @Override
    public void onNothingSelected() {
    }
}
