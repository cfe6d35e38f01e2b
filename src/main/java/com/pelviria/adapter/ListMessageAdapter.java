/*
 * Binds the messages of one conversation, held as live Realm results, to a RecyclerView.
 * getItemViewType picks one of four layouts from direction and type. onBindViewHolder compares
 * each message with its neighbours to decide whether to show its time, a date label and the sender
 * avatar, and which bubble background to use. On each database change, every message still
 * Received_New is reported to the hosting chat activity before the list redraws. The constructor's
 * Activity must be an ActivityChat, and removeChangeListener detaches the listener when the list
 * is no longer shown.
 */
package com.pelviria.adapter;

import android.app.Activity;
import android.graphics.Color;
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

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.Calendar;

public class ListMessageAdapter extends RecyclerView.Adapter<ListMessageViewHolder> {

    Activity context;
    RealmResults<Message> messages;

    public ListMessageAdapter(final Activity context, String conversationId) {
        this.context = context;
        messages = DatabaseHelper.getInstance().getAllMessageByConversation(conversationId);
        // The context is cast to ActivityChat here, so the adapter needs that host whenever
        // Received_New messages exist. The loop walks the whole result set, so the same message is
        // reported again on every later change until its status moves on.
        messages.addChangeListener(new RealmChangeListener<RealmResults<Message>>() {
            @Override
            public void onChange(RealmResults<Message> element) {
                if (element != null && element.size() > 0){
                    for (Message msg : element) {
                        if (msg.getStatusType() == Message.MessageStatus.Received_New){
                            ((ActivityChat)context).onReceivedNewMessage(msg.getPacketId());
                        }
                    }
                }

                notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Removes every listener on the results, including the one added in the constructor; without
     * it the host keeps being called after it stops showing the list.
     */
    public void removeChangeListener(){
        if (messages != null) {
            messages.removeChangeListeners();
        }
    }

    /**
     * Returns null for an empty conversation, otherwise the newest entry at index size - 1.
     */
    public Message getLastItem(){
        if(messages == null || messages.size() == 0)
            return null;
        
        return messages.get(messages.size() -1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Returns a MessageItemViewType ordinal. Any type other than Text or Photo falls back to
     * OutgoingText, the same layout as an outgoing text.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = messages.get(position);
        boolean isOutgoing = message.isOutgoing();
        Message.MessageType type = message.getMessageType();

        if (isOutgoing) {
            if (type == Message.MessageType.Text)
                return MessageItemViewType.OutgoingText.ordinal();
            else if (type == Message.MessageType.Photo)
                return MessageItemViewType.OutgoingPhoto.ordinal();
        } else {
            if (type == Message.MessageType.Text)
                return MessageItemViewType.IncomingText.ordinal();
            else if (type == Message.MessageType.Photo)
                return MessageItemViewType.IncomingPhoto.ordinal();
        }

        return MessageItemViewType.OutgoingText.ordinal();
    }

    @Override
    public ListMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays 0 if viewType matches none of the four ordinals; getItemViewType only returns
        // those four.
        int layoutId = 0;

        if (viewType == MessageItemViewType.OutgoingText.ordinal()) {
            layoutId = R.layout.view_chatitem_outgoing_text;
        } else if (viewType == MessageItemViewType.IncomingText.ordinal()) {
            layoutId = R.layout.view_chatitem_incoming_text;
        } else if (viewType == MessageItemViewType.OutgoingPhoto.ordinal()) {
            layoutId = R.layout.view_chatitem_outgoing_photo;
        } else if (viewType == MessageItemViewType.IncomingPhoto.ordinal()) {
            layoutId = R.layout.view_chatitem_incoming_photo;
        }


        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

        ListMessageViewHolder holder = new ListMessageViewHolder(itemView, viewType);

        return holder;

    }

    @Override
    public void onBindViewHolder(ListMessageViewHolder holder, int position) {
        Message message;

        message = messages.get(position);

        // The time is shown on the last message of a sender run or of a day. For example, with A,
        // A, B on one day, position 0 hides it, position 1 shows it because B follows, and
        // position 2 shows it because the last position never counts as same sender.
        if (!isSameSenderWithNextMessage(position)){
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(DateTimeUtil.getMessageTime(message.getTime()));
        } else if (!isSameDateWithNextMessage(position)) {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvTime.setText(DateTimeUtil.getMessageTime(message.getTime()));
        } else {
            holder.tvTime.setVisibility(View.GONE);
        }

        // A date label heads position 0 and each message whose calendar day differs from the one
        // before it.
        if (isSameDateWithPreviousMessage(position)){
            holder.tvLabel.setVisibility(View.GONE);
        } else {
            holder.tvLabel.setVisibility(View.VISIBLE);
            holder.tvLabel.setText(DateTimeUtil.getShortDateFormat(message.getTime()));
        }

        if (!message.isOutgoing()){
            // The null check covers layouts without an avatar view. The avatar sits on the first
            // message of a run, and later ones use INVISIBLE, which keeps its space so the bubbles
            // stay aligned.
            if (holder.ivAvatar != null) {
                if (isSameSenderWithPreviousMessage(position)) {
                    holder.ivAvatar.setVisibility(View.INVISIBLE);
                } else {
                    holder.ivAvatar.setVisibility(View.VISIBLE);

                    Glide.with(context)
                            .load(message.getSenderAvatarUrl())
                            .bitmapTransform(new CropCircleTransformation(context))
                            .placeholder(R.drawable.default_avatar_circle)
                            .into(holder.ivAvatar);
                }
            }
        }

        // Bubble backgrounds use a "first" shape to open a sender run and a "next" shape for each
        // following message from the same sender.
        if (message.getMessageType() == Message.MessageType.Text) {
            holder.tvContent.setText(message.getContent());
            if (message.isOutgoing()) {
                if (isSameSenderWithPreviousMessage(position)){
                    holder.tvContent.setBackgroundResource(R.drawable.bg_outgoing_next);
                } else {
                    holder.tvContent.setBackgroundResource(R.drawable.bg_outgoing_first);
                }
            } else {
                if (isSameSenderWithPreviousMessage(position)){
                    holder.tvContent.setBackgroundResource(R.drawable.bg_incoming_next);
                } else {
                    holder.tvContent.setBackgroundResource(R.drawable.bg_incoming_first);
                }
            }
        } else if (message.getMessageType() == Message.MessageType.Photo) {
            if (message.isOutgoing()) {
                // While an outgoing upload is between 0 and 100 exclusive, the local file is shown
                // under a color filter together with the progress bar. At 0 or 100 the bar is
                // hidden.
                if (message.getProgress() > 0 && message.getProgress() < 100) {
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
                } else {
                    // Otherwise a local file wins over the remote url, so a just-sent photo is
                    // shown from disk. A null or empty url is replaced by a fixed non-empty string
                    // before loading.
                    if (StringUtil.isNullOrEmpty(message.getLocal_path())) {
                        String url = message.getUrl();
                        if (StringUtil.isNullOrEmpty(url)) {
                            url = "x";
                        }

                        Glide.with(context)
                                .load(url)
                                .override(ScreenDimensionUtil.getChatPhotoWidth(), Target.SIZE_ORIGINAL)
                                .placeholder(R.drawable.default_photo)
                                .dontAnimate()
                                .fitCenter()
                                .into(holder.ivPhoto);
                    } else {
                        Glide.with(context)
                                .load(new File(message.getLocal_path()))
                                .override(ScreenDimensionUtil.getChatPhotoWidth(), Target.SIZE_ORIGINAL)
                                .placeholder(R.drawable.default_photo)
                                .dontAnimate()
                                .fitCenter()
                                .into(holder.ivPhoto);
                    }

                    holder.progressbarUpload.setVisibility(View.GONE);
                }
            } else {
                // An incoming photo with no url shows the default photo.
                if (!StringUtil.isNullOrEmpty(message.getUrl())) {
                    Glide.with(context)
                            .load(message.getUrl())
                            .override(ScreenDimensionUtil.getChatPhotoWidth(), Target.SIZE_ORIGINAL)
                            .into(holder.ivPhoto);
                } else {
                    // Clearing first cancels any pending Glide load on this recycled view so it
                    // can't overwrite the default photo.
                    Glide.clear(holder.ivPhoto);
                    holder.ivPhoto.setImageResource(R.drawable.default_photo);
                }
            }
        }

        // showMessageStatus does nothing when the holder has no status view.
        showMessageStatus(holder.ivStatus, position);
    }

    /**
     * Sent, Failed and Delivery each show their icon. Seen shows the sender's avatar only on the
     * very last message, so just one seen marker appears. Every other case leaves the view
     * INVISIBLE.
     */
    private void showMessageStatus(ImageView iv, int position) {
        if (iv != null) {
            Message message = messages.get(position);
            Message.MessageStatus status = message.getStatusType();
            if (status == Message.MessageStatus.Sent || status == Message.MessageStatus.Failed || status == Message.MessageStatus.Delivery) {
                if (status == Message.MessageStatus.Sent) {
                    iv.setImageResource(R.drawable.ic_msg_sent);
                } else if (status == Message.MessageStatus.Failed) {
                    iv.setImageResource(R.drawable.ic_msg_failed);
                } else if (status == Message.MessageStatus.Delivery) {
                    iv.setImageResource(R.drawable.ic_msg_received);
                }

                iv.setVisibility(View.VISIBLE);
            } else {
                if (position == getItemCount() - 1 && status == Message.MessageStatus.Seen) {
                    Glide.with(context)
                            .load(message.getSenderAvatarUrl())
                            .bitmapTransform(new CropCircleTransformation(context))
                            .placeholder(R.drawable.ic_msg_received)
                            .into(iv);

                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Compares year and day of year in the device's default time zone, so 23:59 and 00:01 of the
     * next day count as different dates even though they are two minutes apart.
     */
    private boolean isSameDateWithPreviousMessage(int position) {
        if (position == 0){
            return false;
        }

        Message prevMessage = messages.get(position - 1);
        Message thisMessage = messages.get(position);

        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(prevMessage.getTime());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(thisMessage.getTime());

        return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Same year and day-of-year comparison as the previous-message check, made against the
     * following message.
     */
    private boolean isSameDateWithNextMessage(int position) {
        if (position == getItemCount()){
            return false;
        }

        Message nextMessage = messages.get(position + 1);
        Message thisMessage = messages.get(position);

        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(nextMessage.getTime());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(thisMessage.getTime());

        return ((cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * The last position has no successor and returns false, which is what makes the newest message
     * always show its time.
     */
    private boolean isSameSenderWithNextMessage(int position) {
        if (position >= messages.size() - 1) {
            return false;
        }

        Message thisMessage = messages.get(position);
        Message nextMessage = messages.get(position + 1);

        return StringUtil.isEquals(nextMessage.getSender(), thisMessage.getSender());
    }

    /**
     * Position 0 returns false, so the first message always opens a run with a "first" bubble and,
     * if incoming, a visible avatar where the layout has one.
     */
    private boolean isSameSenderWithPreviousMessage(int position) {
        if (position == 0) {
            return false;
        }

        Message prevMessage = messages.get(position - 1);
        Message thisMessage = messages.get(position);

        return StringUtil.isEquals(prevMessage.getSender(), thisMessage.getSender());
    }

}
