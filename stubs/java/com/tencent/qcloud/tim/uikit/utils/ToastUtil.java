// Stand-in for TUIKit: toasts with the application context kept by V2TIMManager.initSDK.
package com.tencent.qcloud.tim.uikit.utils;

import android.widget.Toast;

import com.tencent.imsdk.v2.V2TIMManager;

public class ToastUtil {
    public static void toastLongMessage(String message) {
        Toast.makeText(V2TIMManager.getInstance().getContext(), message, Toast.LENGTH_LONG).show();
    }
}
