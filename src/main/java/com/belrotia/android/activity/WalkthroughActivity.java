/*
 * Shows the logged-out welcome screen and opens LoginActivity or SignUpActivity, depending on the
 * button tapped. Neither branch finishes this activity, so Back from either screen returns here.
 */
package com.belrotia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.belrotia.android.R;

/**
 * The logged-out start: a short welcome with the ways to log in and to sign up.
 */
public class WalkthroughActivity extends AppCompatActivity implements View.OnClickListener
{
    private Activity mActivity;
    private Button bt_login, bt_sign_up;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_walkthrough);
        // Used as the Context for both intents started in onClick.
        mActivity = WalkthroughActivity.this;

        bt_login = (Button) findViewById(R.id.act_walkthrough_bt_login);
        bt_sign_up = (Button) findViewById(R.id.act_walkthrough_bt_sign_up);
        bt_login.setOnClickListener(this);
        bt_sign_up.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Only the two buttons set up in onCreate use this listener; any other id does nothing.
        switch (view.getId())
        {
            case R.id.act_walkthrough_bt_login:
                startActivity(new Intent(mActivity, LoginActivity.class));
                break;
            case R.id.act_walkthrough_bt_sign_up:
                startActivity(new Intent(mActivity, SignUpActivity.class));
                break;
        }
    }
}
