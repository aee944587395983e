// Stand-in for TUIKit: the list of the signed-in user's group conversations, refreshed when its screen resumes or, while resumed, when IM data changes.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Each refresh rebuilds the whole item list from getConversationList, turning each conversation
 * into its group ID, shown name and last message text. The list hears IM changes only while it is
 * attached to a window.
 */
public class ConversationListLayout extends RecyclerView {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo messageInfo);
    }

    private final ConversationAdapter adapter = new ConversationAdapter();
    private final Runnable onChange = () -> {
        // A context that is not a LifecycleOwner gets every change. Otherwise, changes made before
        // the screen resumes are skipped and picked up by the ON_RESUME refresh.
        if (!(getContext() instanceof LifecycleOwner)
                || ((LifecycleOwner) getContext()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) refresh();
    };

    public ConversationListLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_RESUME) refresh();
            });
        }
    }

    @Override
    public ConversationAdapter getAdapter() { return adapter; }

    private void refresh() {
        List<ConversationInfo> items = new ArrayList<>();
        for (V2TIMConversation c : V2TIMManager.getConversationManager().getConversationList()) {
            items.add(new ConversationInfo(c.getGroupID(), c.getShowName(),
                    c.getLastMessage() == null ? null : new MessageInfo(c.getLastMessage()).getText()));
        }
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        V2TIMManager.getConversationManager().addConversationListener(onChange);
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        V2TIMManager.getConversationManager().removeConversationListener(onChange);
        super.onDetachedFromWindow();
    }

    public static class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ConversationInfo> items = new ArrayList<>();
        private OnItemClickListener listener;

        public void setOnItemClickListener(OnItemClickListener listener) { this.listener = listener; }

        /** null when position is outside the list. */
        public ConversationInfo getItem(int position) {
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public int getItemCount() { return items.size(); }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            row.addView(new TextView(parent.getContext()));
            row.addView(new TextView(parent.getContext()));
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ConversationInfo item = items.get(position);
            ViewGroup row = (ViewGroup) holder.itemView;
            ((TextView) row.getChildAt(0)).setText(item.getTitle());
            ((TextView) row.getChildAt(1)).setText(item.getLastMessage());
            row.setOnClickListener(v -> {
                if (listener != null) listener.onItemClick(v, holder.getAdapterPosition(), item);
            });
        }
    }
}
