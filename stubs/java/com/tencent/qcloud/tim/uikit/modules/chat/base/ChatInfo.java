// Stand-in for TUIKit: which chat a ChatLayout shows.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.v2.V2TIMGroupAtInfo;

import java.io.Serializable;
import java.util.List;

public class ChatInfo implements Serializable {
    private int type;
    private String id;
    private String chatName;
    private List<V2TIMGroupAtInfo> atInfoList;

    /** V2TIMConversation.V2TIM_GROUP (2) for a group chat, the only kind this stand-in shows. */
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getChatName() { return chatName; }
    public void setChatName(String chatName) { this.chatName = chatName; }
    public List<V2TIMGroupAtInfo> getAtInfoList() { return atInfoList; }
    public void setAtInfoList(List<V2TIMGroupAtInfo> atInfoList) { this.atInfoList = atInfoList; }
}
