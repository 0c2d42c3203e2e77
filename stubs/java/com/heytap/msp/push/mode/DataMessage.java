package com.heytap.msp.push.mode;

/**
 * Stand-in for the vendor push SDK's data message (com.heytap.msp, not served): the text the app's
 * server sent, and its description.
 */
public class DataMessage {
    private final String content;
    private final String description;

    public DataMessage(String content, String description) {
        this.content = content;
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }
}
