/*
 * Drives the conversations tab of home against messages written directly through DatabaseHelper.
 * storeIncoming writes one received text message for the seed-binh conversation, and both tests
 * call it after storing the logged user id with PreferencesUtil. The first test follows a single
 * row from the list, into the chat, through the long-press delete menu and on to the empty state.
 * The second test clears the conversation rows, updates the stored message, and checks that
 * getListConversations then lists seed-binh again.
 */
package com.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviria.database.DatabaseHelper;
import com.pelviria.model.Message;
import com.pelviria.util.PreferencesUtil;
import com.pelviria.view.ActivityChat;
import com.pelviria.view.ActivityFindRandom;
import com.pelviria.view.ActivityHome;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The conversations tab. */
public class ConversationsTest extends AppTest {

    /** An incoming message from seed-binh, stored as the chat stores it. */
    static void storeIncoming(String packetId) {
        // The packet id keys the message: getMessageByPacketId reads it back, and updateMessage in
        // the second test matches a new Message built on the same id.
        Message message = new Message(packetId);
        message.setContent("Hello from Binh");
        // Received_New is the status that the second test later changes to Received_Seen.
        message.setStatus(Message.MessageStatus.Received_New);
        message.setMessageType(Message.MessageType.Text);
        message.setTime(System.currentTimeMillis());
        message.setSender("seed-binh");
        message.setSenderUniqueId("seed-binh");
        message.setSenderName("Binh");
        // Sender and conversation ids are both seed-binh, the id the list row passes to the chat
        // as its jid and the id deletes go by.
        message.setConversationId("seed-binh");
        DatabaseHelper.getInstance().addMessage(message);
    }

    @Test
    public void aStoredConversationIsListedOpenedAndDeleted() throws Exception {
        // Sets the same preference that openHome sets, before the message is stored.
        PreferencesUtil.setData("lxeFMNeUviNJ6j", "conversations-user");
        storeIncoming("conversations-packet");

        ActivityHome home = HomeTest.openHome("conversations-user", "").get();
        final ListView list = (ListView) home.findViewById(R.id.lvMessage);
        // The list fills asynchronously, so the test waits for exactly one child before reading
        // row 0.
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Binh", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Hello from Binh", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());

        // Position 0 and id 0 select the only row, and the intent home starts must target
        // ActivityChat with the conversation id as jid.
        list.performItemClick(row, 0, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("seed-binh", chat.getStringExtra("jid"));

        // A long press opens an AlertDialog whose first item is the delete string; choosing it
        // must empty both the list and the stored conversation.
        row.performLongClick();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(home.getString(R.string.delete), menu.getAdapter().getItem(0).toString());
        shadowOf(menu).performItemClick(0);
        waitFor(() -> list.getCount() == 0);
        assertTrue(DatabaseHelper.getInstance().getAllMessageByConversation("seed-binh").isEmpty());

        // With no conversation left, the empty layout shows, and its start button leads to
        // ActivityFindRandom.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutEmpty).getVisibility());
        home.findViewById(R.id.btnStartRandomChat).performClick();
        assertEquals(ActivityFindRandom.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void conversationRowsFollowUpdatesAndDeletesWhereNoRowIsStored() {
        PreferencesUtil.setData("lxeFMNeUviNJ6j", "conversations-user");
        // Clears any seed-binh messages left over, so the packet id below is stored fresh.
        DatabaseHelper.getInstance().deleteMessageByConversationId("seed-binh");

        storeIncoming("conversations-packet");
        // Removing every conversation row leaves the message itself stored; the update below must
        // bring back a conversation for seed-binh, which get(0) then reads.
        DatabaseHelper.getInstance().deleteAllConversation();
        // Only the conversation, type, status and time are set on a Message with the same packet
        // id, so the update has to find the stored message by that id.
        Message seen = new Message("conversations-packet");
        seen.setConversationId("seed-binh");
        seen.setMessageType(Message.MessageType.Text);
        seen.setStatus(Message.MessageStatus.Received_Seen);
        seen.setTime(System.currentTimeMillis());
        DatabaseHelper.getInstance().updateMessage(seen);
        assertEquals(Message.MessageStatus.Received_Seen, DatabaseHelper.getInstance().getMessageByPacketId("conversations-packet").getStatusType());
        assertEquals("seed-binh", DatabaseHelper.getInstance().getListConversations().get(0).getConversationId());
    }
}
