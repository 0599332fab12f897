package com.ixneren.readerapi.beans.entity;

/**
 * The red dot state ("1" on) of a task centre entry, by name and location ("left"/"bottom").
 */
public class TaskRedDot {
    public String name;
    public String location;
    /**
     * A String flag. Only "1" turns the dot on.
     */
    public String state;
}
