/*
 * Inflates the static first page of the account deletion flow, holding no state; the host
 * activity's next button moves the flow past it.
 */
package com.example.commondataprivacy.deleteAccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.commondataprivacy.R;

public class DeleteAccountFragment1 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account_fragment1,container,false);
        return view;
    }
}
