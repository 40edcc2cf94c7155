package com.velrero.salahnearby.alarm;

/**
 * A prayer alarm from the alarm table: its name ("Fajr", "Duhur", "Asr", "Maghrib" or "Isha") and
 * time ("HH:mm").
 */
public class Alarm {
    private int id;
    private String timeInString;
    private String alarmName;

    public void setId(int id) { this.id = id; }
    public String getTimeInString() { return timeInString; }
    public void setTimeInString(String timeInString) { this.timeInString = timeInString; }
    public String getAlarmName() { return alarmName; }
    public void setAlarmName(String alarmName) { this.alarmName = alarmName; }
}
