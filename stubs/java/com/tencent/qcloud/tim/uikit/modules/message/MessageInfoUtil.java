// Stand-in for TUIKit: builds messages to send with ChatLayout.sendMessage.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class MessageInfoUtil {
    /** A custom message carrying data as UTF-8. */
    public static MessageInfo buildCustomMessage(String data) {
        return new MessageInfo(V2TIMManager.getMessageManager().createCustomMessage(data.getBytes(StandardCharsets.UTF_8)));
    }

    public static MessageInfo buildTextAtMessage(List<String> atUserList, String text) {
        return new MessageInfo(V2TIMManager.getMessageManager().createTextAtMessage(text, atUserList));
    }
}
