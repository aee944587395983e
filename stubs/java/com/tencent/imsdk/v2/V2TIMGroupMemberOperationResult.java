// Stand-in for the Tencent IM SDK v2: per-user outcome of an invite or kick.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberOperationResult {
    private final int result;

    V2TIMGroupMemberOperationResult(int result) { this.result = result; }

    /** 1 when done for that user, 0 when not. */
    public int getResult() { return result; }
}
