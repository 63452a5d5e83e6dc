/*
 * Shows a list of EmojiChat images in a RecyclerView, one chat_emoji_row per item, with Glide
 * loading each item's drawable() into the row's image view. A tap on an image passes that item to
 * the listener given to setOnRecyclerViewItemClickListener. The adapter holds the caller's list
 * itself rather than a copy, so changes to that list appear once the adapter is notified.
 */
package com.selrivio.sdk.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrivio.sdk.R;
import com.selrivio.sdk.entity.EmojiChat;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class EmojiChatsAdapter extends RecyclerView.Adapter<EmojiChatsAdapter.MyViewHolder> {

    Context context;
    ArrayList<EmojiChat> emojis;


    public EmojiChatsAdapter(Context context, ArrayList<EmojiChat> emojis) {
        super();
        this.context = context;
        this.emojis = emojis;

    }

    @Override
    public int getItemCount() {
        return emojis.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView emojiImage;

        public MyViewHolder(View view) {
            super(view);

            emojiImage = view.findViewById(R.id.emoji_image);

        }
    }

    /**
     * Read when an image is tapped, not when it is bound, so the listener can be set after rows
     * are shown, but it must be set before the first tap.
     */
    private RecyclerViewClickListener listener;
    public void setOnRecyclerViewItemClickListener(RecyclerViewClickListener clickListener) {
        listener = clickListener;
    }
    public interface RecyclerViewClickListener {
        public void onItemClick(EmojiChat emoji);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Glide.with(context).load(emojis.get(position).drawable()).into(holder.emojiImage);
        holder.emojiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               listener.onItemClick(emojis.get(position));
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_emoji_row, parent, false);

        return new MyViewHolder(itemView);
    }

}
