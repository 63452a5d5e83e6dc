/*
 * Binds a list of EmojiChat entries to rows built from text_chat_row, showing each entry's chat()
 * text styled from the SDKTheme given at construction. The list is held by reference, not copied,
 * so changes the caller makes to it show only once the adapter is notified. A tap on a row's text
 * is reported to the one listener set through setOnRecyclerViewItemClickListener.
 */
package com.selrivio.sdk.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.SDKTheme;

import java.util.ArrayList;

/**
 * Shows one clickable text per preset chat, in the host's list colours and font. The twin of
 * EmojiChatsAdapter.
 */
public class TextChatsAdapter extends RecyclerView.Adapter<TextChatsAdapter.MyViewHolder> {

    private final Activity activity;
    private final ArrayList<EmojiChat> chats;
    private final SDKTheme theme;
    /**
     * Null until set, and taps before then are ignored. The click handler reads this field when
     * tapped, so replacing the listener also applies to rows bound earlier.
     */
    private OnRecyclerViewItemClickListener listener;

    public TextChatsAdapter(Activity activity, ArrayList<EmojiChat> chats, SDKTheme theme) {
        this.activity = activity;
        this.chats = chats;
        this.theme = theme;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClicked(EmojiChat emoji);
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView chatText;

        public MyViewHolder(View view) {
            super(view);
            chatText = view.findViewById(R.id.tv_text_chat);
        }
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.text_chat_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Every bind resets the text, style and click handler, so a recycled holder keeps nothing
        // from the row it showed before. The handler reports the entry captured here.
        final EmojiChat chat = chats.get(position);
        holder.chatText.setText(chat.chat());
        holder.chatText.setTypeface(theme.getFontTypeface());
        // The theme holds a colour resource id, which is resolved through the activity's resources
        // rather than used as a colour value.
        holder.chatText.setTextColor(activity.getResources().getColor(theme.getContainerListItemPrimaryTextColor()));
        holder.chatText.setBackgroundResource(theme.getContainerListItemBG());
        holder.chatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(chat);
                }
            }
        });
    }
}
