package com.cyrero.movetrack.ui.kidInfo;

import com.cyrero.movetrack.common.MediaUtils;

public class KidListItem {

    /**
     * Fields default to empty text so the adapter can read them without null checks; kidId has no
     * default.
     */
    String name = ""; //kids' name
    String nickname = "";
    String profileUrl = "";
    String kidId;
    String birthdayText = "";
    boolean selected=false;

    public KidListItem() {
    }

    public String getKidId() {
        return kidId;
    }

    public String getBirthdayText() {
        return birthdayText;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected (boolean entry) {
        this.selected=entry;
    }



    /**
     * birthdayTimes is decimal seconds since the epoch, multiplied by 1000 for milliseconds; e.g.
     * "1500000000" gives 1500000000000. Null or "" gives empty text, and other non-numeric text
     * throws NumberFormatException.
     */
    public KidListItem(String name, String nickname, String profileUrl, String kidId,String birthdayTimes) {

        this.name = name;
        this.nickname = nickname;
        this.profileUrl = profileUrl;
        this.kidId = kidId;
        this.selected=false;
        if (birthdayTimes != null && !birthdayTimes.equals(""))
            birthdayText = MediaUtils.formatDateTime(Long.parseLong(birthdayTimes) * 1000);
        else
            birthdayText = "";
    }

}
