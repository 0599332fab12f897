package com.ixneren.readerapi.beans.entity;

/**
 * A tab of the task page.
 */
public class TaskWelfareMenuInfo {
    public String menuName;
    /**
     * An int here, but TaskTabReqBody.menuId is a String, so convert it when sending.
     */
    public int menuId;
}
