// Stand-in for the Tencent IM SDK v2: a pending @-mention in a group conversation.
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMGroupAtInfo implements Serializable {
    public static final int TIM_AT_ME = 1;
    public static final int TIM_AT_ALL = 2;
    /** Put in a message's @ list to mention everyone. */
    public static final String AT_ALL_TAG = "__at_all__";

    private final long seq;
    private final int atType;

    V2TIMGroupAtInfo(long seq, int atType) {
        this.seq = seq;
        this.atType = atType;
    }

    public long getSeq() { return seq; }
    public int getAtType() { return atType; }
}
