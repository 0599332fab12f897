package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.TaskCenterInfo;

import java.util.List;

/**
 * The side menu's task centre; the *Complete flags are "1" when that kind of task is all done.
 */
public class TaskCenterRespBody {
    /**
     * left and bottom match TaskRedDot.location values "left" and "bottom".
     */
    public List<TaskCenterInfo> left;
    public List<TaskCenterInfo> bottom;
    public String userCenter;
    public String newTaskComplete;
    public String everyDayTaskComplete;
    public String everyWeekTaskComplete;
}
