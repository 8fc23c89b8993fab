package com.cyrero.movetrack.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.ui.BaseFragment;

/**
 * First recovery step: records phone or email retrieval as the activity's retrieve type and advances.
 */
public class ForgotSelectFragment extends BaseFragment implements View.OnClickListener {
    private ImageView phoneIcon;
    private TextView phoneLabel;

    private ImageView emailIcon;
    private TextView emailLabel;

    @Override
    public void onClick(View v) {
        // Each option's icon and label share a case, so tapping either does the same thing.
        switch (v.getId()) {
            // Phone sets type 2 and email sets type 1. The type is set before showNextStep so
            // the value is in place when the next step is shown.
            case R.id.retrieve_by_phone_text:
            case R.id.retrieve_by_phone_icon:
                ((RetrievePasswordActivity) activity).setRetrieveType(2);
                ((RetrievePasswordActivity) activity).showNextStep();
                break;
            case R.id.retrieve_by_email_text:
            case R.id.retrieve_by_email_icon:
                ((RetrievePasswordActivity) activity).setRetrieveType(1);
                ((RetrievePasswordActivity) activity).showNextStep();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_select, container, false);

        phoneIcon = view.findViewById(R.id.retrieve_by_phone_icon);
        phoneIcon.setOnClickListener(this);
        phoneLabel = view.findViewById(R.id.retrieve_by_phone_text);
        phoneLabel.setOnClickListener(this);

        emailIcon = view.findViewById(R.id.retrieve_by_email_icon);
        emailIcon.setOnClickListener(this);
        emailLabel = view.findViewById(R.id.retrieve_by_email_text);
        emailLabel.setOnClickListener(this);
        return view;
    }
}
