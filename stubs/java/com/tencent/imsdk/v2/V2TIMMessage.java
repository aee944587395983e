// Stand-in for the Tencent IM SDK v2: a group message with a text or custom element.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    final int elemType;
    final V2TIMTextElem textElem;
    final V2TIMCustomElem customElem;
    final List<String> groupAtUserList;
    String sender;
    String nickName;
    String groupID;
    long seq;
    long timestamp;

    V2TIMMessage(V2TIMTextElem textElem, V2TIMCustomElem customElem, List<String> groupAtUserList) {
        this.elemType = textElem != null ? V2TIM_ELEM_TYPE_TEXT : V2TIM_ELEM_TYPE_CUSTOM;
        this.textElem = textElem;
        this.customElem = customElem;
        this.groupAtUserList = groupAtUserList;
    }

    public int getElemType() { return elemType; }
    public V2TIMTextElem getTextElem() { return textElem; }
    public V2TIMCustomElem getCustomElem() { return customElem; }
    public String getSender() { return sender; }
    /** The sender's nickname when the message was sent. */
    public String getNickName() { return nickName; }
    public long getSeq() { return seq; }
    /** Seconds since the epoch. */
    public long getTimestamp() { return timestamp; }
}
