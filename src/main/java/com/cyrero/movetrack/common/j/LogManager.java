/*
 * Writes tagged log lines to a per-day text file under the app's folder on external storage and,
 * when enabled, to the console through Logger. One lazily created instance fixes the log directory
 * and file name when it is built, then deletes files whose name dates lie more than ten days back.
 * The enable flags are static, so setFileLogEnabled and the constructor change behaviour for every
 * caller, and log reads both flags on each call.
 */
package com.cyrero.movetrack.common.j;

import android.os.Environment;

import com.cyrero.movetrack.common.CommonUtil;
import com.cyrero.movetrack.common.utils.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogManager {
    /**
     * These flags are shared by all callers. The constructor switches console output off, so it is
     * on only until getInstance first builds the instance.
     */
    private static boolean consoleEnabled = true;
    private static boolean fileEnabled = false;
    private static LogManager instance = null;


    /**
     * Parses the date part of log file names. Its locale comes from CommonUtil, unlike the
     * formatters in timestamp and dateStamp.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", CommonUtil.getLocale());
    private String logDir;
    private String logFileName;
    private String tag = "LogManager Module";

    LogManager() {
        consoleEnabled = false;
        logDir = Environment.getExternalStorageDirectory() + "/Android/data/com.cyrero.movetrack"
                + File.separator
                + "log";
        // The name is taken only once, so a process that stays alive past midnight keeps writing
        // to the file named for the day the instance was created.
        logFileName = dateStamp() + ".txt";
        deleteExpiredLogs();
    }

    /**
     * to delete the expired log files
     */
    private void deleteExpiredLogs() {
        //get the log directory
        File dir = new File(logDir);
        // A missing directory is skipped silently. This runs before any file is written in this
        // process.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                Logger.warn(tag, "can not find log file in sdcard");
                return;
            }
            //traverse all log files
            for (File file : files) {
                // A file whose name, up to its first dot, does not parse as yyyy-MM-dd is kept,
                // because isExpired returns false on a parse error.
                String fileDate = stripExtension(file.getName());
                if (isExpired(fileDate)) {
                    file.delete();
                    Logger.info(tag,
                            "delete expired log success,the log path is:" + file.getAbsolutePath());
                }
            }
        }
    }

    public static LogManager getInstance() {
        // Creates the shared instance on the first call. Construction touches external storage and
        // deletes old logs.
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    public void setFileLogEnabled(boolean fileLog) {
        fileEnabled = fileLog;
    }

    public String timestamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date());
    }

    public String callerInfo() {
        // Returns the first stack frame that is neither native nor in java.lang.Thread, formatted
        // with the thread name and id, file, method and line. Returns null if no frame qualifies.
        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        if (stacks == null) {
            return null;
        }
        for (StackTraceElement caller : stacks) {
            if (!caller.isNativeMethod()
                    && !caller.getClassName().equals(Thread.class.getName())) {
                return "[" + Thread.currentThread().getName() +
                        "(" + Thread.currentThread().getId() + "): "
                        + caller.getFileName()
                        + ":" + caller.getMethodName()
                        + ":" + caller.getLineNumber() + "]";
            }
        }
        return null;
    }

    /**
     * checks whether a log file date lies more than ten days back
     *
     * @param fileDate file date in log name
     * @return true if it is expired
     */
    public boolean isExpired(String fileDate) {
        Date currentDate;
        Date expiredDate;
        boolean isExpired = false;
        Calendar calendar = Calendar.getInstance();
        // The cutoff is now minus ten days, including the current time of day, while a parsed file
        // date falls at midnight. So a file dated exactly ten days back already counts as expired.
        calendar.add(Calendar.DAY_OF_MONTH, -10);
        expiredDate = calendar.getTime();
        try {
            currentDate = dayFormat.parse(fileDate);
            isExpired = currentDate.before(expiredDate);
        } catch (ParseException e) {
            Logger.info(tag, e.getMessage(), e);
        }
        return isExpired;
    }

    public void writeToFile(String text) {
        String state = Environment.getExternalStorageState();
        // Writing is skipped unless external storage is mounted read-write.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Logger.info(tag, "SD card is not avaiable/writeable right now.");
            return;
        }
        try {
            File logDirectory = new File(logDir);
            File logFile = new File(logDir + File.separator + logFileName);
            if (!logDirectory.exists()) {
                Logger.info(tag, "Create the path:" + logDir);
                if (!logDirectory.mkdirs()) {
                    Logger.warn(tag, "Create the path failure:" + logDir);
                } else {
                    Logger.info(tag, "Create the path success:" + logDir);
                }
            }
            if (!logFile.exists()) {
                if (!logFile.createNewFile()) {
                    Logger.warn(tag, "Create the file failure:" + logFileName);
                } else {
                    Logger.info(tag, "Create the file success:" + logFileName);
                }
            }

            // Appends by seeking to the current file length. The text is encoded with the platform
            // default charset, and any failure is reduced to one warning and the line is lost.
            RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
            long fileLength = logFile.length();
            raf.seek(fileLength);
            raf.write(text.getBytes());
            raf.close();
        } catch (Exception e) {
            Logger.warn(tag, "Error on writeFilToSD.");
        }
    }

    private String withCaller(String msg) {
        String caller = callerInfo();
        if (caller != null) {
            return caller + " - " + msg;
        }
        return msg;
    }

    public void log(String tag, String msg) {
        // Console output gets the caller prefix; file lines do not. A file line has the form
        // timestamp:tag/msg followed by CRLF, so tag Net and message ok give <yyyy-MM-dd
        // HH:mm:ss>:Net/ok.
        if (consoleEnabled) {
            Logger.warn(tag, withCaller(msg));
        }
        if (fileEnabled) {
            writeToFile(timestamp() + ":" + tag + "/" + msg + "\r\n");
        }
    }

    private String stripExtension(String log) {
        // Keeps the text before the first dot, so both a.txt and a.b.txt reduce to a.
        return log.substring(0, log.indexOf("."));
    }

    public String dateStamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(new Date());
    }

}
