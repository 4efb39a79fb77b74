/*
 * Shows the terms text fetched from the server. It follows the same flow as the sponsor screen:
 * fetch only when online using the stored bearer token, show a loader while waiting, then display
 * the "description" field of the response in a scrollable TextView.
 */
package com.belrotia.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotia.android.R;
import com.belrotia.android.presenter.TermsOfServicePresenter;
import com.belrotia.android.util.AppAlertDialogs;
import com.belrotia.android.util.AppConstants;
import com.belrotia.android.util.AppSession;
import com.belrotia.android.util.InternetDetect;
import com.belrotia.android.view.TermsOfServiceView;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsOfServiceActivity extends AppCompatActivity implements TermsOfServiceView,View.OnClickListener
{
    private Activity mActivity;
    private AppSession appSession;
    private TermsOfServicePresenter mPresenter;
    private Dialog mDialog;
    private TextView tv_title,tv;
    private RelativeLayout rl_back;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_terms);
        mActivity = TermsOfServiceActivity.this;
        appSession = AppSession.getMySession(mActivity);
        mPresenter = new TermsOfServicePresenter(TermsOfServiceActivity.this, mActivity);
        initViews();

        if (InternetDetect.isConnected(mActivity))
        {
            // The token is read from AppSession. This screen is also opened from sign-up, before
            // any login has taken place.
            mPresenter.getTermsOfService(appSession.getKeyBearerToken());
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
        tv_title.setText("Terms of Service");
        tv= (TextView) findViewById(R.id.act_terms_tv);
        // ScrollingMovementMethod lets this TextView scroll long text by itself, without an
        // enclosing ScrollView.
        tv.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    public void showLoader()
    {
        // Skips the dialog on a finishing or destroyed activity. The single dialog is reused
        // across calls.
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
    public void getTermsOfServiceResp(int responseCode, String responseBody)
    {
        Log.e("Response Code", ">>" + responseCode);
        Log.e("Response Body", ">>" + responseBody);

        if (responseCode == AppConstants.SUCCESS)
        {
            try
            {
                JSONObject mObject=new JSONObject(responseBody);
                // Whatever value sits under "description" is shown as its string form. If the key
                // is missing, a JSONException is caught and the text stays as the layout set it.
                tv.setText(mObject.get("description").toString());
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
            // The back control in the toolbar just closes this screen.
            case R.id.toolbar_two_rl_back:
                finish();
                break;
        }
    }
}
