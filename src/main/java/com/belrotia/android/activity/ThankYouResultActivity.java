/*
 * Shows a confirmation screen after a result submission. If it was started with an "sms" extra, it
 * immediately opens the device's messaging app with that text addressed to AppConstants.SMS. The
 * home button resets the task to HomeActivity.
 */
package com.belrotia.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.belrotia.android.R;
import com.belrotia.android.util.AppConstants;

public class ThankYouResultActivity extends AppCompatActivity implements View.OnClickListener
{
    private Activity mActivity;
    private Button bt_home;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_thk_you_res);
        mActivity = ThankYouResultActivity.this;
        initViews();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            // The composer opens only when the starting Intent carries an "sms" extra. Without
            // extras, the screen just shows the confirmation.
            if (bundle.containsKey("sms"))
            {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // The MIME type is what lets the system pick a messaging app. "address" and
                // "sms_body" prefill the recipient and the text.
                sendIntent.setType("vnd.android-dir/mms-sms");
                sendIntent.putExtra("address", AppConstants.SMS);
                // The extra is converted with toString, so a value of any type is sent as its
                // text.
                sendIntent.putExtra("sms_body", bundle.get("sms").toString());
                try
                {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex)
                {
                    Toast.makeText(mActivity, "No SMS app found", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void initViews()
    {
        bt_home = (Button) findViewById(R.id.act_thk_you_res_bt_home);
        bt_home.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.act_thk_you_res_bt_home:
                Intent intent = new Intent(mActivity, HomeActivity.class);
                // The task is cleared, so HomeActivity becomes the only screen and Back cannot
                // reach this one or the messaging app launched from it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }
}
