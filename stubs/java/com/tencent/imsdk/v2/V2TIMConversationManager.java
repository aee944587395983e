// Stand-in for the Tencent IM SDK v2: the signed-in user's group conversations, newest activity first.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {
    public List<V2TIMConversation> getConversationList() {
        V2TIMManager m = V2TIMManager.getInstance();
        List<V2TIMConversation> out = new ArrayList<>();
        for (String id : m.groups.keySet()) {
            V2TIMConversation c = getConversation(id);
            if (c != null && !m.groups.get(id).hiddenFor.contains(m.loginUser)) out.add(0, c);
        }
        return out;
    }

    /** The conversation of a group (ID = group ID) the signed-in user belongs to or quit without deleting it, else null. */
    public V2TIMConversation getConversation(String conversationID) {
        V2TIMManager m = V2TIMManager.getInstance();
        V2TIMManager.Group g = m.conversationGroup(conversationID);
        if (g == null) return null;
        V2TIMMessage last = g.messages.isEmpty() ? null : g.messages.get(g.messages.size() - 1);
        return new V2TIMConversation(conversationID, g.info.getGroupName(), last, g.atInfos.get(m.loginUser));
    }

    /** Hides the conversation from the list until the group's next message; a quit group's conversation is gone for good. */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        V2TIMManager m = V2TIMManager.getInstance();
        V2TIMManager.Group g = m.conversationGroup(conversationID);
        if (g == null) { V2TIMManager.fail(callback, 10010, "conversation not found"); return; }
        if (g.roles.containsKey(m.loginUser)) g.hiddenFor.add(m.loginUser); else g.left.remove(m.loginUser);
        if (callback != null) callback.onSuccess();
        m.changed();
    }

    /** The listener runs after every change of groups, members or messages. */
    public void addConversationListener(Runnable listener) { V2TIMManager.getInstance().listeners.add(listener); }

    public void removeConversationListener(Runnable listener) { V2TIMManager.getInstance().listeners.remove(listener); }
}
