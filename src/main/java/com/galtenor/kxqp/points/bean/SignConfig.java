package com.galtenor.kxqp.points.bean;

import java.util.List;

/**
 * The sign-in config of the points server (Gson bean), e.g.
 * {"id":"7","day":2,"today":0,"config":["5","10","15","20","25","30","50"]}:
 * id of the sign-in task, days signed in the current run, 1 if today is signed already, and the
 * coins of each of the seven days.
 */
public class SignConfig {
    private String id;
    private int day;
    private int today;
    private List<String> config;

    public String getId() {
        return id;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getToday() {
        return today;
    }

    public List<String> getConfig() {
        return config;
    }

    @Override
    public String toString() {
        return "SignConfig{id=" + id + ", day=" + day + ", today=" + today + ", config=" + config + "}";
    }
}
