// Stand-in for TUIKit: the list of a chat's messages (position 0 is an empty header, so message n sits at position n).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps MessageInfo wrappers rebuilt from each setMessages list and draws each one as a row with
 * the sender's nickname (or ID when there is none) over a content frame. Custom messages go to the
 * draw listener when one is set; everything else becomes plain text. Long presses and name taps
 * pass the adapter position, which counts the header row, to the item listener.
 */
public class MessageLayout extends RecyclerView {
    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    public interface ICustomMessageViewGroup {
        void addMessageContentView(View view);
    }

    /** Draws custom (non-text) messages; without one their data is shown as text. */
    public interface IOnCustomMessageDrawListener {
        void onDraw(ICustomMessageViewGroup parent, MessageInfo info);
    }

    private static class ContentView extends FrameLayout implements ICustomMessageViewGroup {
        ContentView(Context context) { super(context); }

        @Override
        public void addMessageContentView(View view) {
            removeAllViews();
            addView(view);
        }
    }

    private final List<MessageInfo> messages = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private IOnCustomMessageDrawListener onCustomMessageDrawListener;

    public MessageLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MessageAdapter());
    }

    public void setMessages(List<V2TIMMessage> list) {
        messages.clear();
        for (V2TIMMessage m : list) messages.add(new MessageInfo(m));
        getAdapter().notifyDataSetChanged();
    }

    public List<MessageInfo> getMessages() { return messages; }

    public void setOnItemClickListener(OnItemClickListener listener) { onItemClickListener = listener; }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) { onCustomMessageDrawListener = listener; }

    /** Offers copy and delete for the message; index is its place in the message list (not used). */
    public void showItemPopMenu(int index, MessageInfo info, View view) {
        if (info == null) return;
        PopupMenu menu = new PopupMenu(getContext(), view == null ? this : view);
        menu.getMenu().add(Menu.NONE, 1, 0, "复制");
        menu.getMenu().add(Menu.NONE, 2, 1, "删除");
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("message", info.getText()));
            } else {
                // Delete removes the message from its stored group and from this list directly,
                // without reloading the history.
                V2TIMManager.getMessageManager().deleteMessages(Collections.singletonList(info.getTimMessage()), null);
                messages.remove(info);
                getAdapter().notifyDataSetChanged();
            }
            return true;
        });
        menu.show();
    }

    private class MessageAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() { return messages.size() + 1; }

        @Override
        public int getItemViewType(int position) { return position == 0 ? 0 : 1; }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context c = parent.getContext();
            LinearLayout row = new LinearLayout(c);
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (viewType == 1) {
                row.setOrientation(LinearLayout.VERTICAL);
                int pad = (int) (8 * c.getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                row.addView(new TextView(c));
                row.addView(new ContentView(c));
            }
            return new ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position == 0) return;
            MessageInfo info = messages.get(position - 1);
            ViewGroup row = (ViewGroup) holder.itemView;
            TextView name = (TextView) row.getChildAt(0);
            ContentView content = (ContentView) row.getChildAt(1);
            V2TIMMessage m = info.getTimMessage();
            name.setText(m.getNickName() != null ? m.getNickName() : m.getSender());
            name.setOnClickListener(v -> {
                if (onItemClickListener != null) onItemClickListener.onUserIconClick(v, holder.getAdapterPosition(), info);
            });
            content.removeAllViews();
            if (m.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM && onCustomMessageDrawListener != null) {
                onCustomMessageDrawListener.onDraw(content, info);
            } else {
                TextView text = new TextView(getContext());
                text.setText(info.getText());
                content.addMessageContentView(text);
            }
            content.setOnLongClickListener(v -> {
                if (onItemClickListener != null) onItemClickListener.onMessageLongClick(v, holder.getAdapterPosition(), info);
                return true;
            });
        }
    }
}
