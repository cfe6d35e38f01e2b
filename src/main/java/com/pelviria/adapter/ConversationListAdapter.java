/*
 * Feeds the conversation list. The constructor loads conversations from the database helper and
 * redraws on every Realm change, and getView fills each row from the conversation's last message.
 * Each row gets a sender name taken from cached user info, the sender name or the conversation id.
 * It also gets an avatar, a preview that differs for own and others' text or photo messages, a
 * relative time and a status icon. Unread received messages get bold, colored text, and every
 * other row is reset to regular gray so recycled rows carry nothing over.
 */
package com.pelviria.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviria.MekaFireBase;
import com.pelviria.R;
import com.pelviria.database.DatabaseHelper;
import com.pelviria.listener.OnFetchUserInfoListener;
import com.pelviria.model.Conversation;
import com.pelviria.model.MekaUser;
import com.pelviria.model.Message;
import com.pelviria.util.DateTimeUtil;
import com.pelviria.util.StringUtil;
import com.pelviria.util.UserInfoUtil;
import com.pelviria.util.glidetransformation.CropCircleTransformation;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class ConversationListAdapter extends BaseAdapter {

    Activity context;
    /**
     * Reassigned on every getView call, so it only refers to the row currently being bound.
     */
    private HomeListMessageViewHolder holder;
    private LayoutInflater inflater;
    /**
     * Live Realm results; the listener added in the constructor keeps the list in step with
     * database writes.
     */
    RealmResults<Conversation> conversations;
    private Conversation selectedConversation;
    /**
     * Loaded once in the constructor and switched per row in getView, depending on whether the
     * last message is new.
     */
    Typeface tfRegular, tfBold, tfMedium;

    public ConversationListAdapter(Activity context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conversations = DatabaseHelper.getInstance().getListConversations();
        // Any change to the results, such as a new last message, triggers a full redraw of the
        // visible rows.
        conversations.addChangeListener(new RealmChangeListener<RealmResults<Conversation>>() {
            @Override
            public void onChange(RealmResults<Conversation> element) {
                notifyDataSetChanged();
            }
        });
        tfRegular = TypefaceUtils.load(context.getAssets(), "fonts/Lato-Regular.ttf");
        tfBold = TypefaceUtils.load(context.getAssets(), "fonts/Lato-Bold.ttf");
        tfMedium = TypefaceUtils.load(context.getAssets(), "fonts/Lato-Medium.ttf");
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int i) {
        return conversations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id only holds until the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A row is inflated and its views are looked up only once; recycled rows get the holder
        // back from the view tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_list, null);

            holder = new HomeListMessageViewHolder();
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.tvName);
            holder.tvTime = (TextView) convertView
                    .findViewById(R.id.tvTime);
            holder.tvContent = (TextView) convertView
                    .findViewById(R.id.tvContent);
            holder.ivAvatar = (ImageView) convertView
                    .findViewById(R.id.ivAvatar);
            holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);

            convertView.setTag(holder);
        } else {
            holder = (HomeListMessageViewHolder) convertView.getTag();
        }

        Conversation conversation = (Conversation) getItem(i);
        Message message = conversation.getLastMessage();

        // Without cached user info, the name falls back to the message's sender name, or to the
        // conversation id when that is null or empty, and the user info is fetched.
        if (UserInfoUtil.getUserInfo(message.getSenderUniqueId()) == null) {
            if (StringUtil.isNullOrEmpty(message.getSenderName()))
                holder.tvName.setText(message.getConversationId());
            else
                holder.tvName.setText(message.getSenderName());

            MekaFireBase.getInstance().fetchUserInfo(message.getSenderUniqueId(), new OnFetchUserInfoListener() {
                @Override
                public void onCompleted(MekaUser user) {
                }
            });
        } else {
            holder.tvName.setText(UserInfoUtil.getUserInfo(message.getSenderUniqueId()).getName());
        }

        // A missing avatar url shows the default circle directly instead of starting a load.
        if (StringUtil.isNullOrEmpty(message.getSenderAvatarUrl())) {
            holder.ivAvatar.setImageResource(R.drawable.default_avatar_circle);
        } else {
            Glide.with(context)
                    .load(message.getSenderAvatarUrl())
                    .bitmapTransform(new CropCircleTransformation(context))
                    .placeholder(R.drawable.default_avatar_circle)
                    .into(holder.ivAvatar);
        }

        // Own messages are prefixed with the localized "you" string. For incoming photos the
        // preview reuses the name already set in tvName above, so the name must be bound first.
        if (message.isOutgoing()){
            if (message.getMessageType() == Message.MessageType.Text)
                holder.tvContent.setText(context.getString(R.string.you) + ": " + message.getContent());
            else
                holder.tvContent.setText(context.getString(R.string.you) + " " + context.getString(R.string.x_sent_a_photo));
        } else {
            if (message.getMessageType() == Message.MessageType.Text)
                holder.tvContent.setText(message.getContent());
            else
                holder.tvContent.setText(holder.tvName.getText() + " " + context.getString(R.string.x_sent_a_photo));
        }

        holder.tvTime.setText(DateTimeUtil.getTimeAgo(message.getTime()));

        // Received_Seen hides the status icon. Each other listed status shows a fixed icon, except
        // Seen, which loads the sender's avatar as a small circle in its place.
        Message.MessageStatus status = message.getStatusType();
        if (status == Message.MessageStatus.Received_Seen) {
            holder.ivStatus.setVisibility(View.GONE);
        } else {
            holder.ivStatus.setVisibility(View.VISIBLE);
            if (status == Message.MessageStatus.Received_New) {
                holder.ivStatus.setImageResource(R.drawable.ic_msg_new);
            } else if (status ==  Message.MessageStatus.Sent) {
                holder.ivStatus.setImageResource(R.drawable.ic_msg_sent);
            } else if (status ==  Message.MessageStatus.Delivery) {
                holder.ivStatus.setImageResource(R.drawable.ic_msg_received);
            } else if (status ==  Message.MessageStatus.Seen) {
                Glide.with(context).load(message.getSenderAvatarUrl())
                        .centerCrop()
                        .bitmapTransform(new CropCircleTransformation(context))
                        .into(holder.ivStatus);
            } else if (status == Message.MessageStatus.Failed) {
                holder.ivStatus.setImageResource(R.drawable.ic_msg_failed);
            } else if (status == Message.MessageStatus.Sending) {
                holder.ivStatus.setImageResource(R.drawable.ic_msg_sending);
            }
        }

        // Both branches set every style, since a recycled row keeps whatever the previous row
        // left.
        if (status == Message.MessageStatus.Received_New) {
            holder.tvName.setTypeface(tfBold);
            holder.tvContent.setTypeface(tfMedium);
            holder.tvContent.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            holder.tvName.setTypeface(tfRegular);
            holder.tvContent.setTypeface(tfRegular);
            holder.tvContent.setTextColor(context.getResources().getColor(R.color.text_color_gray));
            holder.tvTime.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        }

        return convertView;
    }

    public Conversation getSelectedConversation() {
        return selectedConversation;
    }

    public void setSelectedConversation(Conversation selectedConversation) {
        this.selectedConversation = selectedConversation;
    }

}
