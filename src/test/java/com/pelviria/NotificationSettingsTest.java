/*
 * Feeds incoming messages straight to NotificationUtil.showChatNotification under different
 * SettingUtil values and checks what the notification manager holds. incoming builds a text
 * message from seed-binh with a new packet id each time. The first test goes from notifications
 * off, through the sender's chat being open, to preview off and then on. The second test reads the
 * channel of the latest notification to check sound and vibration.
 */
package com.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationChannel;

import com.pelviria.model.Message;
import com.pelviria.util.NotificationUtil;
import com.pelviria.util.SettingUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Notifications of received messages follow the settings: off, preview, sound and vibration, and the open chat. */
public class NotificationSettingsTest extends AppTest {

    private static Message incoming(String text) {
        // nanoTime gives every message its own packet id.
        Message message = new Message("n-" + System.nanoTime());
        message.setContent(text);
        message.setMessageType(Message.MessageType.Text);
        message.setSenderName("Binh");
        message.setSenderUniqueId("seed-binh");
        message.setConversationId("seed-binh");
        return message;
    }

    @Test
    public void notificationsFollowTheSettingsAndTheOpenChat() {
        SettingUtil.setValue(SettingUtil.KEY_SHOW_NOTIF, false);
        NotificationUtil.showChatNotification(incoming("hidden"));
        assertTrue(notifications().isEmpty());

        SettingUtil.setValue(SettingUtil.KEY_SHOW_NOTIF, true);
        NotificationUtil.setCurrentChatUser("seed-binh");
        NotificationUtil.showChatNotification(incoming("in the open chat"));
        // With seed-binh set as the open chat, nothing is posted even though notifications are on.
        assertTrue(notifications().isEmpty());

        // Clearing the open chat lets the next message notify again.
        NotificationUtil.setCurrentChatUser(null);
        SettingUtil.setValue(SettingUtil.KEY_MESSAGE_PREVIEW, false);
        NotificationUtil.showChatNotification(incoming("private"));
        // Without preview, the text is the sender name followed by the generic phrase, not the
        // content.
        assertEquals("Binh " + RuntimeEnvironment.getApplication().getString(R.string.x_sent_you_a_message),
                notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        SettingUtil.setValue(SettingUtil.KEY_MESSAGE_PREVIEW, true);
        NotificationUtil.showChatNotification(incoming("shown"));
        // After two posts only one notification is present, and it carries the newest content.
        assertEquals(1, notifications().size());
        assertEquals("shown", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    private static NotificationChannel channelOfTheLast() {
        List<Notification> posted = notifications();
        // The channel is looked up from the last posted notification, because sound and vibration
        // are channel settings.
        return notificationManager().getNotificationChannel(posted.get(posted.size() - 1).getChannelId());
    }

    @Test
    public void soundAndVibrationFollowTheSettings() {
        SettingUtil.setValue(SettingUtil.KEY_SOUND, false);
        SettingUtil.setValue(SettingUtil.KEY_VIBRATE, true);
        NotificationUtil.showChatNotification(incoming("quiet"));
        assertNull(channelOfTheLast().getSound());
        assertTrue(channelOfTheLast().shouldVibrate());

        SettingUtil.setValue(SettingUtil.KEY_SOUND, true);
        NotificationUtil.showChatNotification(incoming("loud"));
        // With sound on, the channel carries a sound and vibration stays on.
        assertNotNull(channelOfTheLast().getSound());
        assertTrue(channelOfTheLast().shouldVibrate());
    }
}
