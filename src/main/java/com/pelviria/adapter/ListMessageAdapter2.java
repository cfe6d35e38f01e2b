/*
 * Binds one conversation's messages, read as live Realm results, into a RecyclerView of chat
 * bubbles. The constructor runs the query and registers a change listener that redraws the whole
 * list and passes every message still marked Received_New to the host, which must therefore be an
 * ActivityChat. getItemViewType maps direction and message type to one of four view types,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder compares each message with
 * its neighbours to choose the time, the date or gap label, the avatar and the bubble shape. A
 * long press stores the message for getSelectedMessage, and removeChangeListener stops the live
 * updates.
 */
package com.pelviria.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.pelviria.R;
import com.pelviria.database.DatabaseHelper;
import com.pelviria.model.Message;
import com.pelviria.util.DateTimeUtil;
import com.pelviria.util.ScreenDimensionUtil;
import com.pelviria.util.StringUtil;
import com.pelviria.util.glidetransformation.ColorFilterTransformation;
import com.pelviria.util.glidetransformation.CropCircleTransformation;
import com.pelviria.value.MessageItemViewType;
import com.pelviria.view.ActivityChat;
import com.pelviria.view.ActivityFriendDetailInfo;
import com.pelviria.view.ActivityViewImage;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.Calendar;

public class ListMessageAdapter2 extends RecyclerView.Adapter<ListMessageViewHolder> {
    /**
     * Live Realm results: their size and contents follow the database, and the listener below
     * redraws the list after each change.
     */
    RealmResults<Message> messages;
    Activity context;
    public ListMessageAdapter2(final Activity context, String conversionId) {
        this.context = context;
        messages = DatabaseHelper.getInstance().getAllMessageByConversation(conversionId);
        // The listener captures the constructor's context and casts it to ActivityChat on every
        // change, so any other Activity type fails with a ClassCastException on the first update.
        messages.addChangeListener(new RealmChangeListener<RealmResults<Message>>() {
            @Override
            public void onChange(RealmResults<Message> element) {
                // The list is redrawn before the scan, so rows already show the new data when the
                // host is told about new messages.
                notifyDataSetChanged();
                if(element != null && element.size() > 0){
                    for(Message msg : element){
                        // The scan covers the whole conversation, not just the changed rows. A
                        // packet id is reported again on every change for as long as its message
                        // keeps the Received_New status.
                        if(msg.getStatusType() == Message.MessageStatus.Received_New){
                            ((ActivityChat)context).onReceivedNewMessage(msg.getPacketId());
                        }
                    }

                }
            }
        });
    }

    /**
     * Removes all listeners on the results, including the one added in the constructor; until this
     * is called the adapter keeps reacting to database changes.
     */
    public void removeChangeListener(){
        if(messages != null){
            messages.removeChangeListeners();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it shifts whenever a message is inserted before it.
        return position;
    }

    /**
     * Returns the message at the end of the query's order, or null when the conversation has no
     * messages.
     */
    public Message getLastItem(){
        if(messages != null && messages.size() != 0){
            return messages.get(messages.size() - 1);
        }
        else{
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an outgoing Photo gives OutgoingPhoto, and an incoming Text gives IncomingText.
        Message message = messages.get(position);
        boolean isOutgoing = message.isOutgoing();
        Message.MessageType type = message.getMessageType();
        if(isOutgoing){
            if(type == Message.MessageType.Text){
                return MessageItemViewType.OutgoingText.ordinal();
            }else if(type == Message.MessageType.Photo){
                return MessageItemViewType.OutgoingPhoto.ordinal();
            }

        }else{
            if(type == Message.MessageType.Text){
                return MessageItemViewType.IncomingText.ordinal();
            }else if(type == Message.MessageType.Photo){
                return MessageItemViewType.IncomingPhoto.ordinal();
            }
        }

        // A message type other than Text or Photo gets the outgoing text layout, whatever its
        // direction.
        return MessageItemViewType.OutgoingText.ordinal();
    }

    @Override
    public ListMessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The type is one of the four ordinals returned by getItemViewType, and each selects its
        // own layout.
        int layout = 0;
        if(type == MessageItemViewType.OutgoingText.ordinal()){
            layout = R.layout.view_chatitem_outgoing_text;
        }else if(type == MessageItemViewType.IncomingText.ordinal()){
            layout = R.layout.view_chatitem_incoming_text;
        }else if(type == MessageItemViewType.OutgoingPhoto.ordinal()){
            layout = R.layout.view_chatitem_outgoing_photo;
        }else if(type == MessageItemViewType.IncomingPhoto.ordinal()){
            layout = R.layout.view_chatitem_incoming_photo;
        }
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        // Passing the type lets the holder look up only the views that this layout contains.
        return new ListMessageViewHolder(itemView, type);
    }

    @Override
    public void onBindViewHolder(ListMessageViewHolder holder, final int position) {
        final Message message = messages.get(position);
        // The time is shown at the end of each run of messages: when the next message comes from
        // another sender, when this is the last message, or when the next message falls on another
        // day. For the last message the sender check already returns false, so the next-day check
        // never reads past the end. Example: A 9:00, A 9:05, B 9:06 hides the time on the first
        // message and shows it on the second.
        if(!isSameSenderWithNextMessage(position)){
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(DateTimeUtil.getMessageTime(message.getTime()));
        }
        else if(!isSameDateWithNextMessage(position)){
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(DateTimeUtil.getMessageTime(message.getTime()));
        }else{
            holder.tvTime.setVisibility(View.GONE);
        }

        // A new calendar day, including position 0, gets a short date label. On the same day, a
        // gap of more than 20 minutes gets "at" plus the short time. Example: 10:00 followed by
        // 10:25 labels the second message "at 10:25".
        if(isSameDateWithPreviousMessage(position)){
            if(isSameDateWithPreviousMessageButSoLong(position)){
                holder.tvLabel.setVisibility(View.VISIBLE);
                holder.tvLabel.setText(context.getString(R.string.at) + " " + DateTimeUtil.getShortTimeFormat(message.getTime()));
            }else {
                holder.tvLabel.setVisibility(View.GONE);
            }
        }else{
            holder.tvLabel.setVisibility(View.VISIBLE);
            holder.tvLabel.setText(DateTimeUtil.getShortDateFormat(message.getTime()));
        }

        // Avatars exist only on incoming rows. INVISIBLE rather than GONE keeps the bubble indent
        // inside a run from one sender, where only the first message shows the avatar.
        if(!message.isOutgoing()){
            if(holder.ivAvatar != null){
                if(isSameSenderWithPreviousMessage(position)){
                    holder.ivAvatar.setVisibility(View.INVISIBLE);
                }else{
                    holder.ivAvatar.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(message.getSenderAvatarUrl())
                            .bitmapTransform(new CropCircleTransformation(context))
                            .placeholder(R.drawable.default_avatar_circle)
                            .into(holder.ivAvatar);

                    holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("from", "nearby");
                            bundle.putString("uniqueId", message.getConversationId());
                            Intent i = new Intent(context, ActivityFriendDetailInfo.class);
                            i.putExtras(bundle);

                        }
                    });
                }

                // Tapping an incoming avatar opens the friend detail screen, with the conversation
                // id passed as uniqueId.
                holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("uniqueId", message.getConversationId());
                        Intent i = new Intent(context, ActivityFriendDetailInfo.class);
                        i.putExtras(bundle);
                        context.startActivity(i);
                    }
                });
            }
        }

        // The first bubble of a run from one sender gets the "first" background, and later bubbles
        // get the "next" shape, for each direction.
        if(message.getMessageType() == Message.MessageType.Text){
            holder.tvContent.setText(message.getContent());
            if(message.isOutgoing()){
                if(isSameSenderWithPreviousMessage(position)){
                    holder.tvContent.setBackgroundResource(R.drawable.bg_outgoing_next);
                }
                else{
                    holder.tvContent.setBackgroundResource(R.drawable.bg_outgoing_first);
                }
            }
            else{
                if(isSameSenderWithPreviousMessage(position)){
                    holder.tvContent.setBackgroundResource(R.drawable.bg_incoming_next);
                }
                else{
                    holder.tvContent.setBackgroundResource(R.drawable.bg_incoming_first);
                }
            }

            // The listener looks up the message by the captured position when the press happens.
            // Returning false leaves the long press unconsumed, so the context menu registered by
            // ListMessageViewHolder still opens.
            holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setSelectedMessage(messages.get(position));
                    return false;
                }
            });

        }else if(message.getMessageType() == Message.MessageType.Photo){
            if(message.isOutgoing()){
                // A progress strictly between 0 and 100 means an upload is running. The local file
                // is drawn under a dark translucent filter and the ring shows the percentage, for
                // example 40.
                if(message.getProgress() > 0 && message.getProgress() < 100){
                    Glide.with(context)
                            .load(new File(message.getLocal_path()))
                            .bitmapTransform(new ColorFilterTransformation(context, Color.parseColor("#99000000")))
                                    .override(ScreenDimensionUtil.getChatPhotoWidth(), Target.SIZE_ORIGINAL)
                            .placeholder(R.drawable.default_photo)
                            .dontAnimate()
                            .fitCenter()
                            .into(holder.ivPhoto);

                    holder.progressbarUpload.setVisibility(View.VISIBLE);
                    holder.progressbarUpload.setProgress(message.getProgress());
                }else{
                    // When no upload is running (progress 0, 100 or any other value), the local
                    // file is preferred when a path is stored; otherwise the photo is loaded from
                    // the URL.
                    if(StringUtil.isNullOrEmpty(message.getLocal_path())){
                        String url = message.getUrl();
                        if(StringUtil.isNullOrEmpty(url)){
                            url = "x";
                        }
                        Glide.with(context)
                                .load(url)
                                .override(ScreenDimensionUtil.getChatPhotoWidth(), Target.SIZE_ORIGINAL)
                                .placeholder(R.drawable.default_photo)
                                .dontAnimate()
                                .fitCenter()
                                .into(holder.ivPhoto);

                    }else{
                        Glide.with(context)
                                .load(new File(message.getLocal_path()))
                                .override(ScreenDimensionUtil.getChatPhotoWidth(), Target.SIZE_ORIGINAL)
                                .placeholder(R.drawable.default_photo)
                                .dontAnimate()
                                .fitCenter()
                                .into(holder.ivPhoto);
                    }

                    // The ring is hidden explicitly, because a recycled holder may still show it
                    // from an earlier uploading message.
                    holder.progressbarUpload.setVisibility(View.GONE);
                }
            }
            else{
                // Incoming photos load only from the URL. With no URL, the default photo is shown.
                if(!StringUtil.isNullOrEmpty(message.getUrl())){
                    Glide.with(context)
                            .load(message.getUrl())
                            .placeholder(R.drawable.default_photo)
                            .override(ScreenDimensionUtil.getChatPhotoWidth(), Target.SIZE_ORIGINAL)
                            .into(holder.ivPhoto);
                }else{
                    // Clearing cancels any pending Glide load on this recycled view, so an earlier
                    // request cannot replace the default photo afterwards.
                    Glide.clear(holder.ivPhoto);
                    holder.ivPhoto.setImageResource(R.drawable.default_photo);
                }
            }

            holder.ivPhoto.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    setSelectedMessage(messages.get(position));
                    return false;
                }
            });

            // Both the URL and the local path are passed on, and either may be null or empty.
            holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ActivityViewImage.class);
                    i.putExtra("url", message.getUrl());
                    i.putExtra("localpath", message.getLocal_path());
                    context.startActivity(i);
                }
            });
        }

        // The status icon is set last, for every message type and both directions.
        showMessageStatus(holder.ivStatus, position);

    }

    @Override
    public void onViewRecycled(ListMessageViewHolder holder) {
        // The long-press listeners capture the bound position, so they are dropped when the row is
        // recycled. The null checks are needed because text rows have no photo view and photo rows
        // have no content text.
        if(holder.tvContent != null){
            holder.tvContent.setOnLongClickListener(null);
        }
        if(holder.ivPhoto != null){
            holder.ivPhoto.setOnLongClickListener(null);
        }
        super.onViewRecycled(holder);
    }

    /**
     * The view is null in layouts without a status icon. Sending, Sent, Failed and Delivery each
     * get their own icon. Seen shows the sender's circular avatar, but only on the last row. Every
     * other case hides the icon with INVISIBLE, so the row keeps its width.
     */
    private void showMessageStatus(ImageView iv, int position){
        if(iv != null){
            Message message = messages.get(position);
            Message.MessageStatus status = message.getStatusType();
            if(status == Message.MessageStatus.Sending || status == Message.MessageStatus.Sent ||
                    status == Message.MessageStatus.Failed  || status == Message.MessageStatus.Delivery){

                if(status == Message.MessageStatus.Sending){
                    iv.setImageResource(R.drawable.ic_msg_sending);
                }else if(status == Message.MessageStatus.Sent){
                    iv.setImageResource(R.drawable.ic_msg_sent);
                }else if(status == Message.MessageStatus.Failed){
                    iv.setImageResource(R.drawable.ic_msg_failed);
                }else if(status == Message.MessageStatus.Delivery){
                    iv.setImageResource(R.drawable.ic_msg_received);
                }
                iv.setVisibility(View.VISIBLE);
            }
            else{
                // Example: with 10 messages, only position 9 with status Seen shows the avatar; a
                // Seen message at position 8 hides its icon.
                if(position == getItemCount() - 1 && status == Message.MessageStatus.Seen){
                    Glide.with(context)
                            .load(message.getSenderAvatarUrl())
                            .bitmapTransform(new CropCircleTransformation(context))
                            .placeholder(R.drawable.ic_msg_received)
                            .into(iv);
                    iv.setVisibility(View.VISIBLE);
                }else{
                    iv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }


    /**
     * Calendar.getInstance uses the default time zone. Comparing the year together with the day of
     * the year separates Dec 31 from the following Jan 1, and the same day in different years.
     */
    private boolean isSameDateWithPreviousMessage(int position){
        if(position == 0){
            return false;
        }

        boolean result = false;
        Message prevMessage = messages.get(position - 1);
        Message thisMessage = messages.get(position);
        Calendar calPrev = Calendar.getInstance();
        calPrev.setTimeInMillis(prevMessage.getTime());
        Calendar calThis = Calendar.getInstance();
        calThis.setTimeInMillis(thisMessage.getTime());

        if(calPrev.get(Calendar.YEAR) == calThis.get(Calendar.YEAR) &&
                calPrev.get(Calendar.DAY_OF_YEAR) == calThis.get(Calendar.DAY_OF_YEAR)){
            result = true;
        }

        return result;
    }

    private boolean isSameDateWithPreviousMessageButSoLong(int position){
        if(position == 0){
            return false;
        }

        boolean result = false;
        Message prevMessage = messages.get(position - 1);
        Message thisMessage = messages.get(position);
        // The gap is absolute, and the integer divisions drop the remainders: 20 min 59 s gives
        // 20, which is false, and 21 min gives true. No date is checked here; onBindViewHolder
        // calls this only after the same-day test has passed.
        long seconds = (Math.abs(prevMessage.getTime() - thisMessage.getTime()))/1000;
        long minutes = seconds / 60;
        if(minutes > 20){
            result = true;
        }

        return result;
    }

    /**
     * onBindViewHolder calls this only when the next message has the same sender, which already
     * implies that position + 1 exists.
     */
    private boolean isSameDateWithNextMessage(int position){
        if(position == this.getItemCount()){
            return false;
        }

        boolean result = false;
        Message nextMessage = messages.get(position + 1);
        Message thisMessage = messages.get(position);
        Calendar calNext = Calendar.getInstance();
        calNext.setTimeInMillis(nextMessage.getTime());
        Calendar calThis = Calendar.getInstance();
        calThis.setTimeInMillis(thisMessage.getTime());

        if(calNext.get(Calendar.YEAR) == calThis.get(Calendar.YEAR) &&
                calNext.get(Calendar.DAY_OF_YEAR) == calThis.get(Calendar.DAY_OF_YEAR)){
            result = true;
        }

        return result;
    }

    private boolean isSameSenderWithNextMessage(int position){
        // The last message has no next message, so it counts as ending its run.
        if(position >= messages.size() - 1){
            return false;
        }
        else {
            Message thisMessage = messages.get(position);
            Message nextMessage = messages.get(position + 1);
            return StringUtil.isEquals(nextMessage.getSender(), thisMessage.getSender());
        }
    }

    private boolean isSameSenderWithPreviousMessage(int position){
        if(position == 0){
            return false;
        }
        else {
            Message prevMessage = messages.get(position - 1);
            Message thisMessage = messages.get(position);
            return StringUtil.isEquals(prevMessage.getSender(), thisMessage.getSender());
        }
    }

    /**
     * Holds the message most recently long-pressed, for the caller to read when a context menu
     * item is chosen; it is not cleared here.
     */
    private Message selectedMessage;

    public Message getSelectedMessage() {
        return selectedMessage;
    }

    public void setSelectedMessage(Message selectedMessage) {
        this.selectedMessage = selectedMessage;
    }
}
