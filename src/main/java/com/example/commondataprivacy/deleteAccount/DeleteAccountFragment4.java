/*
 * Inflates the static confirmation page shown at step 4 of account deletion; the host's next
 * button advances past it and it holds no state.
 */
package com.example.commondataprivacy.deleteAccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.commondataprivacy.R;

public class DeleteAccountFragment4 extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account_fragment4,container,false);
        return view;
    }
}
