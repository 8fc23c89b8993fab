/*
 * Mutable pair of a number and a text parameter with getters and setters; unlike the replies, it
 * does not extend BaseResponse.
 */
package com.cyrero.movetrack.httpservice.responseBody;

public class FeedbackBean {
    private int number;
    private String param;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
