package com.pelviria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.pelviria.controller.SignInController;
import com.pelviria.model.MekaUser;
import com.pelviria.util.ChatUtil;
import com.pelviria.view.ActivityHome;
import com.pelviria.view.ActivityRegisterStep1;
import com.pelviria.view.ActivitySignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

/** Sign-in with Facebook and registration. */
public class SignInTest extends AppTest {

    /** Taps the login button on a new sign-in screen and returns the screen that it opens. */
    private static Intent signIn(String account) throws Exception {
        System.setProperty("facebook.account", account);
        final ActivitySignIn signIn = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
        signIn.findViewById(R.id.btnFacebookLogin).performClick();
        // Peek, not get, so that the intent stays queued for the return below.
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        // The sign-in screen closes itself once it hands over to the next one.
        assertTrue(signIn.isFinishing());
        return shadowOf(signIn).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void newAccountGetsItsRecordAndXmppPasswordAndGoesToRegistration() throws Exception {
        // A fresh id means no earlier run's record exists, so sign-in takes the new-account path.
        String facebookId = "signin-" + System.nanoTime();
        assertOpens(ActivityRegisterStep1.class, signIn(facebookId + ":Lan Pham"));

        String uid = MekaFireBase.getInstance().getFirebaseId();
        MekaUser record = read("sresu/" + uid).getValue(MekaUser.class);
        assertEquals(uid, record.getUniqueId());
        assertEquals("Lan Pham", record.getName());
        assertEquals(facebookId, record.getSocialId());
        assertFalse(record.isRegisterCompleted());
        // The XMPP password is kept in its own node under the same uid; its length must be 34, and
        // ChatUtil must hold the same value.
        String password = (String) ((Map<?, ?>) read("fO6QxP90H6HokVv1Gnq/" + uid).getValue()).get("UeQ88Hr7lQpELuCbmEsDXi");
        assertEquals(34, password.length());
        assertEquals(password, ChatUtil.getXmppPassword());

        // Back while registration is unfinished: registration again, the stored password restored.
        SignInController.getController().logoutAll();
        assertOpens(ActivityRegisterStep1.class, signIn(facebookId + ":Lan Pham"));
        assertEquals(password, ChatUtil.getXmppPassword());
    }

    @Test
    public void cancelFailureAndNoNetworkAreSaidAndSignNobodyIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This network info is kept so that it can be restored after the offline case.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        ActivitySignIn signIn = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
        View button = signIn.findViewById(R.id.btnFacebookLogin);

        System.setProperty("facebook.account", "signin-offline:Off Line");
        // With no active network, the click ends in the no-connection toast even though the
        // account is valid.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        button.performClick();
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.no_internet_connection)));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        System.clearProperty("facebook.account");
        button.performClick();
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.sign_in_canceled)));

        System.setProperty("facebook.account", "no-colon");
        button.performClick();
        waitFor(() -> ShadowToast.showedToast(app.getString(R.string.sign_in_failed)));

        // After all three outcomes, the button works again, no screen was started, and nobody is
        // signed in to Firebase, Facebook or the app.
        assertTrue(button.isEnabled());
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertFalse(MekaFireBase.getInstance().isAuthenticated());
        assertFalse(SignInController.getController().isFacebookLogged());
        assertNull(SignInController.getController().getLoggedUser());
    }

    /** Picks that file as the avatar on the registration screen, and waits for its upload to end. */
    private static void pickAvatar(ActivityRegisterStep1 screen, File image) throws Exception {
        screen.findViewById(R.id.ivChangeAvatar).performClick();
        // If an alert comes up first, its positive button is pressed and the looper idled so that
        // the bottom sheet can appear.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(screen.getMainLooper()).idle();
        }
        GridView sheet = (GridView) ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < sheet.getCount(); i++) {
            // The item is found by its menu id, not by its position in the grid.
            if (((MenuItem) sheet.getItemAtPosition(i)).getItemId() == R.id.menu_choose_photo) {
                sheet.performItemClick(null, i, sheet.getItemIdAtPosition(i));
            }
        }
        // The picker's result is fed back as RESULT_OK with the file's URI, as a gallery would
        // return it.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        final View progress = screen.findViewById(R.id.progressbarAvatar);
        // The progress bar is hidden once the upload ends, whether it failed or succeeded.
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void finishingRegistrationStoresTheProfileAndLaterSignInGoesHome() throws Exception {
        String account = "register-" + System.nanoTime() + ":Minh Tran";
        Intent register = signIn(account);
        String uid = MekaFireBase.getInstance().getFirebaseId();
        // The registration screen is built from the intent that sign-in returned.
        final ActivityRegisterStep1 screen = Robolectric.buildActivity(ActivityRegisterStep1.class, register).setup().get();

        ((EditText) screen.findViewById(R.id.edtName)).setText("Minh");
        screen.findViewById(R.id.tvBirthDay).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // March 15, 1995 is checked later in both the stored record and the logged user.
        picker.updateDate(1995, Calendar.MARCH, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Spinner) screen.findViewById(R.id.spinGender)).setSelection(1);

        // A file that does not exist must give the upload-failed toast without ending
        // registration.
        pickAvatar(screen, new File(screen.getCacheDir(), "missing.png"));
        waitFor(() -> screen.getString(R.string.upload_failed).equals(ShadowToast.getTextOfLatestToast()));
        File image = new File(screen.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG's bytes are kept so that the uploaded avatar can be compared with them byte for
        // byte.
        byte[] bytes = Files.readAllBytes(image.toPath());
        pickAvatar(screen, image);
        final ImageView avatar = (ImageView) screen.findViewById(R.id.ivAvatar);
        // The upload has finished once the avatar no longer shows the default drawable.
        waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar_circle);

        View next = screen.findViewById(R.id.btnNext);
        // Each click is followed by an idle so that the main-thread work it posts runs before the
        // next click.
        for (int i = 0; i < 3; i++) {
            next.performClick();
            shadowOf(screen.getMainLooper()).idle();
        }
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertOpens(ActivityHome.class, shadowOf(screen).getNextStartedActivity());

        MekaUser stored = read("sresu/" + uid).getValue(MekaUser.class);
        MekaUser logged = SignInController.getController().getLoggedUser();
        // The database record and the signed-in user must agree on every field that was entered.
        for (MekaUser user : new MekaUser[]{stored, logged}) {
            assertEquals("Minh", user.getName());
            assertEquals(1, user.getGender());
            assertTrue(user.isRegisterCompleted());
            // The birthday millis are read back in the default time zone, the same one the date
            // picker used.
            Calendar birthday = Calendar.getInstance();
            birthday.setTimeInMillis(user.getBirthday());
            assertEquals(1995, birthday.get(Calendar.YEAR));
            assertEquals(Calendar.MARCH, birthday.get(Calendar.MONTH));
            assertEquals(15, birthday.get(Calendar.DAY_OF_MONTH));
            // The avatar URL must be a file URI whose file holds the same bytes as the picked
            // image.
            assertArrayEquals(bytes, Files.readAllBytes(new File(URI.create(user.getAvatarUrl())).toPath()));
        }

        SignInController.getController().logoutAll();
        // Once registration is complete, the same account goes straight to the home screen.
        assertOpens(ActivityHome.class, signIn(account));
        assertTrue(SignInController.getController().getLoggedUser().isRegisterCompleted());
    }
}
