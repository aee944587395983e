// Stand-in for TUIKit: conversation operations behind the conversation list.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

public class ConversationManagerKit {
    private static final ConversationManagerKit sInstance = new ConversationManagerKit();

    public static ConversationManagerKit getInstance() { return sInstance; }

    /** Hides the conversation from the lists until its group's next message; lists refresh when shown. */
    public void deleteConversation(int index, ConversationInfo conversation) {
        if (conversation != null) V2TIMManager.getConversationManager().deleteConversation(conversation.getId(), null);
    }
}
