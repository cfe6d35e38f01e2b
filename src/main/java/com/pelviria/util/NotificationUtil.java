/*
 * Builds and posts Android status-bar notifications through the PugNotification builder: one per
 * chat sender for incoming messages, plus a fixed reminder that opens the splash screen. Each
 * sender's unique id is mapped to a notification id, so later messages from the same sender reuse
 * that id and cancelNotification can find it. Whether a chat notification appears, and its text,
 * sound and vibration, come from SettingUtil switches, which default to true. The sender passed to
 * setCurrentChatUser is suppressed, so the chat screen should update it as it opens and closes.
 */
package com.pelviria.util;

import android.app.Notification;
import android.os.Bundle;

import br.com.goncalves.pugnotification.notification.Load;
import br.com.goncalves.pugnotification.notification.PugNotification;

import com.pelviria.MekaApplication;
import com.pelviria.R;
import com.pelviria.model.Message;
import com.pelviria.view.ActivityChat;
import com.pelviria.view.ActivitySplash;

import java.util.HashMap;
import java.util.Random;

public class NotificationUtil {

    /**
     * Sender unique id to notification id, created lazily by randomNotifId; entries are only added
     * or overwritten, never removed here.
     */
    private static HashMap<String, Integer> hashNotifId = null;
    //for keep current chat user to not show
    //notification if in notification target unique id
    //are current chat user
    private static String currentChatUser = null;

    /**
     * Returns -1 to mean no id is assigned, both when the map does not exist yet and when the
     * sender has no entry.
     */
    private static int getNotifIdFromUniqueId(String uniqueId) {
        if (hashNotifId != null && hashNotifId.keySet().contains(uniqueId)) {
            return hashNotifId.get(uniqueId);
        }
        return -1;
    }

    /**
     * Creates a fresh random id and stores it for the sender, replacing any earlier id, then
     * returns it.
     */
    private static int randomNotifId(String uniqueId) {
        Random rnd = new Random();
        int n = rnd.nextInt();
        //need return positive value
        n = Math.abs(n);
        if (hashNotifId == null) {
            hashNotifId = new HashMap<String, Integer>();
        }
        hashNotifId.put(uniqueId, n);
        return n;
    }

    /**
     * Shows, or replaces, the notification for the message's sender, unless notifications are
     * switched off or that sender is the current chat user.
     */
    public static void showChatNotification(
            Message message
    ) {
        // Without a sender name there is no title fallback, and without a unique id there is no
        // key for the id map.
        if (message == null
                || StringUtil.isNullOrEmpty(message.getSenderName())
                || StringUtil.isNullOrEmpty(message.getSenderUniqueId())) {
            return;
        }

        //check setting and current chat user
        if (!SettingUtil.getValue(SettingUtil.KEY_SHOW_NOTIF)
                || (!StringUtil.isNullOrEmpty(currentChatUser)
                && currentChatUser.equals(message.getSenderUniqueId()))) {
            //user don't show notification
            //or currently user want to chat with this user

            return;
        }

        // Carries the conversation id under "jid" to ActivityChat when the notification is tapped.
        Bundle b = new Bundle();
        b.putString("jid", message.getConversationId());

        Load notif = PugNotification
                .with(MekaApplication.getContext())
                .load();
        notif.autoCancel(true);
        notif.smallIcon(R.drawable.ic_launcher_transparent);
        notif.largeIcon(R.drawable.ic_launcher);
        int notifId = getNotifIdFromUniqueId(message.getSenderUniqueId());
        if (notifId == -1) {
            //no notification id assigned to this sender yet
            notifId = randomNotifId(message.getSenderUniqueId());
        }

        // Reusing the sender's id means a second message from that sender replaces the first
        // notification instead of adding another.
        notif.identifier(notifId);
        String userName;
        if (UserInfoUtil.getUserInfo(message.getSenderUniqueId()) == null) {
            //no cached user info, fall back to the sender name in the message
            userName = message.getSenderName();
        } else {
            userName = UserInfoUtil.getUserInfo(message.getSenderUniqueId()).getName();
        }
        notif.title(userName);
        // Every type other than Text gets the photo wording, and only text content can be
        // previewed.
        if (message.getMessageType() == Message.MessageType.Text) {
            if (SettingUtil.getValue(SettingUtil.KEY_MESSAGE_PREVIEW)) {
                notif.message(message.getContent());
                notif.ticker(message.getContent());
            } else {
                notif.message(userName + " " + MekaApplication.getContext().getString(R.string.x_sent_you_a_message));
                notif.ticker(userName + " " + MekaApplication.getContext().getString(R.string.x_sent_you_a_message));
            }
        } else {
            notif.message(userName + " " + MekaApplication.getContext().getString(R.string.x_sent_you_a_photo));
            notif.ticker(userName + " " + MekaApplication.getContext().getString(R.string.x_sent_you_a_photo));
        }

        //check sound and vibrate
        if (SettingUtil.getValue(SettingUtil.KEY_SOUND)
                && SettingUtil.getValue(SettingUtil.KEY_VIBRATE)) {
            //sound and vibrate all true
            notif.flags(Notification.DEFAULT_ALL);
        } else if (!SettingUtil.getValue(SettingUtil.KEY_SOUND)
                && SettingUtil.getValue(SettingUtil.KEY_VIBRATE)) {
            //sound false vibrate true
            notif.flags(Notification.DEFAULT_VIBRATE);
        } else if (SettingUtil.getValue(SettingUtil.KEY_SOUND)
                && !SettingUtil.getValue(SettingUtil.KEY_VIBRATE)) {
            //sound true vibrate false
            notif.flags(Notification.DEFAULT_SOUND);
        } else {
            //sound and vibrate all false
            notif.flags(Notification.DEFAULT_LIGHTS);
        }

        notif.click(ActivityChat.class, b);
        // The builder calls above only configure it; build posts the notification.
        notif.simple().build();
    }

    /**
     * Show a reminder notification that opens the splash screen
     */
    public static void showWeMissYouNotification() {
        Load notif = PugNotification
                .with(MekaApplication.getContext())
                .load();
        notif.autoCancel(true);
        notif.smallIcon(R.drawable.ic_launcher_transparent);
        notif.largeIcon(R.drawable.ic_launcher);
        // The fixed id makes a new reminder replace any reminder still shown.
        notif.identifier(777);
        notif.title(R.string.we_miss_you_title);
        notif.message(R.string.we_miss_you_message);
        notif.flags(Notification.DEFAULT_ALL);

        Bundle b = new Bundle();
        // Marks the splash launch as coming from this reminder.
        b.putBoolean("from_we_miss_you", true);
        notif.click(ActivitySplash.class, b);
        notif.simple().build();
    }

    /**
     * Clears the notification recorded for that sender, using the same id lookup as
     * showChatNotification.
     */
    public static void cancelNotification(String uniqueId) {
        int notifId = getNotifIdFromUniqueId(uniqueId);
        PugNotification.with(MekaApplication.getContext()).cancel(notifId);
    }

    /**
     * Pass null or a blank string to stop suppressing any sender, since the check uses
     * isNullOrEmpty.
     */
    public static void setCurrentChatUser(String currentChatUser) {
        NotificationUtil.currentChatUser = currentChatUser;
    }
}
