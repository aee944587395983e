// Stand-in for the Tencent IM SDK v2: the signed-in user's view of one group.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    public static final int V2TIM_GROUP = 2;

    private final String groupID;
    private final String showName;
    private final V2TIMMessage lastMessage;
    private final List<V2TIMGroupAtInfo> groupAtInfoList;

    V2TIMConversation(String groupID, String showName, V2TIMMessage lastMessage, List<V2TIMGroupAtInfo> atInfos) {
        this.groupID = groupID;
        this.showName = showName;
        this.lastMessage = lastMessage;
        this.groupAtInfoList = atInfos == null ? new ArrayList<>() : new ArrayList<>(atInfos);
    }

    public String getGroupID() { return groupID; }
    public String getShowName() { return showName; }
    public V2TIMMessage getLastMessage() { return lastMessage; }
    /** A new ArrayList on every call. */
    public List<V2TIMGroupAtInfo> getGroupAtInfoList() { return groupAtInfoList; }
}
