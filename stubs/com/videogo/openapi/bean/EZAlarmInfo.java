// Stand-in for the EZ Open SDK (a camera cloud and device client no registry serves).
package com.videogo.openapi.bean;

public class EZAlarmInfo {
    private final String alarmName;
    private final String alarmStartTime;

    public EZAlarmInfo(String alarmName, String alarmStartTime) {
        this.alarmName = alarmName;
        this.alarmStartTime = alarmStartTime;
    }

    public String getAlarmName() {
        return alarmName;
    }

    /** yyyy-MM-dd HH:mm:ss */
    public String getAlarmStartTime() {
        return alarmStartTime;
    }
}
