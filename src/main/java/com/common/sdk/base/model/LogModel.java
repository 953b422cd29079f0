/*
 * A plain mutable record of one log entry. It holds an int id, a name, a type, a data string and
 * three long time values, all read and written through getters and setters with no checks.
 */
package com.common.sdk.base.model;

public class LogModel {
    /**
     * The numbers start at 0 and the strings at null until their setters run.
     */
    private int id;
    private String name;
    private long sendTime;
    private long starTime;
    private long timingTime;
    private String data;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getStarTime() {
        return starTime;
    }

    public void setStarTime(long starTime) {
        this.starTime = starTime;
    }

    public long getTimingTime() {
        return timingTime;
    }

    public void setTimingTime(long timingTime) {
        this.timingTime = timingTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
