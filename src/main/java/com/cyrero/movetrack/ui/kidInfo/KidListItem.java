package com.cyrero.movetrack.ui.kidInfo;

import com.cyrero.movetrack.common.MediaUtils;

public class KidListItem {

    /**
     * Fields default to empty text so the adapter can read them without null checks; kidId has no
     * default.
     */
    String name = ""; //kids' name
    String locationText = "";
    String profileUrl = "";
    String kidId;
    String lastUpdateText = "";
    boolean selected=false;

    public KidListItem() {
    }

    public String getKidId() {
        return kidId;
    }

    public String getLastUpdateText() {
        return lastUpdateText;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected (boolean entry) {
        this.selected=entry;
    }



    /**
     * lastUpdateTime is decimal seconds since the epoch, multiplied by 1000 for milliseconds; e.g.
     * "1500000000" gives 1500000000000. Null or "" gives empty text, and other non-numeric text
     * throws NumberFormatException.
     */
    public KidListItem(String name, String locationText, String profileUrl, String kidId,String lastUpdateTime) {

        this.name = name;
        this.locationText = locationText;
        this.profileUrl = profileUrl;
        this.kidId = kidId;
        this.selected=false;
        if (lastUpdateTime != null && !lastUpdateTime.equals(""))
            lastUpdateText = MediaUtils.formatDateTime(Long.parseLong(lastUpdateTime) * 1000);
        else
            lastUpdateText = "";
    }

}
