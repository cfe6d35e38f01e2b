/*
 * Home screen presenter that does all its start-up work in the constructor. It refreshes the
 * last-activity time. If the logged user has no xmppId, it creates a chat account and pushes the
 * resulting xmppId to the backend. It also asks for a random friend and records the Firebase id of
 * one it finds. The only other call, startFetchCurrentLocation, hands the stored activity to
 * LocationUtil. Every callback here except onFoundNewFriend and the chat-account onSuccess has an
 * empty body.
 */
package com.pelviria.presenter;

import android.app.Activity;

import com.pelviria.MekaFireBase;
import com.pelviria.controller.ChatController;
import com.pelviria.controller.SignInController;
import com.pelviria.listener.OnCreateChatAccountListener;
import com.pelviria.listener.OnFindingRandomFriendListener;
import com.pelviria.listener.OnUpdateInfoListener;
import com.pelviria.model.MekaUser;
import com.pelviria.util.LocationUtil;
import com.pelviria.util.StringUtil;
import com.pelviria.util.UserInfoUtil;
import com.pelviria.view.IActivityHome;

import java.util.HashMap;

public class HomePresenterImp implements HomePresenter {
    IActivityHome view = null;

    Activity activity;

    public HomePresenterImp(IActivityHome view, Activity context) {
        this.view = view;
        this.activity = context;

        // UPDATE FIREBASE
        MekaFireBase.getInstance().updateLastActivityTime();

        // CREATE CHAT ACCOUNT IF XMPP ID IS EMPTY
        if (StringUtil.isNullOrEmpty(SignInController.getController().getLoggedUser().getXmppId())) {
            // The xmppId is read inside onSuccess rather than before this call, so the value sent
            // is whatever the logged user holds once account creation reports success.
            ChatController.getInstance().createNewChatAccount(new OnCreateChatAccountListener() {
                @Override
                public void onSuccess() {
                    // UPDATE TO FIREBASE
                    HashMap<String, Object> hashXmpp = new HashMap<>();
                    hashXmpp.put("xmppId", SignInController.getController().getLoggedUser().getXmppId());
                    MekaFireBase.getInstance().updateInfoByField(hashXmpp, new OnUpdateInfoListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }

                @Override
                public void onFailed() {
                }
            });
        }

        // FIND RANDOM FRIEND
        MekaFireBase.getInstance().findRandomFriend(new OnFindingRandomFriendListener() {
            @Override
            public void onFoundNewFriend(String firebaseId, MekaUser friend) {
                // Only the Firebase id is kept; the friend object passed alongside it is not
                // stored.
                UserInfoUtil.addRandomUser(firebaseId);
            }

            @Override
            public void onNoFriends() {
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void startFetchCurrentLocation() {
        // Relies on the activity given to the constructor, the only state this call needs.
        LocationUtil.startFetchCurrentLocation(activity);
    }
}
