/*
 * Reply body of the reminder service, filled through its setters.
 */
package com.pelvivio.mobile.reminder.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The reminder service's reply: {"success":true,"messageList":[...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageResponse {

    /**
     * Stays false when the reply has no success key; unknown keys are skipped because of
     * ignoreUnknown.
     */
    private boolean success;
    /**
     * Null when the reply has no messageList.
     */
    private List<Message> messageList;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }
}
