/*
 * Runs the discovery screens against the seed's users after signIn has created a new Firebase user
 * with a location key and a fixed position. nearby builds ActivityFindNearBy, waits for its
 * progress bar to hide and reads the NearByUser ids from the list adapter; the random and detail
 * tests build their screens the same way. Location keys take the form uniqueId-gender-yearOfBirth,
 * which is how signIn builds its own key and how the tests name seed entries such as
 * seed-anna-1-1998. The last two tests also call the adapters directly to check row content.
 */
package com.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.pelviria.adapter.NearByUser;
import com.pelviria.adapter.NearbyFriendAdapter;
import com.pelviria.adapter.RandomFriendAdapter;
import com.pelviria.controller.SignInController;
import com.pelviria.listener.OnUpdateInfoListener;
import com.pelviria.model.MekaUser;
import com.pelviria.util.DateTimeUtil;
import com.pelviria.util.DiscoverySettingUtil;
import com.pelviria.util.LocationUtil;
import com.pelviria.util.UserInfoUtil;
import com.pelviria.view.ActivityChat;
import com.pelviria.view.ActivityFindNearBy;
import com.pelviria.view.ActivityFindRandom;
import com.pelviria.view.ActivityFriendDetailInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Find nearby, find random and the friend detail, over the seed's users and locations. */
public class DiscoveryTest extends AppTest {

    static MekaUser signIn(int gender) throws Exception {
        // The credential carries a token unique to this call, so each test signs in with its own
        // credential.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("token-" + System.nanoTime()));
        MekaUser me = new MekaUser();
        // The unique id is the Firebase id of the session just opened.
        me.setUniqueId(MekaFireBase.getInstance().getFirebaseId());
        me.setName("Me");
        me.setGender(gender);
        me.setBirthday(646747200000L);
        // createNewUser takes no user argument, so the logged user must be in place before it is
        // called.
        SignInController.getController().setLoggedUser(me);
        final boolean[] stored = new boolean[1];
        MekaFireBase.getInstance().createNewUser(new OnUpdateInfoListener() {
            @Override
            public void onSuccess() {
                stored[0] = true;
            }

            @Override
            public void onFailed() {
            }
        });
        waitFor(() -> stored[0]);
        // Gender 0 gives a key of the form id-0-year, like the seed keys; 21.0285, 105.8542 is the
        // point that the distance check below also measures from.
        LocationUtil.setLocationKey(me.getUniqueId() + "-" + gender + "-" + DateTimeUtil.getYearOfBirth(me.getBirthday()));
        LocationUtil.setCurrentLocation(new LatLng(21.0285, 105.8542));
        return me;
    }

    private static List<String> nearby() throws Exception {
        ActivityFindNearBy screen = Robolectric.buildActivity(ActivityFindNearBy.class).setup().get();
        // The progress bar hides when the search is done, so the adapter is read only after that.
        waitFor(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lvUsers)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((NearByUser) adapter.getItem(i)).getUniqueId());
        }
        return ids;
    }

    @Test
    public void nearbyStopsAtTheFirstRadiusWithSomeone() throws Exception {
        signIn(0);
        assertEquals(Arrays.asList("seed-anna"), nearby());
    }

    @Test
    public void nearbyWidensUpTo5KmAndAppliesTheGenderFilter() throws Exception {
        signIn(0);
        // Once anna's location entry is gone, the search widens until it reaches binh; gender 1,
        // which is anna's gender in her key, then leaves nobody in range.
        MekaFireBase.getInstance().removeLocation("seed-anna-1-1998");
        assertEquals(Arrays.asList("seed-binh"), nearby());
        DiscoverySettingUtil.setGender(1);
        assertEquals(new ArrayList<String>(), nearby());
    }

    @Test
    public void randomListsActiveUsersButNeitherOneselfNorBlocked() throws Exception {
        signIn(0);
        MekaUser chi = new MekaUser();
        chi.setUniqueId("seed-chi");
        chi.setGender(1);
        chi.setBirthday(1006257600000L);
        final boolean[] blocked = new boolean[1];
        // Blocking chi before the screen opens must keep her out of the random list, just as the
        // signed-in user is kept out.
        MekaFireBase.getInstance().blockUser(chi, new OnUpdateInfoListener() {
            @Override
            public void onSuccess() {
                blocked[0] = true;
            }

            @Override
            public void onFailed() {
            }
        });
        waitFor(() -> blocked[0]);
        ActivityFindRandom screen = Robolectric.buildActivity(ActivityFindRandom.class).setup().get();
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lvUsers)).getAdapter();
        // Three entries are expected, so the test waits for at least three and then sorts to
        // compare them in a stable order.
        waitFor(() -> adapter.getCount() >= 3);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((MekaUser) adapter.getItem(i)).getUniqueId());
        }
        // A null comparator sorts the ids in natural String order.
        ids.sort(null);
        assertEquals(Arrays.asList("seed-anna", "seed-binh", "seed-duc"), ids);
    }

    @Test
    public void detailShowsTheUserOpensTheChatAndBlocks() throws Exception {
        signIn(0);
        ActivityFriendDetailInfo screen = Robolectric.buildActivity(ActivityFriendDetailInfo.class,
                new Intent().putExtra("uniqueId", "seed-binh")).setup().get();
        // The block button becomes enabled once the user's info has loaded, so it serves as the
        // ready signal.
        waitFor(() -> screen.findViewById(R.id.btnBlock).isEnabled());
        assertEquals("Binh", ((TextView) screen.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Learning the guitar", ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString());

        screen.findViewById(R.id.btnChat).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("seed-binh", chat.getStringExtra("jid"));

        // Blocking shows the block_done toast, writes blocked yes under the user and removes
        // binh's location entry seed-binh-0-1995.
        screen.findViewById(R.id.btnBlock).performClick();
        waitFor(() -> screen.getString(R.string.block_done).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("yes", read("sresu/seed-binh/blocked").getValue());
        assertNull(read("noitacol/seed-binh-0-1995").getValue());
    }

    @Test
    public void aNearbyRowShowsItsOwnUsersDistanceWhenACloserUserArrivesFirst() throws Exception {
        signIn(0);
        ActivityFindNearBy screen = Robolectric.buildActivity(ActivityFindNearBy.class).setup().get();
        NearbyFriendAdapter adapter = new NearbyFriendAdapter(screen);
        // far lies north of the signed-in point, and duc's point lies between the two, so duc
        // sorts in front of binh.
        GeoLocation far = new GeoLocation(21.0312, 105.8542);
        adapter.addNearByUser("seed-binh-0-1995", new NearByUser("seed-binh-0-1995", far));
        // The row is created for position 0 while binh is the only entry; after duc is inserted
        // ahead of him, that row must still fill with binh's name and distance.
        final View row = adapter.getView(0, null, new FrameLayout(screen));
        // a closer user is sorted in front while Binh's info is still being fetched
        adapter.addNearByUser("seed-duc-0-1993", new NearByUser("seed-duc-0-1993", new GeoLocation(21.0294, 105.8542)));
        final TextView name = (TextView) row.findViewById(R.id.tvName);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Binh", name.getText().toString());
        assertEquals(LocationUtil.getDistanceInString(far, new GeoLocation(21.0285, 105.8542)),
                ((TextView) row.findViewById(R.id.tvDistance)).getText().toString());
    }

    @Test
    public void agesCountFromTheBirthdayNotTheYear() throws Exception {
        signIn(0);
        // A birthday one day short of twenty years ago: the calendar year gives 20, but the full
        // age is 19.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -20);
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        MekaUser young = new MekaUser();
        young.setUniqueId("nearby-young");
        young.setName("Young");
        young.setBirthday(birthday.getTimeInMillis());
        // The user is written to Firebase and saved through UserInfoUtil before any screen or
        // adapter reads it.
        MekaFireBase.getInstance().getFireBase().child("sresu/nearby-young").setValue(young);
        UserInfoUtil.saveUserInfo(young);

        ActivityFriendDetailInfo detail = Robolectric.buildActivity(ActivityFriendDetailInfo.class,
                new Intent().putExtra("uniqueId", "nearby-young")).setup().get();
        waitFor(() -> detail.findViewById(R.id.btnBlock).isEnabled());
        String age = "19 " + detail.getString(R.string.years_old);
        assertEquals(age, ((TextView) detail.findViewById(R.id.tvAge)).getText().toString());

        ViewGroup parent = new FrameLayout(detail);
        NearbyFriendAdapter nearby = new NearbyFriendAdapter(detail);
        // The nearby and random adapters must show the same birthday-based age as the detail
        // screen.
        nearby.addNearByUser("nearby-young-0-2006", new NearByUser("nearby-young-0-2006", new GeoLocation(21.03, 105.85)));
        assertEquals(age, ((TextView) nearby.getView(0, null, parent).findViewById(R.id.tvAge)).getText().toString());
        RandomFriendAdapter random = new RandomFriendAdapter(detail);
        random.addNearByUser("nearby-young", young);
        assertEquals(age, ((TextView) random.getView(0, null, parent).findViewById(R.id.tvAge)).getText().toString());
    }
}
