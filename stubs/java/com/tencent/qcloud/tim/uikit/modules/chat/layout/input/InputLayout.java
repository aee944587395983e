// Stand-in for TUIKit: the chat's text input; "@" typed in a group asks for a member to mention.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class InputLayout extends LinearLayout {
    public interface onStartActivityListener {
        void onStartGroupMemberSelectActivity();
    }

    private final EditText input;
    private final List<String> atUsers = new ArrayList<>();
    private onStartActivityListener startActivityListener;

    public InputLayout(ChatLayout chatLayout) {
        super(chatLayout.getContext());
        input = new EditText(getContext());
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Holds extra input actions; this stand-in has none besides text.
        LinearLayout more = new LinearLayout(getContext());
        more.setId(R.id.more_groups);
        addView(more);
        Button send = new Button(getContext());
        send.setText("发送");
        addView(send);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@' && startActivityListener != null && chatLayout.getChatInfo() != null
                        && chatLayout.getChatInfo().getType() == V2TIMConversation.V2TIM_GROUP) {
                    startActivityListener.onStartGroupMemberSelectActivity();
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            if (text.trim().isEmpty()) return;
            chatLayout.sendMessage(MessageInfoUtil.buildTextAtMessage(atUsers, text), false);
            input.setText("");
            atUsers.clear();
        });
    }

    public void setStartActivityListener(onStartActivityListener listener) { startActivityListener = listener; }

    /** Puts "@name " at the cursor (completing an "@" just typed); the next message mentions id. */
    public void updateInputText(String name, String id) {
        Editable text = input.getText();
        int pos = input.getSelectionStart() < 0 ? text.length() : input.getSelectionStart();
        text.insert(pos, (pos > 0 && text.charAt(pos - 1) == '@' ? "" : "@") + name + " ");
        atUsers.add(id);
    }

    // Only text input exists in this stand-in: there is no video, file or voice input to turn off.
    public void disableVideoRecordAction(boolean disable) { }

    public void disableSendFileAction(boolean disable) { }

    public void disableAudioInput(boolean disable) { }
}
