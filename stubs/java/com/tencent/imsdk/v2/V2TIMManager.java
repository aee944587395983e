// Stand-in for the Tencent IM SDK v2: an in-memory IM service living in this process; callbacks run synchronously on the calling thread.
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An in-process imitation of the IM SDK's manager. initSDK ignores sdkAppID and config and
 * replaces the singleton with a blank one. The manager classes read that singleton through
 * getInstance() on each call, whereas the real SDK connects to the IM service.
 */
public class V2TIMManager {
    static class Group {
        final V2TIMGroupInfo info = new V2TIMGroupInfo();
        final Map<String, Integer> roles = new LinkedHashMap<>();
        final List<V2TIMMessage> messages = new ArrayList<>();
        final Map<String, List<V2TIMGroupAtInfo>> atInfos = new HashMap<>();
        final List<String> hiddenFor = new ArrayList<>();
        /** Users who quit the group; their conversation of it stays until they delete it. */
        final List<String> left = new ArrayList<>();
        long lastSeq;
    }

    private static V2TIMManager sInstance = new V2TIMManager();
    private static final V2TIMGroupManager sGroupManager = new V2TIMGroupManager();
    private static final V2TIMConversationManager sConversationManager = new V2TIMConversationManager();
    private static final V2TIMMessageManager sMessageManager = new V2TIMMessageManager();

    Context context;
    String loginUser;
    final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final List<Runnable> listeners = new ArrayList<>();
    int groupCount;

    public static V2TIMManager getInstance() { return sInstance; }
    public static V2TIMGroupManager getGroupManager() { return sGroupManager; }
    public static V2TIMConversationManager getConversationManager() { return sConversationManager; }
    public static V2TIMMessageManager getMessageManager() { return sMessageManager; }

    /** Starts a fresh service (no users, groups or messages) that keeps the application context. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        sInstance = new V2TIMManager();
        sInstance.context = context.getApplicationContext();
        return true;
    }

    public Context getContext() { return context; }

    /**
     * Any userID is signed in and userSig is ignored, unlike the real SDK, which has the IM
     * service check the signature.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        loginUser = userID;
        if (callback != null) callback.onSuccess();
        changed();
    }

    public String getLoginUser() { return loginUser; }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (loginUser == null) { fail(callback, 6014, "not logged in"); return; }
        V2TIMUserFullInfo p = new V2TIMUserFullInfo();
        p.setNickname(info.getNickname());
        p.setFaceUrl(info.getFaceUrl());
        profiles.put(loginUser, p);
        if (callback != null) callback.onSuccess();
    }

    /**
     * The message argument is ignored and any existing group is joined at once; the real SDK
     * applies the group's join rules.
     */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        Group g = groups.get(groupID);
        if (loginUser == null || g == null) { fail(callback, 10010, "group not found"); return; }
        if (!g.roles.containsKey(loginUser)) g.roles.put(loginUser, V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER);
        if (callback != null) callback.onSuccess();
        changed();
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        Group g = groups.get(groupID);
        if (g == null || !g.roles.containsKey(loginUser)) { fail(callback, 10007, "not a member of the group"); return; }
        g.roles.remove(loginUser);
        g.atInfos.remove(loginUser);
        g.left.add(loginUser);
        if (g.roles.isEmpty()) groups.remove(groupID);
        if (callback != null) callback.onSuccess();
        changed();
    }

    /** The group the signed-in user belongs to, or null. */
    Group memberGroup(String groupID) {
        Group g = groups.get(groupID);
        return g != null && loginUser != null && g.roles.containsKey(loginUser) ? g : null;
    }

    /** The group whose conversation the signed-in user has (a member, or quit and not yet deleted), or null. */
    Group conversationGroup(String groupID) {
        Group g = groups.get(groupID);
        return g != null && loginUser != null && (g.roles.containsKey(loginUser) || g.left.contains(loginUser)) ? g : null;
    }

    String nickname(String userID) {
        V2TIMUserFullInfo p = profiles.get(userID);
        return p == null ? null : p.getNickname();
    }

    String faceUrl(String userID) {
        V2TIMUserFullInfo p = profiles.get(userID);
        return p == null ? null : p.getFaceUrl();
    }

    void changed() {
        for (Runnable r : new ArrayList<>(listeners)) r.run();
    }

    static void fail(V2TIMCallback cb, int code, String desc) {
        if (cb != null) cb.onError(code, desc);
    }

    static void fail(V2TIMValueCallback<?> cb, int code, String desc) {
        if (cb != null) cb.onError(code, desc);
    }
}
