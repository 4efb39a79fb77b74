/*
 * Shows a confirmation screen after an incident report, with one button that returns to
 * HomeActivity.
 */
package com.belrotia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.belrotia.android.R;

public class ThankYouIncidentActivity extends AppCompatActivity implements View.OnClickListener
{
    private Activity mActivity;
    private Button bt_home;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_thk_you_inc);
        mActivity = ThankYouIncidentActivity.this;
        initViews();
    }

    private void initViews()
    {
        bt_home= (Button) findViewById(R.id.act_thk_you_inc_bt_home);
        bt_home.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.act_thk_you_inc_bt_home:
                Intent intent=new Intent(mActivity,HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the current task, so HomeActivity
                // becomes its only screen and Back cannot return to this confirmation.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }
    }

}
