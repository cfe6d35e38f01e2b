/*
 * Checks that the gender and age controls on home's discovery tab filter what MekaFireBase
 * returns, both for nearby and for random discovery. The age seek bars start at 18, so their
 * progress is set from ageOf minus 18. nearby gathers the ids that findNearByFriends reports until
 * onFinished is called. The random part keeps gathering ids until at least two have arrived.
 */
package com.pelviria;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import com.google.android.gms.maps.model.LatLng;
import com.pelviria.adapter.NearByUser;
import com.pelviria.controller.SignInController;
import com.pelviria.listener.OnFindingNearByFriendListener;
import com.pelviria.listener.OnFindingRandomFriendListener;
import com.pelviria.model.MekaUser;
import com.pelviria.util.LocationUtil;
import com.pelviria.view.ActivityHome;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

/** The discovery settings chosen in the discovery tab filter what discovery returns. */
public class DiscoverySettingsTest extends AppTest {

    /**
     * Age by calendar year alone: a user born in 1998 is the current year minus 1998, whatever the
     * birthday.
     */
    private static int ageOf(int yearOfBirth) {
        return Calendar.getInstance().get(Calendar.YEAR) - yearOfBirth;
    }

    private static List<String> nearby() throws Exception {
        final List<String> found = new ArrayList<>();
        // A one-element array lets the anonymous listener set a flag that the waitFor lambda can
        // read, since captured locals must be effectively final.
        final boolean[] done = new boolean[1];
        // Ids are added in arrival order, so callers that expect several of them compare sets.
        MekaFireBase.getInstance().findNearByFriends(25, new OnFindingNearByFriendListener() {
            @Override
            public void onFoundNewFriend(String key, NearByUser user) {
                found.add(user.getUniqueId());
            }

            @Override
            public void onFinished() {
                done[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        waitFor(() -> done[0]);
        return found;
    }

    @Test
    public void chosenGenderAndAgesFilterDiscovery() throws Exception {
        ActivityHome home = HomeTest.openHome("discovery-user", "").get();
        SeekBar from = (SeekBar) home.findViewById(R.id.sbAgeFrom);
        SeekBar to = (SeekBar) home.findViewById(R.id.sbAgeTo);
        LocationUtil.setCurrentLocation(new LatLng(21.0285, 105.8542));

        // seed-anna (female, 1998), seed-binh (male, 1995), seed-chi (female, 2001), seed-duc (male, 1993)
        home.findViewById(R.id.rbFemale).performClick();
        // With progress 0 meaning 18, this lower bound keeps users at least anna's year-age; with
        // female chosen, chi (2001) is too young and only anna remains.
        from.setProgress(ageOf(1998) - 18);
        assertEquals(Arrays.asList("seed-anna"), nearby());

        home.findViewById(R.id.rbAll).performClick();
        from.setProgress(0);
        // All genders, lower bound back at 18 and upper bound at binh's year-age: duc, born 1993,
        // is older and drops out.
        to.setProgress(ageOf(1995) - 18);
        assertEquals(new TreeSet<>(Arrays.asList("seed-anna", "seed-binh", "seed-chi")), new TreeSet<>(nearby()));

        // Random discovery applies the gender for a user who shared the app in the last days.
        home.findViewById(R.id.rbFemale).performClick();
        // Setting the share time to now puts the logged user in the case described above, so with
        // female chosen only anna and chi may come back.
        SignInController.getController().getLoggedUser().setLastShareAppTime(System.currentTimeMillis());
        final List<String> random = new ArrayList<>();
        MekaFireBase.getInstance().findRandomFriend(new OnFindingRandomFriendListener() {
            @Override
            public void onFoundNewFriend(String uniqueId, MekaUser user) {
                random.add(uniqueId);
            }

            @Override
            public void onNoFriends() {
            }

            @Override
            public void onError() {
            }
        });
        // Random results keep arriving through the listener, so the wait ends once two ids are in.
        waitFor(() -> random.size() >= 2);
        assertEquals(new TreeSet<>(Arrays.asList("seed-anna", "seed-chi")), new TreeSet<>(random));
    }
}
