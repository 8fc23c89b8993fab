/*
 * Keeps one watch's settings in memory: the reporting period, live tracking, a sleep window, a
 * list of mute schedules, feature flags and a few string settings. The sleep window is a list
 * holding the start at index 0 and the end at index 1. Each mute schedule is a three-element list
 * holding the status, start and end. Index-based getters return -1 when the slot does not exist,
 * and the mute setters append a zeroed schedule when the index equals the current size. The
 * constructor stores list references as passed, so ensureMuteTimeArray and ensureSleepTimeArray
 * must run before the list accessors if a null list was supplied. Feature checks look for exact
 * string matches in the features list.
 */
package com.cyrero.movetrack.httpservice.requestBody.WatchConfigInfo;

import android.support.annotation.NonNull;

import com.cyrero.movetrack.common.utils.Logger;

import java.util.ArrayList;

public class WatchConfig {
    private static final String TAG = "WatchConfig";
    public static final String DEFAULT_RING = "1";
    public static final String DEFAULT_EMERGENCY = "";
    public static final String DEFAULT_LANG = "en";
    public static final int DEFAULT_TIMEZONE = 0;
    public static final int UNSET_TIMEZONE = -12;
    public static final int MAX_MUTE_TIME_COUNT = 4;

    private int period = 0;
    private boolean livetracking_on;
    private long livetracking_start_time;
    private int livetracking_duration;
    private boolean sleep = false;
    /**
     * Index 0 holds the sleep start and index 1 the end; the setters fill index 0 before index 1.
     */
    private ArrayList<Long> sleep_time = new ArrayList<>();
    private boolean mute = false;
    /**
     * Each inner list is [status, start, end]; getNewMuteItem makes new entries with all three set
     * to 0.
     */
    private ArrayList<ArrayList<Long>> mute_time = new ArrayList<>();
    private boolean vibrate = false;
    private String watch_number = "";
    private String emergency_number = "";
    private String ring = "";
    private String loc_mode;
    private int timezone = 0;
    private ArrayList<String> languages = new ArrayList<>();
    private ArrayList<String> features = new ArrayList<>();
    private boolean roaming;
    private boolean hour24;
    private String lang;
    private boolean mblValid;
    private boolean dst;
    private boolean low_power;

    /**
     * The lists are kept as the caller's own objects, not copied. The other settings are reset to
     * defaults: ring "1", language "en", timezone 0, 24-hour clock on, and DST, low power and the
     * valid flag off.
     */
    public WatchConfig(int period, String loc_mode, boolean sleep, ArrayList<Long> sleep_time, boolean mute, ArrayList<ArrayList<Long>> mute_time, boolean vibrate) {
        this.period = period;
        this.loc_mode = loc_mode;
        this.sleep = sleep;
        this.sleep_time = sleep_time;
        this.mute = mute;
        this.mute_time = mute_time;
        this.vibrate = vibrate;
        watch_number = "";
        emergency_number = "";
        ring = DEFAULT_RING;
        timezone = DEFAULT_TIMEZONE;
        hour24 = true;
        lang = DEFAULT_LANG;
        mblValid = false;
        dst = false;
        low_power = false;
    }

    /**
     * Trims the value and returns null for null or blank input, logging why. Each setter that uses
     * it then keeps its old value. For example, "  en " becomes "en", while "   " is rejected.
     */
    private String checkString(String para) {
        if (para == null) {
            Logger.log(TAG, "the parameter is null");
            return null;
        }

        String result = para.trim();
        if (result.length() == 0) {
            Logger.log(TAG, "the parameter is invalid '" + result + "'");
            return null;
        }

        return result;
    }

    /**
     * Three zero slots are added so that set(0), set(1) and set(2) on a new schedule never go out
     * of range.
     */
    private ArrayList<Long> getNewMuteItem() {
        ArrayList<Long> newItem = new ArrayList<>(3);
        newItem.add(new Long(0));
        newItem.add(new Long(0));
        newItem.add(new Long(0));
        return newItem;
    }

    /**
     * A null features list counts as having no features. Otherwise the name must equal an entry
     * exactly, case included.
     */
    private boolean isCustomized(@NonNull String name) {
        if (features == null) {
            return false;
        }
        for (String item : features) {
            if (name.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removing an entry shifts later schedules down by one, so every index after itemIndex now
     * points to a different schedule.
     */
    public boolean deleteMuteTime(int itemIndex) {
        if (itemIndex >= mute_time.size() || itemIndex < 0) {
            return false;
        }

        mute_time.remove(itemIndex);

        return true;
    }

    public boolean getDst() {
        return dst;
    }

    /**
     * This is the inverse of isEECustomized, except that a null features list also grants
     * permission.
     */
    public boolean getEditEmergencyPermission() {
        if (features == null) {
            return true;
        }
        for (String item : features) {
            if ("custom-ee".equals(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when "custom-emergency-limit" is present, and false when features is null.
     */
    public boolean getEmergencyLimit3Digital() {
        if (features == null) {
            return false;
        }
        for (String item : features) {
            if ("custom-emergency-limit".equals(item)) {
                return true;
            }
        }
        return false;
    }

    public String getEmergencyNumber() {
        return emergency_number;
    }

    public ArrayList<String> getFeatures() {
        return features;
    }

    public boolean getHour24() {
        return hour24;
    }

    public String getLanguage() {
        return lang;
    }

    public ArrayList<String> getLanguages() {
        return languages;
    }

    public int getLivetracking_duration() {
        return livetracking_duration;
    }

    public long getLivetracking_start_time() {
        return livetracking_start_time;
    }

    public String getLoc_mode() {
        return loc_mode;
    }

    public boolean getLowPower() {
        return low_power;
    }

    /**
     * Reads slot 2 of the schedule. A return of -1 means no schedule exists at that index, not a
     * stored end time.
     */
    public Long getMuteEndTime(int itemIndex) {
        if (itemIndex >= mute_time.size() || itemIndex < 0) {
            return new Long(-1);
        }

        return mute_time.get(itemIndex).get(2);
    }

    public Long getMuteStartTime(int itemIndex) {
        if (itemIndex >= mute_time.size() || itemIndex < 0) {
            return new Long(-1);
        }

        return mute_time.get(itemIndex).get(1);
    }

    public boolean getMuteStatus() {
        return mute;
    }

    public int getMuteTimeArraySize() {
        return mute_time.size();
    }

    public Long getMuteTimeStatus(int itemIndex) {
        if (itemIndex >= mute_time.size() || itemIndex < 0) {
            return new Long(-1);
        }
        return mute_time.get(itemIndex).get(0);
    }

    public int getPeriod() {
        return period;
    }

    public String getRing() {
        return ring;
    }

    public boolean getRoaming() {
        return roaming;
    }

    /**
     * It checks the same "custom-ee" flag as getEditEmergencyPermission but differs on null: no
     * features list gives false here and true there. It also logs every feature it examines.
     */
    public boolean getShowSummerTimePermission() {
        if (features == null) {
            return false;
        }
        for (String item : features) {
            Logger.log(TAG, "feature " + item +",  it equals to " + ("custom-ee".equals(item)));
            if ("custom-ee".equals(item)) {
                return false;
            }
        }
        return true;
    }

    public boolean getSleep() {
        return sleep;
    }

    /**
     * An end time exists only once the list holds two entries; with zero or one entry the result
     * is -1.
     */
    public Long getSleepEndTime() {
        if (sleep_time.size() < 2) {
            return new Long(-1);
        }
        return sleep_time.get(1);
    }

    public Long getSleepStartTime() {
        if (sleep_time.isEmpty()) {
            return new Long(-1);
        }
        return sleep_time.get(0);
    }

    public int getTimezone() {
        return timezone;
    }

    public boolean getVibrate() {
        return vibrate;
    }

    public String getWatchNumber() {
        return watch_number;
    }

    public boolean isAutoSleepAndSleepCustomized() {
        return isCustomized("generation_2");
    }

    public boolean isDanmarkCustomized() {
        return isCustomized("custom-dk");
    }

    public boolean isDtCustomized() {
        return isCustomized("custom-dt");
    }

    public boolean isDutchCustomized() {
        return isCustomized("custom-nl");
    }

    public boolean isEECustomized() {
        return isCustomized("custom-ee");
    }

    public boolean isGreekCustomized() {
        return isCustomized("custom-el");
    }

    public boolean isLATAMCustomized() {
        return isCustomized("custom-lat");
    }

    public boolean isLiveTrackCustomized() {
        return isCustomized("live_tracking");
    }

    public boolean isLivetracking_on() {
        return livetracking_on;
    }

    /**
     * Replaces a null mute_time with an empty list so the mute accessors can index it.
     */
    public void ensureMuteTimeArray() {
        if (mute_time == null) {
            mute_time = new ArrayList<>();
        }
    }

    public boolean isOrangeCustomized() {
        return isCustomized("custom-orange");
    }

    public boolean isPhPLDTCustomized() {
        return isCustomized("custom-ph-pldt");
    }

    public boolean isRussianCustomized() {
        return isCustomized("custom-rus");
    }

    /**
     * Same null guard as ensureMuteTimeArray, but for the sleep window, which the sleep getters
     * and setters index directly.
     */
    public void ensureSleepTimeArray() {
        if (sleep_time == null) {
            sleep_time = new ArrayList<>();
        }
    }

    public boolean isTIMCustomized() {
        return isCustomized("custom-it-tim");
    }

    /**
     * Returns the flag set by setValid; the constructor starts it as false.
     */
    public boolean isValid() {
        return mblValid;
    }

    public boolean isWindCustomized() {
        return isCustomized("custom-it-wind");
    }

    public void setDst(boolean dst) {
        this.dst = dst;
    }

    /**
     * Unlike setWatchNumber, this stores the value untrimmed and accepts null or blank.
     */
    public void setEmergencyNumber(String emergency_number) {
        this.emergency_number = emergency_number;
    }

    public void setFeatures(ArrayList<String> features) {
        this.features = features;
    }

    public void setHour24(boolean hour24) {
        this.hour24 = hour24;
    }

    /**
     * A null or blank language is ignored, so the previous value, "en" by default, stays in place.
     */
    public void setLanguage(String lang) {
        String result = checkString(lang);
        if (result == null) {
            return;
        }
        this.lang = result;
    }

    public void setLanguages(ArrayList<String> languages) {
        this.languages = languages;
    }

    public void setLivetracking_duration(int livetracking_duration) {
        this.livetracking_duration = livetracking_duration;
    }

    public void setLivetracking_on(boolean livetracking_on) {
        this.livetracking_on = livetracking_on;
    }

    public void setLivetracking_start_time(long livetracking_start_time) {
        this.livetracking_start_time = livetracking_start_time;
    }

    public void setLoc_mode(String loc_mode) {
        this.loc_mode = loc_mode;
    }

    public void setLowPower(boolean low_power) {
        this.low_power = low_power;
    }

    /**
     * itemIndex may be at most the current size. When it equals the size, a zeroed schedule is
     * appended; a larger index makes ArrayList.add throw IndexOutOfBoundsException. For example,
     * with two schedules, index 2 gives a new entry [0, 0, end].
     */
    public void setMuteEndTime(int itemIndex, Long end) {
        if (itemIndex < 0) {
            return;
        }
        if (itemIndex >= mute_time.size()) {
            mute_time.add(itemIndex, getNewMuteItem());
        }

        mute_time.get(itemIndex).set(2, end);
    }

    public void setMuteStartTime(int itemIndex, Long start) {
        if (itemIndex < 0) {
            return;
        }
        if (itemIndex >= mute_time.size()) {
            mute_time.add(itemIndex, getNewMuteItem());
        }

        mute_time.get(itemIndex).set(1, start);
    }

    public void setMuteStatus(boolean status) {
        this.mute = status;
    }

    /**
     * Uses the same growth rule as the single-slot setters, then writes all three slots of one
     * schedule.
     */
    public void setMuteTimeItem(int itemIndex, Long status, Long start, Long end) {
        if (itemIndex < 0) {
            return;
        }
        if (itemIndex >= mute_time.size()) {
            mute_time.add(itemIndex, getNewMuteItem());
        }

        mute_time.get(itemIndex).set(0, status);
        mute_time.get(itemIndex).set(1, start);
        mute_time.get(itemIndex).set(2, end);
    }

    public void setMuteTimeStatus(int itemIndex, Long status) {
        if (itemIndex < 0) {
            return;
        }
        if (itemIndex >= mute_time.size()) {
            mute_time.add(itemIndex, getNewMuteItem());
        }

        mute_time.get(itemIndex).set(0, status);
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    /**
     * Blank input is ignored, so the ring keeps "1" from the constructor or the last valid value.
     */
    public void setRing(String ring) {
        String result = checkString(ring);
        if (result == null) {
            return;
        }
        this.ring = result;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public void setSleep(boolean sleep) {
        this.sleep = sleep;
    }

    /**
     * When fewer than two entries exist, the end is inserted at index 1, which requires the start
     * to be present already. On an empty list add(1, ...) throws. For example, calling
     * setSleepStartTime(22) then setSleepEndTime(7) gives [22, 7].
     */
    public void setSleepEndTime(Long end) {
        if (sleep_time.size() < 2) {
            sleep_time.add(1, end);
        } else {
            sleep_time.set(1, end);
        }
    }

    /**
     * On an empty list the start is appended as index 0; otherwise the existing start is replaced
     * and the end is kept.
     */
    public void setSleepStartTime(Long start) {
        if (sleep_time.isEmpty()) {
            sleep_time.add(0, start);
        } else {
            sleep_time.set(0, start);
        }
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public void setValid(boolean mblValid) {
        this.mblValid = mblValid;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /**
     * Trims the number before storing it, and keeps the previous number when the input is null or
     * blank.
     */
    public void setWatchNumber(String watch_number) {
        String result = checkString(watch_number);
        if (result == null) {
            return;
        }
        this.watch_number = result;
    }
}
