package com.ixneren.readerapi.beans.reqBody;

/**
 * The tasks of a tab.
 */
public class TaskTabReqBody {
    /**
     * A String, while TaskWelfareMenuInfo.menuId is an int.
     */
    public String menuId;
}
