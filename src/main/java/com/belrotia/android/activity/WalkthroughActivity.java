package com.belrotia.android.activity;

import android.support.v7.app.AppCompatActivity;

// TODO shell, filled in by its job
public class WalkthroughActivity extends AppCompatActivity {}
