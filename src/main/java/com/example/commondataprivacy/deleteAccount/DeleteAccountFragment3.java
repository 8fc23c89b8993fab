/*
 * Takes the emailed verification code for step 3 and offers a resend button locked behind a
 * 60-second countdown. The host activity must implement OnResendListener, which onAttach casts it
 * to. A resend asks the host to repeat its request, and the host then restarts the countdown
 * through startResendTimer. An is_recount argument starts the countdown as soon as the view is
 * built.
 */
package com.example.commondataprivacy.deleteAccount;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.commondataprivacy.R;

public class DeleteAccountFragment3 extends Fragment {

    private EditText codeEdit;
    private TextView resendButton;
    private OnResendListener resendListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            // Throws ClassCastException if the host activity does not implement OnResendListener.
            resendListener = (OnResendListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account_fragment3,container,false);
        bindViews(view);
        return view;
    }


    /**
     * Counts down 60 seconds in 1-second ticks and keeps the button disabled and grey until
     * onFinish enables it. Each label shows whole seconds by integer division, so 59400 ms left
     * reads "(59s)".
     */
    private CountDownTimer resendTimer = new CountDownTimer(60 * 1000L, 1000L) {

        public void onFinish() {
            resendButton.setEnabled(true);
            resendButton.setBackgroundResource(R.color.white);
            resendButton.setText(getString(R.string.delete_resend));
        }

        public void onTick(long millisUntilFinished) {
            resendButton.setEnabled(false);
            resendButton.setBackgroundResource(R.color.account_grey);
            resendButton.setText(String.format(getResources().getString(R.string.delete_resend) + "(%ss)", String
                    .valueOf(millisUntilFinished / 1000)));
        }
    };

    private void bindViews(View view) {
        codeEdit = view.findViewById(R.id.delete_account_verification_code_edit);
        resendButton = view.findViewById(R.id.delete_account_verification_code_tv);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps reach the host only while the button is enabled, which is outside the
                // countdown.
                resendListener.onResend();
            }
        });
        Bundle bundle = getArguments();
        if(bundle!=null&&bundle.getBoolean("is_recount")) {
            resendTimer.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops ticks from touching resendButton after its view is gone.
        resendTimer.cancel();
    }

    public String getVerificationCode() {
        return codeEdit.getText().toString();
    }

    public void startResendTimer() {
        resendTimer.start();
    }

    interface OnResendListener {
        void onResend();
    }

}
