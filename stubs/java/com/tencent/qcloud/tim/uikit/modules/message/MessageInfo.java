// Stand-in for TUIKit: a message as the chat views show it.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;

public class MessageInfo {
    private final V2TIMMessage timMessage;

    public MessageInfo(V2TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public V2TIMMessage getTimMessage() { return timMessage; }

    public String getFromUser() { return timMessage.getSender(); }

    /** The text, or a custom message's data read as UTF-8. */
    public String getText() {
        return timMessage.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT ? timMessage.getTextElem().getText()
                : new String(timMessage.getCustomElem().getData(), StandardCharsets.UTF_8);
    }
}
