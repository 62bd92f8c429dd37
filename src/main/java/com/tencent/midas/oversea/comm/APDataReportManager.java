/*
 * Writes each report as one info log line, through one shared instance.
 */
package com.tencent.midas.oversea.comm;

/** Reports the pay flow's records to the log. */
public class APDataReportManager {
    private static final APDataReportManager instance = new APDataReportManager();

    public static APDataReportManager getInstance() {
        return instance;
    }

    public void insertData(String name, String type, String extend1, String extend2, String result) {
        // Joins the five values with "|", so pay, click, a, b, 0 gives pay|click|a|b|0.
        APLog.i("APDataReport", name + "|" + type + "|" + extend1 + "|" + extend2 + "|" + result);
    }
}
