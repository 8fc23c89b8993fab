/*
 * Inflates the static final page of account deletion; the host submits the unregister request on
 * the next tap, and this fragment holds no state.
 */
package com.example.commondataprivacy.deleteAccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.commondataprivacy.R;

public class DeleteAccountFragment5 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account_fragment5,container,false);
        return view;
    }
}
