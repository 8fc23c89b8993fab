/*
 * Settles a sleep-switch push for SleepModeFragment. On success it records the requested state; on
 * failure it reverts the switch and the config's sleep flag.
 */
package com.cyrero.movetrack.ui.settings;

import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.ui.map.WatchConfigManager;

/**
 * Handles the result of the sleep switch push.
 */
class SleepSwitchCallback implements DataRefreshable {
    final SleepModeFragment fragment;
    final boolean enabled;

    SleepSwitchCallback(SleepModeFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public boolean onFailure() {
        fragment.dismissLoading();
        // sleepEnabled still holds the old state here, so this switch change does not trigger
        // another push.
        fragment.sleepSwitch.setChecked(!enabled);
        WatchConfigManager.getInstance().getConfig().setSleep(!enabled);
        return false;
    }

    @Override
    public void onSuccess() {
        fragment.sleepEnabled = enabled;
        fragment.dismissLoading();
    }
}
