// Stand-in for the Tencent IM SDK v2: group messages, kept in their group; seq numbers a group's messages from 1 (again from 1 after its history is cleared).
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMessageManager {
    /** atUserList may hold V2TIMGroupAtInfo.AT_ALL_TAG; null or empty for plain text. */
    public V2TIMMessage createTextAtMessage(String text, List<String> atUserList) {
        return new V2TIMMessage(new V2TIMTextElem(text), null, atUserList == null ? new ArrayList<>() : new ArrayList<>(atUserList));
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(null, new V2TIMCustomElem(data), new ArrayList<>());
    }

    /** Stores the message in the group; each mentioned member gets an @ entry in their conversation. */
    public void sendMessage(V2TIMMessage msg, String groupID, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMManager m = V2TIMManager.getInstance();
        V2TIMManager.Group g = m.memberGroup(groupID);
        if (g == null) { V2TIMManager.fail(callback, 10007, "not a member of the group"); return; }
        msg.sender = m.loginUser;
        msg.nickName = m.nickname(m.loginUser);
        msg.groupID = groupID;
        msg.seq = ++g.lastSeq;
        msg.timestamp = System.currentTimeMillis() / 1000;
        g.messages.add(msg);
        for (String user : g.roles.keySet()) {
            if (user.equals(m.loginUser)) continue;
            int type = msg.groupAtUserList.contains(V2TIMGroupAtInfo.AT_ALL_TAG) ? V2TIMGroupAtInfo.TIM_AT_ALL
                    : msg.groupAtUserList.contains(user) ? V2TIMGroupAtInfo.TIM_AT_ME : 0;
            if (type == 0) continue;
            if (!g.atInfos.containsKey(user)) g.atInfos.put(user, new ArrayList<>());
            g.atInfos.get(user).add(new V2TIMGroupAtInfo(msg.seq, type));
        }
        g.hiddenFor.clear();
        m.groups.remove(groupID);
        m.groups.put(groupID, g);
        if (callback != null) callback.onSuccess(msg);
        m.changed();
    }

    /** Oldest first; empty unless the signed-in user is a member. */
    public List<V2TIMMessage> getGroupHistoryMessageList(String groupID) {
        V2TIMManager.Group g = V2TIMManager.getInstance().memberGroup(groupID);
        return g == null ? new ArrayList<>() : new ArrayList<>(g.messages);
    }

    public void deleteMessages(List<V2TIMMessage> messages, V2TIMCallback callback) {
        V2TIMManager m = V2TIMManager.getInstance();
        for (V2TIMMessage msg : messages) {
            V2TIMManager.Group g = m.groups.get(msg.groupID);
            if (g != null) g.messages.remove(msg);
        }
        if (callback != null) callback.onSuccess();
        m.changed();
    }

    /** Removes all messages of the group and its pending @ entries; seq starts again at 1. */
    public void clearGroupHistoryMessage(String groupID, V2TIMCallback callback) {
        V2TIMManager m = V2TIMManager.getInstance();
        V2TIMManager.Group g = m.memberGroup(groupID);
        if (g == null) { V2TIMManager.fail(callback, 10007, "not a member of the group"); return; }
        g.messages.clear();
        g.atInfos.clear();
        g.lastSeq = 0;
        if (callback != null) callback.onSuccess();
        m.changed();
    }

    /** Clears the signed-in user's pending @ entries in the group. */
    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        V2TIMManager m = V2TIMManager.getInstance();
        V2TIMManager.Group g = m.memberGroup(groupID);
        if (g == null) { V2TIMManager.fail(callback, 10007, "not a member of the group"); return; }
        g.atInfos.remove(m.loginUser);
        if (callback != null) callback.onSuccess();
        m.changed();
    }
}
