// Stand-in for the Tencent TRTC SDK: the room events TRTCCloud reports; every method does nothing unless overridden.
package com.tencent.trtc;

public abstract class TRTCCloudListener {
    /** result > 0: entered (time taken in ms); < 0: error code. */
    public void onEnterRoom(long result) {}
    /** reason 0: exitRoom was called; 2: the room was dismissed. */
    public void onExitRoom(int reason) {}
    public void onRemoteUserEnterRoom(String userId) {}
    public void onRemoteUserLeaveRoom(String userId, int reason) {}
    public void onUserVideoAvailable(String userId, boolean available) {}
    public void onUserAudioAvailable(String userId, boolean available) {}
}
