package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.TaskWelfareListInfo;

import java.util.List;

/**
 * The tasks of a tab; state "1" when one has a reward waiting.
 */
public class TaskListRespBody {
    public List<TaskWelfareListInfo> tasks;
    /**
     * A String flag. Only "1" means a reward waits.
     */
    public String state;
}
