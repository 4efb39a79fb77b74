package com.belrotia.android.fragment;

import android.support.v4.app.Fragment;

// TODO shell, filled in by its job
public class HomeFragment extends Fragment {
}
