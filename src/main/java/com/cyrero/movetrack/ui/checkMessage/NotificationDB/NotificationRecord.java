/*
 * A plain holder: the constructor copies its eight arguments into public, mutable fields and
 * checks none of them, so null strings and any isRead value pass through unchanged.
 */
package com.cyrero.movetrack.ui.checkMessage.NotificationDB;

/**
 * One row of provider_notification_table as DatabaseManager.insertNotification writes it. time is
 * the server's time in seconds as text, the form hasNotification compares; isRead is 0 or 1.
 */
public class NotificationRecord {
    public String informId;
    public String title;
    public String type;
    public String text;
    public String status;
    public String time;
    /**
     * An int rather than a boolean, as the row stores it; nothing here keeps it to 0 or 1.
     */
    public int isRead;
    public String kidId;

    public NotificationRecord(String informId, String title, String type, String text, String status,
                              String time, int isRead, String kidId) {
        this.informId = informId;
        this.title = title;
        this.type = type;
        this.text = text;
        this.status = status;
        this.time = time;
        this.isRead = isRead;
        this.kidId = kidId;
    }
}
