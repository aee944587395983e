// Stand-in for the TRTC SDK's TRTCCloud: an in-process room service with no camera, microphone or network; the
// rooms and who is in them live here, and listener calls run synchronously on the calling thread. A room is
// owned by whoever entered it first; when the owner leaves, the room is dismissed. The far side of a call is
// not in this process: remoteEnter, remoteLeave and dismissRoom stand for it and for the service.
package com.tencent.trtc;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {
    private static class Room {
        final String owner;
        final Set<String> users = new LinkedHashSet<>();

        Room(String owner) { this.owner = owner; }
    }

    private static final Map<Integer, Room> rooms = new HashMap<>();
    private static TRTCCloud instance;

    private final Context app;
    private TRTCCloudListener listener = new TRTCCloudListener() {};
    private Integer roomId;
    private String userId;

    private TRTCCloud(Context app) { this.app = app; }

    /** A new application starts with no rooms. */
    public static TRTCCloud sharedInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            rooms.clear();
            instance = new TRTCCloud(app);
        }
        return instance;
    }

    public void setListener(TRTCCloudListener listener) { this.listener = listener; }

    /** Creates the room if needed; the users already in it are reported with microphone and camera on. */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        if (roomId != null && roomId != params.roomId) exitRoom();
        Room room = rooms.get(params.roomId);
        if (room == null) rooms.put(params.roomId, room = new Room(params.userId));
        room.users.add(params.userId);
        roomId = params.roomId;
        userId = params.userId;
        listener.onEnterRoom(1);
        for (String u : room.users.toArray(new String[0])) if (!u.equals(userId)) announce(u);
    }

    public void exitRoom() {
        if (roomId == null) return;
        Room room = rooms.get(roomId);
        int id = roomId;
        roomId = null;
        if (room == null) return;
        room.users.remove(userId);
        if (room.owner.equals(userId)) {
            rooms.remove(id);
            listener.onExitRoom(2);
        } else {
            listener.onExitRoom(0);
        }
    }

    // Nothing is captured, sent or drawn here: there is no device and no video.
    public void startLocalAudio() {}
    public void stopLocalAudio() {}
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {}
    public void stopLocalPreview() {}
    public void startRemoteView(String userId, TXCloudVideoView view) {}

    private void announce(String user) {
        listener.onRemoteUserEnterRoom(user);
        listener.onUserAudioAvailable(user, true);
        listener.onUserVideoAvailable(user, true);
    }

    private static TRTCCloud local(int roomId) {
        return instance != null && instance.roomId != null && instance.roomId == roomId ? instance : null;
    }

    /** The other party enters with microphone and camera on, creating and owning the room if it is not there. */
    public static void remoteEnter(int roomId, String userId) {
        Room room = rooms.get(roomId);
        if (room == null) rooms.put(roomId, room = new Room(userId));
        room.users.add(userId);
        if (local(roomId) != null) local(roomId).announce(userId);
    }

    /** The other party leaves; if it owned the room, the room is dismissed. */
    public static void remoteLeave(int roomId, String userId) {
        Room room = rooms.get(roomId);
        if (room == null || !room.users.remove(userId)) return;
        if (local(roomId) != null) local(roomId).listener.onRemoteUserLeaveRoom(userId, 0);
        if (room.owner.equals(userId)) dismissRoom(roomId);
    }

    /** The service ends the room: the local user, if in it, gets onExitRoom(2). */
    public static void dismissRoom(int roomId) {
        if (rooms.remove(roomId) == null) return;
        TRTCCloud local = local(roomId);
        if (local == null) return;
        local.roomId = null;
        local.listener.onExitRoom(2);
    }
}
