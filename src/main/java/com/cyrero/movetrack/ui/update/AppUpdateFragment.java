/*
 * Checks an app-store web page for a newer version of this app and offers to open the store
 * listing. checkForUpdate fetches the page with OkHttp and pulls a version string out of the HTML
 * with two regular expressions. It then posts message 0 with that version, or message 1, to
 * resultHandler. The handler compares the version with the installed versionName and either shows
 * the update dialog or reports the latest version. updateState is shared by all of these; it keeps
 * one check running at a time and lets onPause stop a late result from opening the dialog.
 */
package com.cyrero.movetrack.ui.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.movetrack.R;
import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.ui.BaseFragment;
import com.cyrero.movetrack.ui.dialog.InfoDialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AppUpdateFragment extends BaseFragment {

    private TextView checkButton;
    private TextView currentVersionText;
    private TextView statusText;

    private static String VERSION_KEY = "version";

    /**
     * Set when a check starts and cleared in onPause, so becoming visible again after a pause
     * starts a new check.
     */
    private boolean checkStarted;

    /**
     * Message 0 carries a Bundle with the store version. Message 1 means the request failed or no
     * version was found, and it is reported with the same already-latest text.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) { // versions are compared number by number

                Bundle bundle = (Bundle) msg.obj;
                String updateNewVersion = bundle.get(VERSION_KEY) != null ? bundle.get(VERSION_KEY).toString() : "";
                String currentVersion = getVersionName();

                // Only a strictly newer store version leads toward the dialog; an equal or older
                // version ends in state 0.
                if (compareVersions(currentVersion, updateNewVersion) < 0) {

                    // If onPause reset the state while the request ran, the result is dropped and
                    // no dialog appears.
                    if (updateState != 1) {
                        return;
                    }
                    updateState = 2;
                    // The dialog opens only while the view is on screen. Otherwise state 2 waits
                    // for showUpdateDialog, which UpdateActivity calls when the app tab is chosen.
                    if (getView() != null && getView().isShown()) {
                        showUpdateDialog();
                    }
                } else {
                    if (isAdded()) {
                        statusText.setText(R.string.already_latest_version);
                        CommonUtil.showShortToast(getContext(), getString(R.string.already_latest_version));
                    }
                    updateState = 0;
                }
            } else if (msg.what == 1) {
                if (isAdded()) {
                    statusText.setText(R.string.already_latest_version);
                    CommonUtil.showShortToast(getContext(), getString(R.string.already_latest_version));
                }
                updateState = 3;
            }
        }
    };

    /**
     * 0 is idle, 1 a request running, 2 a newer version found with the dialog pending, and 3 a
     * last check that failed or found nothing.
     */
    private int updateState = 0;

    private void openMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_update, container, false);

        checkButton = rootView.findViewById(R.id.check_button);

        checkButton.setOnClickListener(view -> checkForUpdate());

        currentVersionText = rootView.findViewById(R.id.current_version_text);

        String currentVersion = getContext().getString(R.string.current_version) + getVersionName();

        currentVersionText.setText(currentVersion);

        statusText = rootView.findViewById(R.id.app_update_status);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        checkStarted = false;
        if (updateState == 1) {
            updateState = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !checkStarted) {
            checkForUpdate();
        }
    }

    /**
     * Returns at once while a request is running, so repeated taps or visibility changes start no
     * second request.
     */
    private void checkForUpdate() {
        if (updateState == 1) {
            return;
        }
        updateState = 1;

        checkStarted = true;

        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(60, TimeUnit.SECONDS);
        client.setReadTimeout(60, TimeUnit.SECONDS);
        // hl=en asks for the English page, so the "Current Version" text in the pattern can match.
        // The store page's address is a setting whose default is the string resource.
        String storePage = activity.getSharedPreferences("com.cyrero.movetrack", Context.MODE_PRIVATE).getString("STORE_PAGE", getString(R.string.store_page));
        final Request request = new Request.Builder()
                .url(storePage + "?id=" + activity.getPackageName() + "&hl=en")
                .header("Content-Type", "text/xml; charset=utf-8")
                .header("User-Agent", "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                resultHandler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read before the status check. Any non-200 code, or HTML where either
                // pattern fails, ends in message 1.
                String content = response.body().string();

                Bundle data = new Bundle();

                if (response.code() == 200) {
                    String rules = "<div[^>]*?>Current Version</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>";
                    // matchPattern keeps only group 1 of each first match, so the second pattern
                    // searches just the text the first one captured.
                    String versionBlock = matchPattern(rules, content);
                    if (!TextUtils.isEmpty(versionBlock)) {
                        String version = matchPattern("htlgb\">([^<]*)</s", versionBlock);
                        if (!TextUtils.isEmpty(version)) {
                            data.putString(VERSION_KEY, version);
                            Message msg = resultHandler.obtainMessage(0, data);
                            resultHandler.sendMessage(msg);
                            return;
                        }
                    }
                }
                resultHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Returns the installed versionName, or an empty string when it is missing or the lookup
     * throws; compareVersions treats an empty string as 0.
     */
    private String getVersionName() {
        String version = "";
        try {
            PackageManager manager = getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
            version = info.versionName;

            if (version == null || version.length() <= 0) {
                return "";
            }
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * Compares dotted versions number by number, so "1.10" is newer than "1.9"; a missing part
     * counts as 0 and non-digits are ignored.
     */
    static int compareVersions(String a, String b) {
        // Parts are aligned from the left and compared as longs. For example, "2.0.1" against
        // "2.0" compares 2 with 2 and 0 with 0, then 1 with a missing 0, so the result is 1. A
        // part such as "2b" reads as 2.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // The leading "0" makes a part with no digits, such as "rc" or an empty one, parse to
            // 0 instead of throwing.
            long p = i < x.length ? Long.parseLong("0" + x[i].replaceAll("\\D", "")) : 0;
            long q = i < y.length ? Long.parseLong("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    /**
     * Returns group 1 of the first match of rule in html, or null if nothing matches or the
     * pattern is invalid.
     */
    private String matchPattern(String rule, String html) {
        try {
            Pattern pattern = Pattern.compile(rule);
            if (pattern == null) {
                return null;
            }
            Matcher matcher = pattern.matcher(html);
            if (matcher != null && matcher.find()) {
                return matcher.group(1);
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Acts only in state 2, so the dialog is offered once per update found. Either choice returns
     * the state to 0, and choice 0 also opens the store listing through a market: intent.
     */
    public void showUpdateDialog() {
        if (updateState != 2) {
            return;
        }

        InfoDialog.getInstance(getContext()).showConfirm(getString(R.string.update_title), getString(R.string.update_body), which -> {
            if (which == 0) {
                updateState = 0;
                openMarket();
            } else {
                updateState = 0;
            }
        });
    }
}
