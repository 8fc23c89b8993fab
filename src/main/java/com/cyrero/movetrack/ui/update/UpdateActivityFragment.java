/*
 * Shows the current kid's watch firmware version and runs the version check and upgrade flow from
 * a single progress button. checkUpgradeStatus asks WatchUpdateManager for version info and then
 * prompts, starts an upgrade through startUpgrade, or begins polling. pollUpgradeStatus reads the
 * upgrade percentage every 5 seconds on a shared Handler until it reaches 100. recheckVersion then
 * polls version info until no new version is reported. The int state field decides what
 * updateState draws and what onProgressClick does on a tap. onPause removes pending posts, and a
 * privacy screen result comes back through onActivityResult into handlePrivacyResult.
 */
package com.cyrero.movetrack.ui.update;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movetrack.ActivityTracker;
import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.dataservice.DataRefreshable;
import com.cyrero.movetrack.dataservice.KidDataManager;
import com.cyrero.movetrack.httpservice.responseBody.GetUpgradeStatusResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetVersionResponse;
import com.cyrero.movetrack.ui.dialog.InfoDialog;
import com.cyrero.movetrack.view.TextProgressbar;
import com.example.commondataprivacy.dataPrivacy.DataPrivacyActivity;

public class UpdateActivityFragment extends Fragment {

    private ImageView avatarImage;
    private TextView versionText;
    private TextView descText;
    private ImageView autoCheckToggle;
    private TextView autoCheckLabel;
    private TextProgressbar progressBar;

    /**
     * Last upgrade percentage read by pollUpgradeStatus; a negative server value is stored as its
     * absolute value, and updateState shows it in the version and bar texts.
     */
    private int progress = 0;
    /**
     * Set from outside through setUpgradeRequested; the next successful check that finds a new
     * version starts the upgrade without the confirm dialog and clears it.
     */
    private boolean upgradeRequested = false;
    /**
     * Read once when the fragment is constructed, for the kid current at that time; the two click
     * listeners keep this field and the stored setting in step.
     */
    private boolean autoCheckEnabled = WatchUpdateManager.isAutoCheckEnabled(KidDataManager.getInstance().getCurrentKidId());
    /**
     * Set by handlePrivacyResult on allow or cancel so the following onResume does not start
     * another check; onResume clears it only while autoCheckEnabled is true.
     */
    private boolean resumeSkipped;

    /**
     * Holds one of the DIALOG_STATE_* values and is written only in updateState, which returns
     * before writing while the fragment is not added.
     */
    private int state = DIALOG_STATE_ACTIVE;
    private static final int DIALOG_STATE_ACTIVE = 0;
    private static final int DIALOG_STATE_CHECKING = 1;
    private static final int DIALOG_STATE_UPGRADING = 2;
    private static final int DIALOG_STATE_UPGRADED = 3;
    private static final int DIALOG_STATE_CONNECT_FAILED = 4;
    private static final int DIALOG_STATE_UPGRADE_FAILED = 5;
    private static final int DIALOG_STATE_UPGRADE_FORCEFAILED = 6;

    /**
     * The three result codes and the request code are handed to DataPrivacyActivity and compared
     * again in onActivityResult and handlePrivacyResult.
     */
    private static final int RESULT_CODE_OR_ALLOW = 101;
    private static final int RESULT_CODE_OR_DENY = 102;
    private static final int RESULT_CODE_OR_CANCEL = 103;
    private static final int DATA_PRIVACY_REQUEST_CODE_OR = 104;

    /**
     * One Handler is shared by the poll and recheck loops; each Runnable is created once and
     * reused so removeCallbacks can find the posted instance.
     */
    private Handler handler = new Handler();
    private Runnable pollRunnable;
    private Runnable recheckRunnable;

    /**
     * Set when a version request starts and cleared only in onPause, so setUserVisibleHint starts
     * at most one check between pauses.
     */
    private boolean checking;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the privacy screen started in startUpgrade are handled here.
        if (requestCode == DATA_PRIVACY_REQUEST_CODE_OR) {
            handlePrivacyResult(resultCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_update, container, false);

        avatarImage = view.findViewById(R.id.update_info_avatar);
        // The launcher icon is both the placeholder and the fallback when the profile image fails
        // to load.
        CommonUtil.loadImage(getContext(),CommonUtil.getProfileImageUri(KidDataManager.getInstance().getCurrentKid()))
                .asBitmap()
                .placeholder(R.mipmap.ic_launcher_watch)
                .error(R.mipmap.ic_launcher_watch)
                .into(avatarImage);

        versionText = view.findViewById(R.id.update_info_title);
        descText = view.findViewById(R.id.update_info_text);

        autoCheckToggle = view.findViewById(R.id.auto_check_for_updates_toggle);
        setAutoCheckIcon(autoCheckEnabled);
        // The toggle image and its label flip the same flag and write the setting for whichever
        // kid is current at click time.
        autoCheckToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoCheckEnabled = !autoCheckEnabled;
                WatchUpdateManager.setAutoCheckEnabled(autoCheckEnabled, KidDataManager.getInstance().getCurrentKidId());
                setAutoCheckIcon(autoCheckEnabled);
            }
        });
        autoCheckLabel = view.findViewById(R.id.auto_check_for_updates_text);
        autoCheckLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoCheckEnabled = !autoCheckEnabled;
                WatchUpdateManager.setAutoCheckEnabled(autoCheckEnabled, KidDataManager.getInstance().getCurrentKidId());
                setAutoCheckIcon(autoCheckEnabled);
            }
        });

        progressBar = view.findViewById(R.id.update_progressbar);
        progressBar.setTextSize(getContext().getResources().getDimension(R.dimen.update_progress_text));
        progressBar.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text));
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onProgressClick();
            }
        });

        // Starting in ACTIVE makes the bar read as a check button before any request has run.
        updateState(DIALOG_STATE_ACTIVE);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing pending posts stops both 5-second loops; they restart only through a new check
        // or upgrade.
        cancelPoll();
        cancelVersionRecheck();
        checking = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When not logged in, the toggle, label and button are hidden, and checkUpgradeStatus
        // returns early anyway.
        if (CommonUtil.ensureLoggedIn(getContext())) {
            autoCheckToggle.setVisibility(View.VISIBLE);
            autoCheckLabel.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
        else {
            autoCheckToggle.setVisibility(View.GONE);
            autoCheckLabel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        // A resume only checks when auto-check is on, the tab is visible and the privacy screen
        // did not just return; for example, after ALLOW the upgrade is already started by
        // handlePrivacyResult, so this resume skips the check and clears the flag.
        if (autoCheckEnabled) {
            if (!resumeSkipped && getUserVisibleHint()) {
                checkUpgradeStatus();
            }
            resumeSkipped = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible in a pager starts a check unless one was started since the last pause.
        if (isVisibleToUser && !checking) {
            checkUpgradeStatus();
        }
    }

    /**
     * Posts recheckVersion after 5000 ms; recheckVersion calls this again while a new version is
     * still reported, so it repeats until the server shows none.
     */
    private void scheduleVersionRecheck() {
        if(handler == null) {
            handler = new Handler();
        }
        if (recheckRunnable == null) {
            recheckRunnable = new Runnable(){
                @Override
                public void run(){
                    recheckVersion();
                }
            };
        }
        handler.postDelayed(recheckRunnable, 5000);
    }

    private void cancelVersionRecheck() {
        if (handler != null && recheckRunnable != null) {
            handler.removeCallbacks(recheckRunnable);
        }
    }

    private void cancelPoll() {
        if (handler != null && pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
        }
    }

    private void setAutoCheckIcon(boolean enabled) {
        if (enabled) {
            autoCheckToggle.setImageResource(R.mipmap.ic_updates_checkbox_on);
        }
        else {
            autoCheckToggle.setImageResource(R.mipmap.ic_updates_checkbox_off);
        }
    }

    /**
     * Posts a rescheduling poll after 5000 ms; pollUpgradeStatus reposts it for each in-progress
     * percentage, forming the progress loop.
     */
    private void schedulePoll() {
        if(handler == null) {
            handler = new Handler();
        }
        if (pollRunnable == null) {
            pollRunnable = new Runnable(){
                @Override
                public void run(){
                    pollUpgradeStatus(true);
                }
            };
        }
        handler.postDelayed(pollRunnable, 5000);
    }

    /**
     * Gets version info and chooses what to do next from new_version and status; it also marks the
     * fragment as checking for setUserVisibleHint.
     */
    private void checkUpgradeStatus() {
        if (state == DIALOG_STATE_CHECKING) {
            return; // already in process of checking version
        }
        if (!CommonUtil.ensureLoggedIn(getContext())) {
            return;
        }
        // While an upgrade runs, only the percentage is fetched and the version request is
        // skipped.
        if (state == DIALOG_STATE_UPGRADING) {
            pollUpgradeStatus(true);
            return;
        }

        updateState(DIALOG_STATE_CHECKING);
        checking = true;
        WatchUpdateManager.getInstance().requestVersionInfo(UpdateActivityFragment.class.getSimpleName(), new DataRefreshable() {
            @Override
            public void onSuccess() {
                // The response can arrive after the fragment is detached, when getString and views
                // can no longer be used.
                if (!isAdded()) {
                    return;
                }
                GetVersionResponse response = WatchUpdateManager.getInstance().getVersionResponse();
                if (response.current_version != null) {
                    String verTitle = getString(R.string.update_tittle) + response.current_version.sw;
                    versionText.setText(verTitle);
                    descText.setText(response.current_version.desc);
                }

                // An empty status means no upgrade is running, so the upgrade goes through the
                // privacy screen (checkAgreementChanged true); with a status present it is sent
                // directly.
                if (response.new_version != null) {
                    if (upgradeRequested) {
                        if(response.status == null || response.status.isEmpty()) {
                            startUpgrade(false, true);
                        } else {
                            startUpgrade(false, false);
                        }
                        upgradeRequested = false;
                    }

                    else {
                        // Without an outside request, the confirm dialog appears only when no
                        // upgrade is running; selection 0 starts the upgrade through the privacy
                        // screen.
                        if(response.status == null || response.status.isEmpty()) {
                            InfoDialog.getInstance(getContext()).showConfirm(getString(R.string.update_found_caption), getString(R.string.Ok), new InfoDialog.InfoCallback() {
                                @Override
                                public void onResult(int selection) {
                                    if (selection == 0) {
                                        startUpgrade(false, true);
                                    }
                                }
                            });
                        }
                    }
                }
                else {
                    CommonUtil.showShortToast(getContext(), getString(R.string.error_is_latest_version));
                }

                // Status is a percentage string: "40" sets UPGRADING and polls with rescheduling,
                // while "-40" polls once without rescheduling and shows the forced-failure state.
                if (response.status != null && !response.status.isEmpty()) {
                    if (Integer.parseInt(response.status)>=0){
                        updateState(DIALOG_STATE_UPGRADING);
                        pollUpgradeStatus(true);
                    } else {
                        pollUpgradeStatus(false);
                        updateState(DIALOG_STATE_UPGRADE_FORCEFAILED);
                    }

                }
                else {
                    updateState(DIALOG_STATE_ACTIVE);
                }
            }

            @Override
            public boolean onFailure() {
                // CONNECT_FAILED keeps the check label, so a tap retries the check through
                // onProgressClick.
                updateState(DIALOG_STATE_CONNECT_FAILED);
                return false;
            }
        });
    }

    /**
     * Records the new state and rewrites the bar and texts for it; the bar's numeric fill during
     * upgrading is set by pollUpgradeStatus, not here.
     */
    private void updateState(int state) {
        if (!isAdded()) {
            return;
        }

        this.state = state;

        switch (this.state) {
            // Active, checking and connect-failed all show the same full bar with the check label.
            case DIALOG_STATE_ACTIVE:
            case DIALOG_STATE_CHECKING:
            case DIALOG_STATE_CONNECT_FAILED:
                progressBar.setProgress(100);
                progressBar.setText(getContext().getString(R.string.upgrade_check));
                break;
            case DIALOG_STATE_UPGRADING:
                // With progress 40 the text is the update_updating string followed by "40%", shown
                // on both the bar and the title.
                String verStatus = getContext().getResources().getString(R.string.update_updating) + progress + "%";
                progressBar.setText(verStatus);
                versionText.setText(verStatus);
                descText.setText("");
                break;
            case DIALOG_STATE_UPGRADED:
                progressBar.setProgress(100);
                progressBar.setText(getContext().getString(R.string.upgrade_updated));
                // The bar stays dimmed after completion until recheckVersion restores full alpha
                // once no new version is reported.
                progressBar.setAlpha(0.3f);
                versionText.setText(getString(R.string.update_completed));
                descText.setText(getString(R.string.upgrade_updated_desc));
                break;
            case DIALOG_STATE_UPGRADE_FAILED:
            case DIALOG_STATE_UPGRADE_FORCEFAILED:
                // A zero percentage leaves the title unchanged instead of showing "0%".
                if(progress!=0){
                    String percentage = getContext().getResources().getString(R.string.update_updating) + progress + "%";
                    versionText.setText(percentage);
                }
                progressBar.setText(getString(R.string.upgrade_update));
                descText.setText(getString(R.string.update_failed_desc));
                break;
            default:
                break;
        }

    }

    public void setUpgradeRequested(boolean requested) {
        this.upgradeRequested = requested;
    }

    /**
     * When checkAgreementChanged is true, only the privacy screen is opened and the upgrade waits
     * for handlePrivacyResult. force true sends the stop request instead of a normal upgrade.
     */
    private void startUpgrade(final boolean force, boolean checkAgreementChanged) {
        if (checkAgreementChanged) {
            DataPrivacyActivity.start(this,
                    DATA_PRIVACY_REQUEST_CODE_OR,
                    RESULT_CODE_OR_ALLOW,
                    RESULT_CODE_OR_DENY,
                    RESULT_CODE_OR_CANCEL);
            return;
        }
        // UPGRADING is set before the request so the button already shows the updating text while
        // it runs.
        updateState(DIALOG_STATE_UPGRADING);

        WatchUpdateManager.getInstance().upgradeWatch(force, UpdateActivityFragment.class.getSimpleName(), new DataRefreshable() {
            @Override
            public void onSuccess() {
                // A successful forced request ends in FORCEFAILED, whose tap handler offers a new
                // non-forced upgrade; no polling follows.
                if (force) {
                    updateState(DIALOG_STATE_UPGRADE_FORCEFAILED);
                    return;
                }
                pollUpgradeStatus(true);
            }

            @Override
            public boolean onFailure() {
                updateState(DIALOG_STATE_UPGRADE_FAILED);
                return false;
            }
        });
    }

    /**
     * Runs after the percentage reaches 100 and repeats every 5 seconds while the server still
     * lists a new version. It then shows the installed version, returns to ACTIVE and shows the
     * latest-version toast.
     */
    private void recheckVersion() {
        WatchUpdateManager.getInstance().requestVersionInfo(UpdateActivityFragment.class.getSimpleName(), new DataRefreshable() {
            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                GetVersionResponse response = WatchUpdateManager.getInstance().getVersionResponse();
                if (response.new_version != null) {
                    scheduleVersionRecheck();
                }
                else {
                    if (response.current_version != null) {
                        String verTitle = getString(R.string.update_tittle) + response.current_version.sw;
                        versionText.setText(verTitle);
                        descText.setText(response.current_version.desc);
                        updateState(DIALOG_STATE_ACTIVE);
                        // Undoes the 0.3 alpha set by the UPGRADED state.
                        progressBar.setAlpha(1.0f);
                    }
                    CommonUtil.showShortToast(getContext(), getString(R.string.error_is_latest_version));
                    cancelVersionRecheck();
                }
            }

            @Override
            public boolean onFailure() {
                return false;
            }
        });
    }

    /**
     * Fetches the percentage once; schedule decides whether an in-progress value posts the next
     * poll.
     */
    private void pollUpgradeStatus(final boolean schedule) {

        WatchUpdateManager.getInstance().requestUpgradeStatus(UpdateActivityFragment.class.getSimpleName(), new DataRefreshable() {
            @Override
            public void onSuccess() {
                GetUpgradeStatusResponse response = WatchUpdateManager.getInstance().getUpgradeStatusResponse();
                if (response.status != null && !response.status.isEmpty()) {
                    progress = Integer.parseInt(response.status);
                    // At 100 the state becomes UPGRADED, the poll loop stops, and the version
                    // recheck loop starts.
                    if (progress == 100) {
                        updateState(DIALOG_STATE_UPGRADED);
                        handler.removeCallbacks(pollRunnable);
                        recheckVersion();
                    }
                    else if(progress >=0 && (state == DIALOG_STATE_CHECKING || state == DIALOG_STATE_UPGRADING)) {
                        progressBar.setProgress(progress);
                        updateState(DIALOG_STATE_UPGRADING);
                        if (schedule && handler != null) {
                            schedulePoll();
                        }
                    } else if(progress<0){
                        // For example, "-35" stores 35, so the failure state shows the
                        // update_updating string followed by "35%" in the title.
                        progress = -progress;
                        updateState(DIALOG_STATE_UPGRADE_FORCEFAILED);
                    }
                }
                else {
                    // No status means no upgrade is running, so the progress resets and the button
                    // returns to a plain check.
                    progress = 0;
                    updateState(DIALOG_STATE_ACTIVE);
                }
            }

            @Override
            public boolean onFailure() {
                return false;
            }
        });
    }

    /**
     * ALLOW starts the upgrade without asking for the privacy screen again, DENY finishes every
     * activity through ActivityTracker, and CANCEL only suppresses the next resume check; other
     * codes are ignored.
     */
    private void handlePrivacyResult(final int result) {
        if (result == RESULT_CODE_OR_ALLOW) {
            resumeSkipped = true;
            startUpgrade(false, false);
        } else if (result == RESULT_CODE_OR_DENY) {
            ActivityTracker.getInstance().finishAllActivities();
        } else if (result == RESULT_CODE_OR_CANCEL) {
            resumeSkipped = true;
            return;
        }
    }

    private void onProgressClick() {
        if (!CommonUtil.ensureLoggedIn(getContext())) {
            return;
        }

        // Tapping in ACTIVE or CONNECT_FAILED checks again, in UPGRADING sends a forced stop
        // request, and in either failed state starts a normal upgrade; in CHECKING or UPGRADED a
        // tap does nothing.
        switch (state) {
            case DIALOG_STATE_ACTIVE:
            case DIALOG_STATE_CONNECT_FAILED:
                checkUpgradeStatus();
                break;
            case DIALOG_STATE_UPGRADE_FAILED:
                startUpgrade(false, false);
                break;
            case DIALOG_STATE_UPGRADING:
                startUpgrade(true, false);
                break;
            case DIALOG_STATE_UPGRADE_FORCEFAILED:
                startUpgrade(false, false);
                break;
            default:
        }
    }
}
