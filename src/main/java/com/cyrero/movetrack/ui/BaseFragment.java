/*
 * Keeps the host for subclasses as an AppCompatActivity. The cast in onAttach throws
 * ClassCastException when a host is any other Context.
 */
package com.cyrero.movetrack.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's fragments. activity is the host, set when the fragment is attached.
 */
public class BaseFragment extends Fragment {
    protected AppCompatActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }
}
