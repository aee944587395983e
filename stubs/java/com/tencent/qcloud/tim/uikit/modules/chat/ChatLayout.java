// Stand-in for TUIKit: a group chat screen part (title bar, @ banner, messages, text input) over the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.List;

public class ChatLayout extends LinearLayout {
    private TitleBarLayout titleBar;
    private TextView atInfoLayout;
    private MessageLayout messageLayout;
    private InputLayout inputLayout;
    private ChatInfo chatInfo;
    private final ChatManager chatManager = new ChatManager();

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void initDefault() {
        removeAllViews();
        titleBar = new TitleBarLayout(getContext());
        atInfoLayout = new TextView(getContext());
        atInfoLayout.setVisibility(GONE);
        messageLayout = new MessageLayout(getContext());
        inputLayout = new InputLayout(this);
        addView(titleBar);
        addView(atInfoLayout);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(inputLayout);
    }

    /** Shows the group chatInfo.getId() with its stored messages. */
    public void setChatInfo(ChatInfo info) {
        chatInfo = info;
        titleBar.setText(info.getChatName());
        loadMessages();
    }

    public ChatInfo getChatInfo() { return chatInfo; }
    public TitleBarLayout getTitleBar() { return titleBar; }
    public InputLayout getInputLayout() { return inputLayout; }
    public MessageLayout getMessageLayout() { return messageLayout; }
    /** The "@ me" banner; hidden until the screen shows it. */
    public TextView getAtInfoLayout() { return atInfoLayout; }
    public ChatManager getChatManager() { return chatManager; }

    /** Sends to the shown group; on failure the IM error is toasted. retry is not used. */
    public void sendMessage(MessageInfo info, boolean retry) {
        if (chatInfo == null) return;
        V2TIMManager.getMessageManager().sendMessage(info.getTimMessage(), chatInfo.getId(), new V2TIMValueCallback<V2TIMMessage>() {
            @Override
            public void onSuccess(V2TIMMessage message) {
                loadMessages();
                messageLayout.scrollToPosition(messageLayout.getAdapter().getItemCount() - 1);
            }

            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastLongMessage(desc);
            }
        });
    }

    /** Leaving the chat marks it read: the user's pending @ entries of the group are cleared. */
    public void exitChat() {
        if (chatInfo != null) V2TIMManager.getMessageManager().markGroupMessageAsRead(chatInfo.getId(), null);
        chatInfo = null;
    }

    private List<V2TIMMessage> loadMessages() {
        List<V2TIMMessage> messages = V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatInfo.getId());
        messageLayout.setMessages(messages);
        return messages;
    }

    public class ChatManager {
        /** Reloads the messages; succeeds (with the MessageInfo list) if the one with atInfoMsgSeq is among them. */
        public void getAtInfoChatMessages(long atInfoMsgSeq, V2TIMMessage lastMessage, IUIKitCallBack callBack) {
            for (V2TIMMessage m : loadMessages()) {
                if (m.getSeq() == atInfoMsgSeq) {
                    callBack.onSuccess(messageLayout.getMessages());
                    return;
                }
            }
            callBack.onError("ChatManager", 10010, "message not found");
        }
    }
}
