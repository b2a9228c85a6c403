/*
 * Plain mutable bean for one saved action set: a name, the actions as a JSON string in config, and
 * the run settings (count, interval, touch and swipe durations, free flag). Every field has a
 * getter and setter, and no value is checked or defaulted here.
 */
package com.ixdemex.clicker.save.entity;

/**
 * One saved configuration: the actions' JSON and the settings they run with. Stored by ConfigDao
 * and written to export files by Gson, so the field names are the JSON keys.
 */
public class CustomActionConfig {
    /**
     * Boxed Long, so unlike the int fields it can be null, for example on an instance just made
     * with the no-arg constructor.
     */
    private Long id;
    private String name;
    private String config;
    private int activeTimes;
    private int interval;
    private int touchDuration;
    private int swipeDuration;
    /**
     * The accessors are named getIsFree/setIsFree rather than isFree; Gson reads the field itself,
     * so the key stays isFree either way.
     */
    private boolean isFree;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public int getActiveTimes() {
        return activeTimes;
    }

    public void setActiveTimes(int activeTimes) {
        this.activeTimes = activeTimes;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getTouchDuration() {
        return touchDuration;
    }

    public void setTouchDuration(int touchDuration) {
        this.touchDuration = touchDuration;
    }

    public int getSwipeDuration() {
        return swipeDuration;
    }

    public void setSwipeDuration(int swipeDuration) {
        this.swipeDuration = swipeDuration;
    }

    public boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }
}
