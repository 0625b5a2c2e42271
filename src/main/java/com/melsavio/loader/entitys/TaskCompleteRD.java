package com.melsavio.loader.entitys;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of task/complete: status 1 when the task was just completed, with the message to show.
 */
public class TaskCompleteRD {

    @SerializedName("task_status")
    private int taskStatus;

    @SerializedName("task_message")
    private String taskMessage;

    public int getTaskStatus() {
        return taskStatus;
    }

    public String getTaskMessage() {
        return taskMessage;
    }
}
