/*
 * Edits the signed-in user's profile and status through their screens, then checks the logged
 * user, the Firebase user node and the profile tab. showProfileTab adds FragmentInfo to a bare
 * FragmentActivity so the tab can be read without home. The profile test picks an avatar file
 * through the activity result, saves a new name and gender, and checks that the location entry
 * moves to a key with the new gender. The status test opens the status editor from the tab and
 * checks the tab's text after a resume.
 */
package com.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelviria.controller.SignInController;
import com.pelviria.model.MekaUser;
import com.pelviria.util.LocationUtil;
import com.pelviria.view.ActivityUpdateProfile;
import com.pelviria.view.ActivityUpdateStatus;
import com.pelviria.view.FragmentInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** Editing the profile and the status. */
public class ProfileEditTest extends AppTest {

    /** The profile tab, as home shows it. */
    private static FragmentInfo showProfileTab(ActivityController<FragmentActivity> home) {
        FragmentInfo tab = FragmentInfo.getInstance(home.get());
        // commitNow attaches the fragment at once, so getView is ready when this returns.
        home.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    @Test
    public void profileStoresAvatarNameGenderAndRefreshesTheLocationKey() throws Exception {
        final MekaUser me = DiscoveryTest.signIn(0);
        // The key from signIn carries gender 0; it is kept and stored first so that there is an
        // old entry to remove.
        String oldKey = LocationUtil.getLocationKey();
        MekaFireBase.getInstance().updateCurrentLocation();
        // Location permissions and a last known network fix give the app a position at which to
        // store the new key.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(21.0285);
        fix.setLongitude(105.8542);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        String users = "sresu/" + me.getUniqueId() + "/";

        final ActivityUpdateProfile screen = Robolectric.buildActivity(ActivityUpdateProfile.class).setup().get();
        // A 192 by 192 PNG written to the cache dir is the picked image; its length is later
        // compared with the stored avatar file.
        File picked = new File(screen.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        screen.findViewById(R.id.btnChangeAvatar).performClick();
        // The picker intent that the button started is answered with RESULT_OK and the file's Uri.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The avatar is done once its URL is set; the URL must equal avatarUrl in Firebase and
        // point at a file of the same length.
        waitFor(() -> me.getAvatarUrl() != null && !me.getAvatarUrl().isEmpty());
        assertEquals(me.getAvatarUrl(), read(users + "avatarUrl").getValue());
        assertEquals(picked.length(), new File(Uri.parse(me.getAvatarUrl()).getPath()).length());

        ((EditText) screen.findViewById(R.id.edtName)).setText("Renamed");
        ((Spinner) screen.findViewById(R.id.spinGender)).setSelection(1);
        // Runs queued main-thread work so the spinner selection takes effect before saving.
        shadowOf(screen.getMainLooper()).idle();
        screen.findViewById(R.id.btnSave).performClick();
        waitFor(() -> screen.isFinishing());

        MekaUser logged = SignInController.getController().getLoggedUser();
        assertEquals("Renamed", logged.getName());
        assertEquals(1, logged.getGender());
        assertEquals(me.getAvatarUrl(), logged.getAvatarUrl());
        assertEquals("Renamed", read(users + "name").getValue());
        assertEquals(1, ((Number) read(users + "gender").getValue()).intValue());
        // Gender 1 replaces the -0- part of the key, so the entry under the new key must exist and
        // the old one must be gone.
        String newKey = oldKey.replace("-0-", "-1-");
        assertNotNull(read("noitacol/" + newKey).getValue());
        assertNull(read("noitacol/" + oldKey).getValue());

        FragmentInfo tab = showProfileTab(Robolectric.buildActivity(FragmentActivity.class).setup());
        final ImageView avatar = (ImageView) tab.getView().findViewById(R.id.ivAvatar);
        // The tab's avatar must end up as a loaded drawable rather than default_avatar_circle.
        waitFor(() -> avatar.getDrawable() != null
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar_circle);
    }

    @Test
    public void statusIsStoredAndShownOnTheProfileTab() throws Exception {
        MekaUser me = DiscoveryTest.signIn(1);
        ActivityController<FragmentActivity> home = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentInfo tab = showProfileTab(home);

        // Clicking the status starts ActivityUpdateStatus, and the screen is built from that
        // intent.
        tab.getView().findViewById(R.id.tvStatus).performClick();
        Intent edit = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ActivityUpdateStatus.class.getName(), edit.getComponent().getClassName());
        final ActivityUpdateStatus screen = Robolectric.buildActivity(ActivityUpdateStatus.class, edit).setup().get();
        ((EditText) screen.findViewById(R.id.edtStatus)).setText("Out hiking");
        screen.findViewById(R.id.btnSave).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals("Out hiking", read("sresu/" + me.getUniqueId() + "/status").getValue());

        // The tab reads the status again on resume, so it shows the saved text.
        home.pause().resume();
        assertEquals("Out hiking", ((TextView) tab.getView().findViewById(R.id.tvStatus)).getText().toString());
    }
}
