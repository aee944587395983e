// Stand-in for TUIKit: a title bar over the signed-in user's group conversations.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;

/**
 * Builds a title bar labelled 会话 above a conversation list that takes the remaining height, anew
 * on each initDefault.
 */
public class ConversationLayout extends LinearLayout {
    private ConversationListLayout conversationList;

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initDefault() {
        removeAllViews();
        TitleBarLayout title = new TitleBarLayout(getContext());
        title.setId(R.id.conversation_title);
        title.setText("会话");
        addView(title);
        conversationList = new ConversationListLayout(getContext());
        addView(conversationList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public ConversationListLayout getConversationList() { return conversationList; }
}
