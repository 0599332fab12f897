package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.TaskWelfareMenuInfo;

import java.util.List;

/**
 * The tabs of the task page.
 */
public class TaskMenuRespBody {
    public List<TaskWelfareMenuInfo> menus;
}
