/*
 * Fetches, shows and submits a survey. fetchSurvey is gated to a SIM country of DE or a true
 * CommonUtil.isDeCheckEnabled. It runs its request through AsyncExecutor, parses the reply with
 * fastjson into the shared static surveyResponse, and runs the caller's task when that response is
 * valid. showSurveyDialog uses the same response: cancel opens its survey_url, confirm just
 * closes, and any dismissal sends the whole response back with a PUT. The dialog and setRemind do
 * nothing until a fetch has produced a valid response.
 */
package com.cyrero.movetrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.j.AppLog;
import com.cyrero.movetrack.common.utils.AsyncExecutor;
import com.cyrero.movetrack.httpservice.ApiClient;
import com.cyrero.movetrack.httpservice.responseBody.QuestionnaireResponse;
import com.cyrero.movetrack.ui.dialog.CheckboxDialog;
import com.alibaba.fastjson.JSON;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class QuestionnaireManager {

    public static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    private QuestionnaireManager() {

    }

    private static volatile QuestionnaireManager instance;

    /**
     * Null until a fetch parses a body; replaced on every fetch, including by an invalid result,
     * and read by the dialog, setRemind and submit.
     */
    public static QuestionnaireResponse surveyResponse;

    private String getAuthHeader() {
        // The Authorization value is ApiClient's token header followed by a fixed key segment; the
        // survey and submit requests both use it.
        String auth = ApiClient.getTokenHeader() + ";key=YOUR_API_KEY;";
        AppLog.log("QuestionnaireManager", "getAuth: header built");
        return auth;
    }

    public static QuestionnaireManager getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (QuestionnaireManager.class) {
                if (instance == null) {
                    instance = new QuestionnaireManager();
                }
            }
        }
        return instance;
    }

    private Request buildSubmitRequest() {
        // The body is built when the task runs, so it serializes the current response, including
        // any remind flag set before the dialog closed.
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, JSON.toJSONString(surveyResponse));
        String url = ApiClient.getBaseUrl() + "/v1.0/nps/user/option";
        AppLog.log("QuestionnaireManager", "getQuestionnaireRequest: url = " + url);
        return new Request.Builder()
                .url(url)
                .addHeader("Authorization", getAuthHeader())
                .put(body)
                .build();
    }

    private Request buildSurveyRequest() {
        String url = ApiClient.getBaseUrl() + "/v1.0/nps/user/survey?pid=1";
        AppLog.log("QuestionnaireManager", "getQuestionnaireRequest: url = " + url);
        return new Request.Builder()
                .url(url)
                .addHeader("Authorization", getAuthHeader())
                .get()
                .build();
    }

    private boolean hasSurveyResponse() {
        return surveyResponse != null && surveyResponse.isValid();
    }

    public void submitAnswers() {
        AsyncExecutor.getInstance().execute(() -> {
            try {
                // The response is closed straight away and its status ignored; a failure is only
                // logged.
                ApiClient.getHttpClient().newCall(buildSubmitRequest()).execute().close();
            } catch (Exception ex) {
                AppLog.log("QuestionnaireManager", "opt msg = " + ex.getMessage());
            }
        });
    }

    public void fetchSurvey(final Activity activity, Runnable questionnaire_task) {
        if (!isSurveyAllowed(activity))
            return;
        final String TAG = "QuestionnaireManager";
        AppLog.log(TAG, "start get questionnaire form server");
        AsyncExecutor.getInstance().execute(() -> {
            try {
                // A blocking call; it is made inside the AsyncExecutor task, and
                // questionnaire_task then runs on that same executor, not on the caller's thread.
                Response response = ApiClient.getHttpClient().newCall(buildSurveyRequest()).execute();
                if (response.body() != null) {
                    String responseStr = response.body().string();
                    AppLog.log(TAG, responseStr);
                    // The parsed result replaces the shared response even when it is invalid, so a
                    // failed fetch also disables a dialog left from an earlier one.
                    surveyResponse = JSON.parseObject(responseStr, QuestionnaireResponse.class);
                    if (surveyResponse != null && surveyResponse.isValid()) {
                        questionnaire_task.run();
                    }
                }
            } catch (Exception ex) {
                AppLog.log(TAG, "get questionnaire error :" + ex.getMessage());
            }
        });
    }

    private void openSurveyUrl(Activity activity) {
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setData(Uri.parse(surveyResponse.survey_url));
        activity.startActivity(it);
    }

    private boolean isSurveyAllowed(Activity activity) {
        if (CommonUtil.isDeCheckEnabled(activity))
            return true;
        else {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String code = tm.getSimCountryIso();
            // Compared without regard to case, so a SIM ISO of "de" passes.
            return "DE".equalsIgnoreCase(code);
        }
    }

    public void showSurveyDialog(Activity activity) {
        if (!hasSurveyResponse())
            return;
        CheckboxDialog dialog = new CheckboxDialog(activity);
        dialog.setOnClickListener(new CheckboxDialog.CheckDialogCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                // Both buttons dismiss the dialog, and the dismiss listener then submits the
                // answers, so opening the link also sends them.
                openSurveyUrl(activity);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(d -> submitAnswers());
        dialog.show();
    }

    public void setRemind(boolean remind) {
        if (surveyResponse != null && surveyResponse.isValid()) {
            // Stores the inverse of the argument: setRemind(true) sets false on the response. It
            // is ignored without a valid response.
            surveyResponse.setRemind(!remind);
        }
    }
}
