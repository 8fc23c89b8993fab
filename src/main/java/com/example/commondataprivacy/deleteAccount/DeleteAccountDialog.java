/*
 * Builds and shows a dialog that back and outside taps cannot close. The positive button's
 * listener is replaced after show, so a press sends the unregister request instead of closing the
 * dialog. Only a reply with code 0 dismisses it.
 */
package com.example.commondataprivacy.deleteAccount;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.example.commondataprivacy.R;
import com.example.commondataprivacy.network.ApiClient;
import com.example.commondataprivacy.network.CommonResponse;
import com.example.commondataprivacy.network.ResponseCallback;
import com.example.commondataprivacy.network.UnregisterRequest;

import retrofit2.Response;

/**
 * Shown at login when the account is pending deletion; it shows itself when built. Continue
 * withdraws the deletion with an unregister call of action "cancel" and then calls onContinue;
 * cancel calls cancel. The dialog stays up while the withdrawal fails.
 */
public class DeleteAccountDialog {

    public interface Callback {
        void onContinue();

        void cancel();
    }

    private AlertDialog dialog;

    public DeleteAccountDialog(final Context context, final String url, final int clientId, final String accessToken, final String userId, final UnregisterRequest request, final Callback callback) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.delete_account_pending)
                .setCancelable(false)
                .setPositiveButton(R.string.delete_account_continue, null)
                .setNegativeButton(R.string.delete_account_quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.cancel();
                    }
                })
                .create();
        // getButton returns null until the dialog is shown, so show must come first.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is written into the caller's request object before it is sent.
                request.setAction("cancel");
                ApiClient.unregisterUser(url, clientId, accessToken, userId, request, new ResponseCallback<CommonResponse>() {
                    @Override
                    public void handleResponse(Response<CommonResponse> response) {
                        // A null body and a non-zero code are both treated as a failed withdrawal.
                        if (response.body() != null && response.body().getCode() == 0) {
                            dismissDialog();
                            callback.onContinue();
                        } else {
                            handleError(null);
                        }
                    }

                    @Override
                    public void handleError(Throwable t) {
                        // Only a toast appears; the dialog stays open, so the button can be
                        // pressed again.
                        Toast.makeText(context, R.string.delete_account_net_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Does nothing when the dialog is not showing, so it may be called more than once.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
