/*
 * Mutable holder for one stored notification row, filled through setters. Every field starts null
 * until it is set.
 */
package com.velrero.salahnearby.models;

/**
 * One row of the Notifications table.
 */
public class NotificationModel {
    /**
     * The id and time fields are kept as text, so numeric ordering needs parsing by the caller.
     */
    private String id, type, title, notificationTxt, time, url, webUrl;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setType(String type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getNotificationTxt() { return notificationTxt; }
    public void setNotificationTxt(String notificationTxt) { this.notificationTxt = notificationTxt; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getWebUrl() { return webUrl; }
    public void setWebUrl(String webUrl) { this.webUrl = webUrl; }
}
