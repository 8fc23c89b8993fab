/*
 * Shows a reminder from the launching intent as a dialog-styled screen with a title, formatted
 * text and one confirm button. onCreate inflates the layout, and loadReminder reads the reminder;
 * if the intent or the extra is missing, the activity finishes before any view is looked up.
 * Otherwise initViews finds the views and bindViews fills them, so bindViews needs both steps done
 * first.
 */
package com.cyrero.movetrack.ui.reminder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import com.cyrero.movetrack.R;
import android.view.Window;
import android.widget.TextView;

import com.cyrero.movetrack.common.j.AppLog;
import com.cyrero.movetrack.common.utils.ToastUtils;
import com.cyrero.movetrack.httpservice.responseBody.AppReminderResponse;

public class ReminderDialogActivity extends Activity {

    private AppReminderResponse reminder;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;

    private void loadReminder(){
        Intent intent = getIntent();
        if(intent == null) {
            finish();
            return;
        }
        // The extra key is the class's simple name. A caller must store the reminder under exactly
        // this string, or the screen closes at once.
        reminder = (AppReminderResponse) intent.getSerializableExtra("ReminderDialogActivity");
        if(reminder == null) {
            finish();
            return;
        }
        AppLog.log("ReminderDialogActivity", reminder.toString());
    }

    private void initViews(){
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        confirmButton = findViewById(R.id.confirm);
    }

    private void bindViews(){
        titleView.setText(getTitleResId(reminder.type));
        contentView.setText(reminder.getFormatReminder());
        confirmButton.setOnClickListener(v-> {
            if(reminder.isForceUpdate()){
                //open google play
                openAppStore();
            } else {
                // A forced update never reaches this branch, so the dialog stays open after the
                // store page is launched.
                finish();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, because window features cannot be requested once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reminder_dialog);

        loadReminder();
        // finish() only schedules closing, so this return is what stops initViews and bindViews
        // from using a null reminder.
        if (reminder == null) {
            return;
        }

        initViews();

        bindViews();
    }

    public void openAppStore (){
        AppLog.log("CheckReminderAndUpdateU", "toAppStore");
        try{
            // Builds a market: URI for this package. If no app can handle it, startActivity
            // throws; the catch logs the error and shows a toast.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch(Exception e){
            AppLog.log("CheckReminderAndUpdateU", "toAppStore error :"+e.getMessage());
            ToastUtils.showToast(this,"no app store");
        }

    }

    @StringRes
    private int getTitleResId(int type) {
        // Type 1 gets the forced-update title, type 2 the notice title, and any other value the
        // generic title.
        switch (type){
            case 1:
                return R.string.reminder_title_force_update;
            case 2:
                return R.string.reminder_title_notice;
            default:
                return R.string.reminder_title;
        }
    }


}
