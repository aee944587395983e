// Stand-in for the Tencent IM SDK v2: groups, their profiles and members, acting as the signed-in user.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMGroupManager {
    private static final int PAGE_SIZE = 50;

    /** The signed-in user becomes the owner (role 400), the listed users members; an unset group ID is generated. */
    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> memberList, V2TIMValueCallback<String> callback) {
        V2TIMManager m = V2TIMManager.getInstance();
        if (m.loginUser == null) { V2TIMManager.fail(callback, 6014, "not logged in"); return; }
        String id = info.getGroupID() != null ? info.getGroupID() : "group" + (++m.groupCount);
        if (m.groups.containsKey(id)) { V2TIMManager.fail(callback, 10025, "group ID already in use"); return; }
        V2TIMManager.Group g = new V2TIMManager.Group();
        g.info.setGroupID(id);
        g.info.setGroupName(info.getGroupName());
        g.info.setGroupType(info.getGroupType());
        g.info.setFaceUrl(info.getFaceUrl());
        g.roles.put(m.loginUser, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_SUPER);
        if (memberList != null) {
            for (V2TIMCreateGroupMemberInfo mi : memberList) {
                if (!g.roles.containsKey(mi.getUserID())) g.roles.put(mi.getUserID(), V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
            }
        }
        m.groups.put(id, g);
        // The callback runs synchronously, before changed() and before the method returns. The SDK
        // answers asynchronously, once the server has replied.
        if (callback != null) callback.onSuccess(id);
        m.changed();
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        List<V2TIMGroupInfoResult> out = new ArrayList<>();
        for (String id : groupIDList) {
            V2TIMManager.Group g = V2TIMManager.getInstance().groups.get(id);
            // One unknown ID fails the whole call in this stub, and no list is returned. The SDK
            // instead reports that ID in its own entry's result code and still returns the other
            // groups.
            if (g == null) { V2TIMManager.fail(callback, 10010, "group not found: " + id); return; }
            out.add(new V2TIMGroupInfoResult(g.info.copy()));
        }
        callback.onSuccess(out);
    }

    /** Writes the non-null name and face URL of info to the group info.getGroupID(). */
    public void setGroupInfo(V2TIMGroupInfo info, V2TIMCallback callback) {
        V2TIMManager.Group g = V2TIMManager.getInstance().memberGroup(info.getGroupID());
        if (g == null) { V2TIMManager.fail(callback, 10007, "not a member of the group"); return; }
        if (info.getGroupName() != null) g.info.setGroupName(info.getGroupName());
        if (info.getFaceUrl() != null) g.info.setFaceUrl(info.getFaceUrl());
        if (callback != null) callback.onSuccess();
        V2TIMManager.getInstance().changed();
    }

    /** Pages of PAGE_SIZE members; nextSeq 0 starts at the beginning. The filter is not applied. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        V2TIMManager.Group g = V2TIMManager.getInstance().memberGroup(groupID);
        if (g == null) { V2TIMManager.fail(callback, 10007, "not a member of the group"); return; }
        List<String> ids = new ArrayList<>(g.roles.keySet());
        int end = (int) Math.min(ids.size(), nextSeq + PAGE_SIZE);
        List<V2TIMGroupMemberFullInfo> page = new ArrayList<>();
        for (String id : ids.subList((int) Math.min(nextSeq, end), end)) page.add(member(g, id));
        callback.onSuccess(new V2TIMGroupMemberInfoResult(end < ids.size() ? end : 0, page));
    }

    /** The members among memberList, in that order; users not in the group are left out. */
    public void getGroupMembersInfo(String groupID, List<String> memberList, V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>> callback) {
        V2TIMManager.Group g = V2TIMManager.getInstance().groups.get(groupID);
        if (g == null) { V2TIMManager.fail(callback, 10010, "group not found"); return; }
        List<V2TIMGroupMemberFullInfo> out = new ArrayList<>();
        for (String id : memberList) if (g.roles.containsKey(id)) out.add(member(g, id));
        callback.onSuccess(out);
    }

    /** Result 1 for each user added, 0 for one already in the group. */
    public void inviteUserToGroup(String groupID, List<String> userList, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        V2TIMManager.Group g = V2TIMManager.getInstance().memberGroup(groupID);
        if (g == null) { V2TIMManager.fail(callback, 10007, "not a member of the group"); return; }
        List<V2TIMGroupMemberOperationResult> out = new ArrayList<>();
        for (String id : userList) {
            boolean added = !g.roles.containsKey(id);
            if (added) g.roles.put(id, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
            out.add(new V2TIMGroupMemberOperationResult(added ? 1 : 0));
        }
        if (callback != null) callback.onSuccess(out);
        V2TIMManager.getInstance().changed();
    }

    /** Only the owner or an admin may kick; result 1 for each member removed, 0 for a non-member or the owner. */
    public void kickGroupMember(String groupID, List<String> memberList, String reason, V2TIMValueCallback<List<V2TIMGroupMemberOperationResult>> callback) {
        V2TIMManager m = V2TIMManager.getInstance();
        V2TIMManager.Group g = m.memberGroup(groupID);
        if (g == null || g.roles.get(m.loginUser) < V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN) {
            V2TIMManager.fail(callback, 10004, "permission denied");
            return;
        }
        List<V2TIMGroupMemberOperationResult> out = new ArrayList<>();
        for (String id : memberList) {
            Integer role = g.roles.get(id);
            boolean removed = role != null && role != V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_SUPER;
            if (removed) {
                g.roles.remove(id);
                g.atInfos.remove(id);
            }
            out.add(new V2TIMGroupMemberOperationResult(removed ? 1 : 0));
        }
        callback.onSuccess(out);
        m.changed();
    }

    private static V2TIMGroupMemberFullInfo member(V2TIMManager.Group g, String id) {
        V2TIMManager m = V2TIMManager.getInstance();
        V2TIMGroupMemberFullInfo i = new V2TIMGroupMemberFullInfo();
        i.userID = id;
        i.nickName = m.nickname(id);
        i.faceUrl = m.faceUrl(id);
        i.role = g.roles.get(id);
        return i;
    }
}
