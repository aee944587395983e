// Stand-in for the Tencent TRTC SDK: its definitions the app names.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static class TRTCQuality {
        public String userId;
        public int quality;
    }
}
