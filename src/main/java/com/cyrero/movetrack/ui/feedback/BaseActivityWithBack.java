/*
 * The up arrow runs onBackPressed, so overriding back changes both; true marks the event handled.
 */
package com.cyrero.movetrack.ui.feedback;

import com.cyrero.movetrack.ui.BaseActivity;

/**
 * A screen whose toolbar up arrow goes back.
 */
public class BaseActivityWithBack extends BaseActivity {
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
