// Stand-in for the Tencent IM SDK v2: SDK options (none are read).
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
}
