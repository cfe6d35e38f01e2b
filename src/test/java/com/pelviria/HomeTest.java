/*
 * Covers home as it is reached two ways: signInAndOpenHome presses the Facebook button on the
 * sign-in screen and waits for the chat to connect, while openHome only sets the logged user and
 * the stored id. The tests check the three tabs and the creation of the chat account, the profile
 * status text, the feedback report, and the settings dialog together with logout. After logout,
 * the settings test signs a second account in and checks that nothing of the first session carries
 * over.
 */
package com.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.pelviria.controller.ChatController;
import com.pelviria.controller.SignInController;
import com.pelviria.model.MekaUser;
import com.pelviria.util.ChatUtil;
import com.pelviria.util.PreferencesUtil;
import com.pelviria.util.SettingUtil;
import com.pelviria.view.ActivityHome;
import com.pelviria.view.ActivityReport;
import com.pelviria.view.ActivitySignIn;
import com.pelviria.view.FragmentChat;
import com.pelviria.view.FragmentConversation;
import com.pelviria.view.FragmentInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Home, the profile tab, and the home menu: feedback, settings and logout. */
public class HomeTest extends AppTest {

    /** A new Facebook account signed in on the sign-in screen; home opens once the chat is connected. */
    static ActivityController<ActivityHome> signInAndOpenHome() throws Exception {
        // A nanoTime suffix makes the account value different on every call.
        System.setProperty("facebook.account", "home" + System.nanoTime() + ":Home Tester");
        final ActivitySignIn signIn = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
        signIn.findViewById(R.id.btnFacebookLogin).performClick();
        // Sign-in is done once it starts the next activity; the chat must then be connected but
        // not yet logged in, so no XMPP id exists yet.
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        waitFor(() -> ChatController.getInstance().isChatConnectedButNotLogged());
        assertTrue(SignInController.getController().getLoggedUser().getXmppId() == null);
        // Home is built only after those waits, so it sees the logged user from sign-in.
        return Robolectric.buildActivity(ActivityHome.class).setup();
    }

    /** Home for a logged user as the sign-in paths set it, without a Firebase session. */
    static ActivityController<ActivityHome> openHome(String uniqueId, String status) {
        MekaUser user = new MekaUser();
        user.setUniqueId(uniqueId);
        user.setStatus(status);
        SignInController.getController().setLoggedUser(user);
        PreferencesUtil.setData("lxeFMNeUviNJ6j", uniqueId);
        return Robolectric.buildActivity(ActivityHome.class).setup();
    }

    @Test
    public void homeShowsItsTabsAndCreatesTheChatAccount() throws Exception {
        ActivityHome home = signInAndOpenHome().get();
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount());
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        // instantiateItem pins the tab order: conversations, then chat, then profile.
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof FragmentConversation);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof FragmentChat);
        assertTrue(pager.getAdapter().instantiateItem(pager, 2) instanceof FragmentInfo);

        waitFor(() -> ChatController.getInstance().isChatLogged());
        final MekaUser user = SignInController.getController().getLoggedUser();
        // Home creates the chat account once the chat is logged in; the XMPP id starts with the
        // unique id and an underscore, and the same value must reach xmppId in Firebase.
        assertTrue(user.getXmppId().startsWith(user.getUniqueId() + "_"));
        waitFor(() -> user.getXmppId().equals(read("sresu/" + user.getUniqueId() + "/xmppId").getValue()));
    }

    @Test
    public void profileTabShowsTheStatusOrThePrompt() {
        ActivityController<ActivityHome> controller = openHome("profile-user", "Out for a walk");
        TextView status = (TextView) controller.get().findViewById(R.id.tvStatus);
        assertEquals("Out for a walk", status.getText().toString());

        SignInController.getController().getLoggedUser().setStatus("");
        // The status text is read again on resume, so after pause and resume the empty status
        // shows the prompt instead.
        controller.pause().resume();
        assertEquals(controller.get().getString(R.string.how_do_you_feel_today), status.getText().toString());
    }

    @Test
    public void feedbackLandsWithTheAppVersionAndTheUser() throws Exception {
        ActivityHome home = openHome("feedback-user", "").get();
        shadowOf(home).clickMenuItem(R.id.action_report);
        // The report screen is built from the intent that home started for the menu item.
        final ActivityReport report = Robolectric.buildActivity(ActivityReport.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.edtReport)).setText("The map is slow");
        report.findViewById(R.id.btnSend).performClick();
        // Sending finishes the screen, so finishing marks the feedback write as done.
        waitFor(() -> report.isFinishing());

        Map<?, ?> feedback = (Map<?, ?>) read("feedback").getValue();
        // Exactly one feedback record is expected, holding the message, the app_version string and
        // a copy of the logged user.
        assertEquals(1, feedback.size());
        Map<?, ?> record = (Map<?, ?>) feedback.values().iterator().next();
        assertEquals("The map is slow", record.get("message"));
        assertEquals(report.getString(R.string.app_version), record.get("appVersion"));
        assertEquals("feedback-user", ((Map<?, ?>) record.get("loggedUser")).get("uniqueId"));
    }

    @Test
    public void settingsAreStoredAndLogoutClearsTheSession() throws Exception {
        ActivityController<ActivityHome> first = signInAndOpenHome();
        ActivityHome home = first.get();
        final ChatController chat = ChatController.getInstance();
        waitFor(() -> chat.isChatLogged());
        ConversationsTest.storeIncoming("settings-packet");
        shadowOf(home).clickMenuItem(R.id.action_setting);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox notif = (CheckBox) dialog.findViewById(R.id.cbNotif);
        CheckBox sound = (CheckBox) dialog.findViewById(R.id.cbSound);
        // Both boxes start checked, and sound is enabled only while notifications are on.
        assertTrue(notif.isChecked() && sound.isEnabled());

        sound.performClick();
        assertFalse(SettingUtil.getValue(SettingUtil.KEY_SOUND));
        // Turning notifications off disables the three dependent boxes, yet their stored vibrate
        // and preview values stay true.
        notif.performClick();
        assertFalse(SettingUtil.getValue(SettingUtil.KEY_SHOW_NOTIF));
        assertFalse(sound.isEnabled() || dialog.findViewById(R.id.cbVibrate).isEnabled()
                || dialog.findViewById(R.id.cbPreviewMessage).isEnabled());
        assertTrue(SettingUtil.getValue(SettingUtil.KEY_VIBRATE) && SettingUtil.getValue(SettingUtil.KEY_MESSAGE_PREVIEW));

        // Opened again, the dialog shows what is stored.
        shadowOf(home).clickMenuItem(R.id.action_setting);
        dialog = ShadowDialog.getLatestDialog();
        assertFalse(((CheckBox) dialog.findViewById(R.id.cbNotif)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.cbSound)).isChecked());
        assertFalse(dialog.findViewById(R.id.cbVibrate).isEnabled());
        // Checking notifications again enables the dependent boxes.
        dialog.findViewById(R.id.cbNotif).performClick();
        assertTrue(dialog.findViewById(R.id.cbVibrate).isEnabled());

        // Logout opens sign-in and finishes home, and it clears the logged user, the Firebase
        // session, the Facebook token, the stored user id, the XMPP id and the chat login.
        dialog.findViewById(R.id.btnLogout).performClick();
        assertEquals(ActivitySignIn.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertNull(SignInController.getController().getLoggedUser());
        assertFalse(MekaFireBase.getInstance().isAuthenticated());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", PreferencesUtil.getLastLoggedUserId());
        assertEquals("", ChatUtil.getXmppId());
        assertFalse(chat.isChatLogged());

        // The next account signed in gets its own chat account and none of the first one's conversations.
        first.pause().stop().destroy();
        ActivityHome next = signInAndOpenHome().get();
        waitFor(() -> chat.isChatLogged());
        assertTrue(chat.getConnection().getUser().startsWith(SignInController.getController().getLoggedUser().getXmppId() + "@"));
        assertEquals(0, ((ListView) next.findViewById(R.id.lvMessage)).getCount());
    }
}
