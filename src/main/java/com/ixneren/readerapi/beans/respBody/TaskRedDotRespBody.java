package com.ixneren.readerapi.beans.respBody;

import com.ixneren.readerapi.beans.entity.TaskRedDot;

import java.util.List;

/**
 * The task centre's red dots.
 */
public class TaskRedDotRespBody {
    /**
     * Match each dot to its entry by both name and location.
     */
    public List<TaskRedDot> states;
}
