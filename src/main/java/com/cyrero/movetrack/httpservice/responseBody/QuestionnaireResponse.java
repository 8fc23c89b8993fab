/*
 * Reply pointing to a survey by id and URL, with a remind flag. It is Serializable and has
 * setters, so a copy can be changed locally and passed on.
 */
package com.cyrero.movetrack.httpservice.responseBody;

import android.text.TextUtils;

import java.io.Serializable;

public class QuestionnaireResponse extends BaseResponse implements Serializable {
    public String survey_url, survey_id;
    /**
     * Starts as true, so a reply that never sets it still asks to remind.
     */
    public boolean remind = true;

    public String getSurvey_id() {
        return survey_id;
    }

    public String getSurvey_url() {
        return survey_url;
    }

    public boolean isRemind() {
        return remind;
    }

    /**
     * Both the URL and the id must be non-null and non-empty; if either one is missing, the survey
     * counts as unusable.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(survey_url) && !TextUtils.isEmpty(survey_id);
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public void setSurvey_id(String survey_id) {
        this.survey_id = survey_id;
    }

    public void setSurvey_url(String survey_url) {
        this.survey_url = survey_url;
    }
}
