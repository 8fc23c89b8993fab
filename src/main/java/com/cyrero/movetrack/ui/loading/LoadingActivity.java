/*
 * Records the installed version code through CommonUtil before scheduling the move on, then posts
 * the open to a main-thread handler with a one-second delay.
 */
package com.cyrero.movetrack.ui.loading;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.ui.BaseActivity;
import com.cyrero.movetrack.ui.user.LoginActivity;

/**
 * Launcher splash. It marks the first run as done, then after a second opens LoginActivity, which
 * forwards a logged-in account to the kid list.
 */
public class LoadingActivity extends BaseActivity {
    /**
     * Bound to the main looper of the creating thread, so the runnable runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Kept in a field so onDestroy can remove the very runnable that onCreate posted; finish keeps
     * the splash off the back stack.
     */
    private final Runnable openLogin = () -> {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        CommonUtil.setFirstRun(this, false);
        CommonUtil.setVersionCode(this, CommonUtil.getAppVersionCode(this));
        handler.postDelayed(openLogin, 1000);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early opens nothing.
        handler.removeCallbacks(openLogin);
        super.onDestroy();
    }
}
