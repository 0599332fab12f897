package com.ixneren.readerapi.beans.entity;

/**
 * An entry of the side menu's task centre; showRedDot "1" shows its dot.
 */
public class TaskCenterInfo {
    public String name;
    public String desc;
    public String color;
    public String url;
    /**
     * A String flag. Only "1" shows the dot.
     */
    public String showRedDot;
}
