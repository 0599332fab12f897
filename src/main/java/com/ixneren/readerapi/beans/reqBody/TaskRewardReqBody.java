package com.ixneren.readerapi.beans.reqBody;

/**
 * Claims the reward of a task.
 */
public class TaskRewardReqBody {
    /**
     * The id of a task whose taskState is "1", reward waiting.
     */
    public String taskId;
}
