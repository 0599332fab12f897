package com.ixneren.readerapi.beans.entity;

/**
 * A task: taskState "0" to do, "1" reward waiting, "2" done, "3" go and do, "4" in progress
 * (taskProcess 0..100 with taskProcessText); completeUrl is where doing it leads.
 */
public class TaskWelfareListInfo {
    public String taskId;
    public String taskName;
    public String taskReward;
    public String taskDescrpiton;
    public String taskState;
    /**
     * Text holding 0..100: "40" means 40 of 100.
     */
    public String taskProcess;
    public String taskProcessText;
    public String completeUrl;
}
