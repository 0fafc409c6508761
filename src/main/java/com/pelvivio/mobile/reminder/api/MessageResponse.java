package com.pelvivio.mobile.reminder.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The reminder service's reply: {"success":true,"messages":[...]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageResponse {

    private boolean success;
    @JsonProperty("messages")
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
