/*
 * Shows the sponsor list in a three-column grid. On creation, if online, it asks SponsorPresenter
 * for sponsors using the stored bearer token. If offline, it shows the internet dialog and makes
 * no request. The presenter drives the loader through showLoader and hideLoader, then hands the
 * raw body to getSponsorsResponse. That method turns each array element into a Sponsors object
 * with Gson and sets a new SponsorAdapter on the grid.
 */
package com.belrotia.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrotia.android.R;
import com.belrotia.android.adapter.SponsorAdapter;
import com.belrotia.android.model.Sponsors;
import com.belrotia.android.presenter.SponsorPresenter;
import com.belrotia.android.util.AppAlertDialogs;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.InternetDetect;
import com.belrotia.android.view.SponsorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SponsorActivity extends AppCompatActivity implements SponsorView,View.OnClickListener
{
    private Activity mActivity;
    private AppSession appSession;
    private SponsorPresenter mPresenter;
    private RecyclerView rv;
    private Dialog mDialog;
    private TextView tv_title;
    private RelativeLayout rl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_info);
        mActivity = SponsorActivity.this;
        appSession = AppSession.getMySession(mActivity);
        mPresenter = new SponsorPresenter(SponsorActivity.this, mActivity);
        initViews();

        if (InternetDetect.isConnected(mActivity))
        {
            // The sponsors are fetched only once, at creation. There is no retry after the offline
            // dialog.
            mPresenter.getSponsors(appSession.getKeyBearerToken());
        } else
        {
            AppAlertDialogs.showInternetDialog(mActivity);
        }
    }

    private void initViews()
    {
        tv_title = (TextView) findViewById(R.id.toolbar_two_tv_title);
        rl_back = (RelativeLayout) findViewById(R.id.toolbar_two_rl_back);

        rl_back.setOnClickListener(this);
        tv_title.setText("Sponsors");

        rv = (RecyclerView) findViewById(R.id.act_info_rv);
        // Uses a vertical grid with three columns, so seven sponsors fill rows of 3, 3 and 1.
        GridLayoutManager llm = new GridLayoutManager(mActivity,3,GridLayoutManager.VERTICAL,false);
        rv.setLayoutManager(llm);
    }

    @Override
    public void showLoader()
    {
        // Skips the dialog while the activity is going away. The dialog is created once and
        // reused, as in the other screens.
        if (mActivity.isDestroyed() || mActivity.isFinishing())
        {
            return;
        }
        if (mDialog == null)
        {
            mDialog = AppAlertDialogs.showDialog(mActivity, false);
            mDialog.show();
        } else if (!mDialog.isShowing())
        {
            mDialog.show();
        }
    }

    @Override
    public void hideLoader()
    {
        if (mActivity.isDestroyed() || mActivity.isFinishing())
        {
            return;
        }
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
    }

    @Override
    public void getSponsorsResponse(int responseCode, String responseBody)
    {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        if (responseCode==AppConstants.SUCCESS)
        {
            try
            {
                JSONArray jsonArray=new JSONArray(responseBody);
                // An empty array leaves the grid without an adapter, so the screen stays blank
                // with no message.
                if (jsonArray.length()>0)
                {
                    Gson gson=new Gson();
                    List<Sponsors> list=new ArrayList<Sponsors>();
                    for (int i=0;i<jsonArray.length();i++)
                    {
                        // Each element goes through toString and then Gson, so field mapping
                        // follows the Sponsors class. If the body is not an array, the
                        // JSONException below leaves the grid empty.
                        Sponsors sponsors=gson.fromJson(jsonArray.getJSONObject(i).toString(),Sponsors.class);
                        list.add(sponsors);
                    }
                    SponsorAdapter adapter=new SponsorAdapter(list,R.layout.rt_sponsor,mActivity);
                    rv.setAdapter(adapter);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }else if (responseCode==AppConstants.UNAUTHORIZED)
        {
            // nothing is shown for this code
        }else if (responseCode==AppConstants.OUTDATED_VERSION)
        {
            // nothing is shown for this code
        }else if (responseCode==AppConstants.SERVER_ERROR)
        {
            AppAlertDialogs.showServerErrorDialog(mActivity);
        }else
        {
            AppAlertDialogs.showTimeOutDialog(mActivity);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.toolbar_two_rl_back:
                finish();
                break;
        }
    }
}
