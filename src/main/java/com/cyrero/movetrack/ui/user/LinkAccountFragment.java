/*
 * Offers two options and reports the choice as a CodeEvent posted on the app's bus, rather than
 * calling the host activity directly. Whatever listens on that bus receives the chosen value.
 */
package com.cyrero.movetrack.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.KidsWatchApp;
import com.cyrero.movetrack.R;

public class LinkAccountFragment extends Fragment implements View.OnClickListener {
    private ImageView option0Icon;
    private TextView option0Label;

    private ImageView option1Icon;
    private TextView option1Label;

    @Override
    public void onClick(View v) {
        // An option's icon and label share one case, so tapping either posts the same value: 0 for
        // the first option, 1 for the second. Other ids post nothing.
        switch (v.getId()) {
            case R.id.option0_label:
            case R.id.option0_icon:
                KidsWatchApp.getInstance().getBus().post(new CodeEvent(0));
                break;
            case R.id.option1_label:
            case R.id.option1_icon:
                KidsWatchApp.getInstance().getBus().post(new CodeEvent(1));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_link_account, container, false);

        option0Icon = view.findViewById(R.id.option0_icon);
        option0Icon.setOnClickListener(this);
        option0Label = view.findViewById(R.id.option0_label);
        option0Label.setOnClickListener(this);

        option1Icon = view.findViewById(R.id.option1_icon);
        option1Icon.setOnClickListener(this);
        option1Label = view.findViewById(R.id.option1_label);
        option1Label.setOnClickListener(this);

        return view;
    }
}
