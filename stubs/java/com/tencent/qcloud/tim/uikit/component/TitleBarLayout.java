// Stand-in for TUIKit: the title bar above a chat or conversation list.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.widget.TextView;

public class TitleBarLayout extends TextView {
    public TitleBarLayout(Context context) {
        super(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }
}
