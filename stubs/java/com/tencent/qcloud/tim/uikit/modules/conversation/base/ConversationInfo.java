// Stand-in for TUIKit: one row of the conversation list.
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

public class ConversationInfo {
    private final String id;
    private final String title;
    private final String lastMessage;

    public ConversationInfo(String id, String title, String lastMessage) {
        this.id = id;
        this.title = title;
        this.lastMessage = lastMessage;
    }

    /** The group ID. */
    public String getId() { return id; }
    public String getTitle() { return title; }
    /** The last message's text, or null. */
    public String getLastMessage() { return lastMessage; }
}
