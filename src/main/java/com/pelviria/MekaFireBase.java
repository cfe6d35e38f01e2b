/*
 * Wraps Firebase Realtime Database, Firebase Auth and GeoFire for the app: user profiles keyed by
 * auth uid, chat passwords, a shared settings node, reports, and GeoFire locations. The sign-in
 * path runs fetchUserDataFromServer, which loads the profile into SignInController, fetches the
 * chat password if none is saved locally, then runs prepairAppData. prepairAppData saves the chat
 * server, connects ChatController and sets the maintenance and ads flags, and finally
 * returnFetchUserInfoResult picks onNoData or onSuccess. The other methods write profiles, touch
 * activity time, block users and search nearby or recently active users, filtered by
 * DiscoverySettingUtil. Results come back only through listener callbacks.
 */
package com.pelviria;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.pelviria.adapter.NearByUser;
import com.pelviria.callback.FetchUserInfoCallback;
import com.pelviria.controller.ChatController;
import com.pelviria.controller.SignInController;
import com.pelviria.listener.OnFetchUserInfoListener;
import com.pelviria.listener.OnFindingNearByFriendListener;
import com.pelviria.listener.OnFindingRandomFriendListener;
import com.pelviria.listener.OnPrepairDataListener;
import com.pelviria.listener.OnUpdateInfoListener;
import com.pelviria.model.MekaUser;
import com.pelviria.model.Report;
import com.pelviria.util.AdsUtil;
import com.pelviria.util.AppUtil;
import com.pelviria.util.ChatUtil;
import com.pelviria.util.DateTimeUtil;
import com.pelviria.util.DiscoverySettingUtil;
import com.pelviria.util.LocationUtil;
import com.pelviria.util.StringUtil;
import com.pelviria.util.UserInfoUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Cac ham xu li tuong tac voi FireBase
 */
public class MekaFireBase {

    /**
     * Child names in the database tree; every path in this class is built from these constants as
     * they stand.
     */
    private final String FIREBASE_USER = "sresu";
    private final String FIREBASE_LOCATION = "noitacol";
    private final String FIREBASE_XMPP_PASSWORD = "fO7NaU47N1YnvBd3Vex";
    private final String FIREBASE_INFO = "4AC61zJzJXgNEguDfXa5";
    private final String FIREBASE_REPORT = "feedback";

    /**
     * Field keys read from the maps stored under the password and settings nodes.
     */
    private final String FIREBASE_KEY_XMPP_PASSWORD                     = "UeQ88Hr7lQpELuCbmEsDXi";
    private final String FIREBASE_KEY_XMPP_SERVER                       = "iWFthNMe3PPjpFiaSBtT";
    private final String FIREBASE_KEY_XMPP_SERVER_MAINTAIN              = "xQ9xCfpsiZt0JWwjgSAH";
    private final String FIREBASE_KEY_SHOW_ADS = "show_ads";

    private static MekaFireBase mInstance;
    private DatabaseReference mFireBase;

    /**
     * Lazily created, so the root reference is taken once and shared by every caller.
     */
    public static MekaFireBase getInstance() {
        if (mInstance == null) {
            mInstance = new MekaFireBase();
        }
        return mInstance;
    }

    public MekaFireBase() {
        mFireBase = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Ham nay tra ve nguoi dung hien tai da login len FireBase hay chua
     *
     * @return TRUE: Da login
     */
    public boolean isAuthenticated() {
        // Signed in means Firebase Auth has a current user; this does not check whether
        // SignInController holds a loaded profile.
        if (FirebaseAuth.getInstance().getCurrentUser() != null)
            return true;
        else
            return false;
    }

    private boolean loggedUserIsNull() {
        // Checks the profile loaded into SignInController, which may be absent even while Firebase
        // Auth is signed in.
        if (SignInController.getController().getLoggedUser() == null)
            return true;
        return false;
    }


    /**
     * Lay ID hien tai tren FireBase
     *
     * @return Id tren FireBase
     */
    public String getFirebaseId() {
        // Returns an empty string instead of null when signed out.
        return FirebaseAuth.getInstance().getCurrentUser() != null ?
                FirebaseAuth.getInstance().getCurrentUser().getUid() : "";
    }

    /**
     * Ham nay dung de load thong tin MekaUser user hien tai, tu server ve
     */
    public void fetchUserDataFromServer(final FetchUserInfoCallback callback) {

        // When no one is signed in, the method returns without calling any callback method.
        if (isAuthenticated()) {
            final DatabaseReference queryRef = getFireBase().child(FIREBASE_USER).child(getFirebaseId());
            queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // A missing node deserializes to null.
                    MekaUser user = dataSnapshot.getValue(MekaUser.class);

                    // A stored profile without a uniqueId counts as absent, so it ends up reported
                    // through onNoData like a new account.
                    if (user != null && StringUtil.isNullOrEmpty(user.getUniqueId()))
                        user = null;

                    // Set even when null, so the previous logged user is replaced and the later
                    // steps see only this fetch's result.
                    SignInController.getController().setLoggedUser(user);

                    // The password is fetched only when none is saved locally, and settings
                    // loading follows either way; the success flag of the password fetch is
                    // ignored.
                    if (StringUtil.isNullOrEmpty(ChatUtil.getXmppPassword())) {
                        getXmppPassword(new OnPrepairDataListener() {
                            @Override
                            public void onPrepairCompleted(boolean success) {
                                prepairAppData(callback);
                            }
                        });
                    } else {
                        prepairAppData(callback);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    QLog.printLogE("fetchUserDataFromServer error: " + databaseError);
                    // This is the only path that calls onError, and settings loading does not run
                    // after it.
                    callback.onError();
                }
            });
        }
    }

    private void prepairAppData(final FetchUserInfoCallback callback) {
        // Whatever the settings load reports, the outcome is decided only by whether a logged user
        // exists.
        prepairAppData(new OnPrepairDataListener() {
            @Override
            public void onPrepairCompleted(boolean success) {
                returnFetchUserInfoResult(callback);
            }
        });
    }

    private void returnFetchUserInfoResult(FetchUserInfoCallback callback) {
        MekaUser user = SignInController.getController().getLoggedUser();
        // A null logged user covers both a missing node and a profile that lacked a uniqueId.
        if (user == null) {
            // Tai khoan moi
            callback.onNoData();
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Ham nhay dung de update thong tin nguoi dung MekaUser moi tao hoan toan, len FireBase
     */
    public void createNewUser(final OnUpdateInfoListener listener) {
        MekaUser user = SignInController.getController().getLoggedUser();

        // Without a loaded profile nothing is written and the listener fails at once.
        if (user == null)
            listener.onFailed();

        else {

            // The activity time is stamped on the local object before the write, so the stored
            // profile carries it.
            user.updateLastAcitivityTime();

            DatabaseReference ref = getFireBase().child(FIREBASE_USER).child(getFirebaseId());
            // setValue replaces the whole node, so children that the object does not serialize are
            // removed.
            ref.setValue(user, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null)
                        listener.onSuccess();
                    else
                        listener.onFailed();
                }
            });
        }
    }

    /**
     * Tao password cho xmpp server
     */
    public void createXmppPassword(String Password, final OnUpdateInfoListener listener) {
        // The password is stored as a one-entry map under the same key that getXmppPassword reads
        // back, and each call overwrites the previous one.
        DatabaseReference ref = getFireBase().child(FIREBASE_XMPP_PASSWORD).child(getFirebaseId());
        HashMap<String, String> pass = new HashMap<>(); // Tao table password = ...
        pass.put(FIREBASE_KEY_XMPP_PASSWORD, Password);
        ref.setValue(pass, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                if (firebaseError == null)
                    listener.onSuccess();
                else
                    listener.onFailed();
            }
        });
    }

    /**
     * Gui phan hoi
     */
    public void sendReport(Report report, final OnUpdateInfoListener listener) {

        // Each report gets its own child named uid, then "-", then the current UTC time, so two
        // reports from one user at the same time value would share a child.
        final DatabaseReference ref = getFireBase().child(FIREBASE_REPORT).child(getFirebaseId() + "-" + DateTimeUtil.getCurrentUtcTime());
        ref.setValue(report, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null)
                    listener.onSuccess();
                else
                    listener.onFailed();
            }
        });

    }

    public void getXmppPassword(final OnPrepairDataListener listener) {

        final FirebaseAuth auth = FirebaseAuth.getInstance();
        // Reads the uid from the current user directly, so a user must be signed in;
        // fetchUserDataFromServer calls this only after isAuthenticated passes.
        getFireBase().child(FIREBASE_XMPP_PASSWORD).child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {

                // A missing node gives a null map; nothing is saved, but success is still reported
                // as true.
                Map<String, String> value = (Map<String, String>) snapshot.getValue();
                if (value != null) {
                    // key: password
                    String pass = value.get(FIREBASE_KEY_XMPP_PASSWORD);
                    // Luu password
                    ChatUtil.saveXmppPassword(pass);
                }
                listener.onPrepairCompleted(true);
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                // Only a cancelled read reports false.
                listener.onPrepairCompleted(false);
            }
        });
    }

    /**
     * Reads the shared settings node once and reports true only when that node exists.
     */
    public void prepairAppData(final OnPrepairDataListener listener) {

        getFireBase().child(FIREBASE_INFO).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map<String, String> value = (Map<String, String>) snapshot.getValue();
                if (value != null) {

                    String xmppServer = value.get(FIREBASE_KEY_XMPP_SERVER);

                    // Only a non-empty server value is saved and starts a ChatController
                    // connection; otherwise the previously saved server stays and no connection is
                    // attempted.
                    if (!StringUtil.isNullOrEmpty(xmppServer)) {
                        ChatUtil.saveXmppServer(xmppServer);
                        ChatController.getInstance().connect(MekaApplication.getContext());
                    }

                    // Lay them Field thong bao App dang bao tri hay khong
                    String isServerMaintaining = value.get(FIREBASE_KEY_XMPP_SERVER_MAINTAIN);
                    // Maintenance is on only for "yes" in any letter case; a missing value or any
                    // other value turns it off.
                    if (!StringUtil.isNullOrEmpty(isServerMaintaining) && StringUtil.isEqualsIgnoreCase(isServerMaintaining, "yes")) {
                        AppUtil.setXAFnfGMNeUEi0Ex9dWgq(true);
                    } else {
                        AppUtil.setXAFnfGMNeUEi0Ex9dWgq(false);
                    }

                    String showAds = value.get(FIREBASE_KEY_SHOW_ADS);
                    // Ads default to allowed: only "no" in any case disables them, so "NO" gives
                    // false and a missing value gives true.
                    if (!StringUtil.isNullOrEmpty(showAds) && StringUtil.isEqualsIgnoreCase(showAds, "no")) {
                        AdsUtil.setAllowToShowAds(false);
                    } else {
                        AdsUtil.setAllowToShowAds(true);
                    }

                    listener.onPrepairCompleted(true);
                } else {
                    // When the settings node is absent, no flag is changed and the listener gets
                    // false.
                    listener.onPrepairCompleted(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                listener.onPrepairCompleted(false);
            }
        });
    }

    /**
     * Ham nay dung son thong tin mot nguoi dung khac
     *
     * @param uniqueId Id cua nguoi can tim, khong phai cua minh
     */
    public void fetchUserInfo(String uniqueId, final OnFetchUserInfoListener listener) {

        // An empty id returns null at once without touching the database.
        if (StringUtil.isNullOrEmpty(uniqueId)) {
            listener.onCompleted(null);
        } else {

            DatabaseReference queryRef = getFireBase().child(FIREBASE_USER).child(uniqueId);
            queryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The deserialized user, which is null for a missing node, is cached through
                    // UserInfoUtil before the listener receives it.
                    MekaUser user = dataSnapshot.getValue(MekaUser.class);
                    UserInfoUtil.saveUserInfo(user);
                    listener.onCompleted(user);
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {
                    // A read error is reported as null, the same as a missing user, so the
                    // listener cannot tell the two apart.
                    listener.onCompleted(null);
                }
            });
        }
    }

    /**
     * Ham nay dung de update thong tin nguoi dung MekaUser hien tai, len FireBase
     */
    public void updateInfo(final OnUpdateInfoListener listener) {
        // Unlike createNewUser, this neither checks for a logged user nor refreshes the activity
        // time before writing the whole node.
        DatabaseReference ref = getFireBase().child(FIREBASE_USER).child(getFirebaseId());
        ref.setValue(SignInController.getController().getLoggedUser(), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null)
                    listener.onSuccess();
                else
                    listener.onFailed();
            }
        });
    }

    /**
     * Xoa vi tri theo key
     *
     * @param geoKey Key location can xoa
     */
    public void removeLocation(String geoKey) {
        // A new GeoFire is built over the location node on each call; geoKey must match the key
        // the location was stored under.
        GeoFire geoFire = new GeoFire(getFireBase().child(FIREBASE_LOCATION));
        geoFire.removeLocation(geoKey);
    }

    /**
     * Update vi tri hien tai cua ban than minh
     */
    public void updateCurrentLocation() {

        GeoFire geoFire = new GeoFire(getFireBase().child(FIREBASE_LOCATION));
        String key = LocationUtil.getLocationKey();

        // Nothing is written while no current location is known, and the write result is ignored.
        if (LocationUtil.getCurrentLocation() != null) {
            GeoLocation location = new GeoLocation(LocationUtil.getCurrentLocation().latitude, LocationUtil.getCurrentLocation().longitude);
            geoFire.setLocation(key, location, new GeoFire.CompletionListener() {
                @Override
                public void onComplete(String key, DatabaseError error) {

                }
            });
        }
    }

    /**
     * Update thoi gian online cua ban than
     */
    public void updateLastActivityTime() {
        // Returns silently when signed out or when no profile is loaded.
        if (!isAuthenticated() || loggedUserIsNull())
            return;

        // The local copy gets a device-side time, while the stored field gets
        // ServerValue.TIMESTAMP, which is filled in from the server clock; updateChildren changes
        // only that one field.
        SignInController.getController().getLoggedUser().updateLastAcitivityTime();

        HashMap<String, Object> map = new HashMap<>();
        map.put("lastActivityTime", ServerValue.TIMESTAMP);

        DatabaseReference ref = getFireBase().child(FIREBASE_USER).child(getFirebaseId());
        ref.updateChildren(map);
    }

    public void updateInfoByField(HashMap<String, Object> map, final OnUpdateInfoListener listener) {
        // Returns without any callback if a precondition fails, including when the listener is
        // null.
        if (!isAuthenticated() || loggedUserIsNull() || map == null || listener == null)
            return;

        // Adds lastActivityTime to the caller's own map, so every field update also marks
        // activity.
        map.put("lastActivityTime", DateTimeUtil.getCurrentUtcTime());

        DatabaseReference ref = getFireBase().child(FIREBASE_USER).child(getFirebaseId());
        ref.updateChildren(map, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError == null)
                    listener.onSuccess();
                else
                    listener.onFailed();
            }
        });
    }

    /**
     * Khoa nguoi dung
     *
     * @param user Nguoi can khoa
     */
    public void blockUser(MekaUser user, final OnUpdateInfoListener listener) {
        // Blocking writes only to the target user's node: it blanks avatarUrl, description and
        // status and sets blocked to "yes". findRandomFriend later drops users whose isBlocked()
        // is true.
        HashMap<String, Object> map = new HashMap<>();

        if (isAuthenticated() && !loggedUserIsNull()) {
            // A null listener makes the method return without writing anything.
            if (map == null || listener == null)
                return;

            map.put("avatarUrl", "");
            map.put("description", "");
            map.put("status", "");
            map.put("blocked", "yes");

            DatabaseReference ref = getFireBase().child(FIREBASE_USER).child(user.getUniqueId());
            ref.updateChildren(map, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null)
                        listener.onSuccess();
                    else
                        listener.onFailed();
                }
            });

            // Remove khoi vi tri
            String key = user.getUniqueId() + "-" + user.getGender() + "-" + DateTimeUtil.getYearOfBirth(user.getBirthday());
            // The key is rebuilt as uniqueId-gender-yearOfBirth; it must equal the key the
            // location was stored under, or nothing is removed.
            removeLocation(key);
        } else {
            // Fails at once when signed out or when no profile is loaded.
            listener.onFailed();
        }
    }

    /**
     * Tim xem co ai gan minh ko, moi nguoi phu hop se duoc tra ve qua listener.onFoundNewFriend
     *
     * @param based So lan tim kiem, ban kinh tim kiem = based km
     * @param listener
     */
    public void findNearByFriends(final int based, final OnFindingNearByFriendListener listener) {

        GeoFire geoFire = new GeoFire(getFireBase().child(FIREBASE_LOCATION));
        // The current location is dereferenced, so it must be known before this is called.
        GeoLocation location = new GeoLocation(LocationUtil.getCurrentLocation().latitude, LocationUtil.getCurrentLocation().longitude);

        // The radius in kilometres is the based value, so based 5 searches 5 km around the user.
        GeoQuery query = geoFire.queryAtLocation(location, based);
        query.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            // key = Id - gender - yearOfBirth
            public void onKeyEntered(String key, GeoLocation location) {
                // Loc lai key: gender va yearOfBirth
                NearByUser user = new NearByUser(key, location);
                // The key is parsed into id, gender and year of birth; an entry goes on to the
                // filters when its id is empty or differs from the signed-in uid.
                if (StringUtil.isNullOrEmpty(user.getUniqueId()) || !user.getUniqueId().equals(getFirebaseId())) { // ko tinh minh

                    // Kiem tra xem co trung gioi tinh tim kiem, tuoi tim kiem khong
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    // Age is the current year minus the birth year, so someone born 30 years ago
                    // counts as 30 whatever their birthday.
                    int age = year - user.getYob();

                    // Female-only accepts only gender 1 and male-only accepts only gender 0; any
                    // other setting skips both checks.
                    if (DiscoverySettingUtil.getGender() == DiscoverySettingUtil.GENDER_ONLY_FEMALE && user.getGender() != 1)
                        return;

                    if (DiscoverySettingUtil.getGender() == DiscoverySettingUtil.GENDER_ONLY_MALE && user.getGender() != 0)
                        return;

                    if (age < DiscoverySettingUtil.getAgeFrom())
                        return;

                    // The upper bound applies only when ageTo is below 60, so 60 means no limit:
                    // with ageTo 60 an age of 70 passes, while with ageTo 40 an age of 45 is
                    // dropped.
                    if (DiscoverySettingUtil.getAgeTo() < 60 && age > DiscoverySettingUtil.getAgeTo())
                        return;

                    // Each match is delivered on its own as its key enters; exits and moves are
                    // ignored, so the listener is never told when someone leaves the area.
                    listener.onFoundNewFriend(key, user);
                }
            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {
                // Fires once the keys already inside the radius have been delivered, and the query
                // stays attached afterwards.
                listener.onFinished();
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                listener.onError();
            }
        });
    }

    /**
     * Ham nay dung tim xem co ai dang online k, neu co thi se them vao tu dong
     */
    public void findRandomFriend(final OnFindingRandomFriendListener listener) {

        // Takes the 50 users with the largest lastActivityTime; being a child listener, it
        // delivers them one at a time and stays attached for later changes to that window.
        getFireBase().child(FIREBASE_USER).orderByChild("lastActivityTime").limitToLast(50) // 50 user hoat dong gan nhat
                .addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                        MekaUser user = dataSnapshot.getValue(MekaUser.class);

                        // Missing or blocked profiles are skipped before any other check.
                        if (user == null || user.isBlocked()) // User nay ko hop le = null hoac bi block
                            return;

                        if (!StringUtil.isNullOrEmpty(user.getUniqueId())) {
                            if (user.getUniqueId().equals(getFirebaseId()))
                                return; // ko tinh minh
                        }

                        // The logged user must be loaded. A user is kept if the last app share was
                        // more than 3 days ago, if discovery accepts all genders, or if the gender
                        // matches the setting; someone who shared 5 days ago therefore sees every
                        // gender.
                        if (DateTimeUtil.getDaysAgo(SignInController.getController().getLoggedUser().getLastShareAppTime()) > 3
                                || DiscoverySettingUtil.getGender() == DiscoverySettingUtil.GENDER_ALL ||
                                user.getGender() == DiscoverySettingUtil.getGender()) {
                            listener.onFoundNewFriend(user.getUniqueId(), user);
                            // Cached only after the listener has been given the user.
                            UserInfoUtil.saveUserInfo(user);
                        }

                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {

                        // onError fires only for a non-null error.
                        if (firebaseError != null) {
                            listener.onError();
                        }
                    }
                });
    }

    /**
     * Tra ve reference goc cua FireBase
     */
    public DatabaseReference getFireBase() {
        // The root reference is taken once in the constructor and shared by every path built here.
        return mFireBase;
    }


}
