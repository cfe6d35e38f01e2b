/*
 * A sticky background service that keeps the chat connection alive. On creation it routes
 * connectivity changes from the NetworkEvents library through a private EventBus into onEvent, and
 * observes ChatController so chat status can be rebroadcast to the app. It may also show a
 * we-miss-you notification, then signs in and connects on success. It also starts a self-reposting
 * timer that calls connect periodically. onDestroy undoes each registration and clears the timer
 * handler, so nothing keeps calling into a destroyed service.
 */
package com.pelviria.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.github.pwittchen.networkevents.library.BusWrapper;
import com.github.pwittchen.networkevents.library.ConnectivityStatus;
import com.github.pwittchen.networkevents.library.NetworkEvents;
import com.github.pwittchen.networkevents.library.event.ConnectivityChanged;
import com.pelviria.MekaAnalytics;
import com.pelviria.MekaFireBase;
import com.pelviria.callback.SignInCallback;
import com.pelviria.controller.ChatController;
import com.pelviria.controller.SignInController;
import com.pelviria.database.DatabaseHelper;
import com.pelviria.util.BroadcastUtil;
import com.pelviria.util.ChatUtil;
import com.pelviria.util.DateTimeUtil;
import com.pelviria.util.NotificationUtil;
import com.pelviria.util.PreferencesUtil;
import com.pelviria.util.StringUtil;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainService extends Service implements Observer {
	/**
	 * Returned from onBind. getService is package-private, so only classes in this package can
	 * reach the running instance through it.
	 */
	public class MyBinder extends Binder {
		MainService getService() {
			return MainService.this;
		}
	}

	/**
	 * Repeat period, in milliseconds, of the reconnect runnable in connectChatByTime.
	 */
	final int CONNECT_TIME = 5 * 60 * 1000; // 5 minutes.
	private final IBinder mBinder;
	public static final String KEY_NETWORK_STATUS = "network_status";

	public MainService() {
		mBinder = new MyBinder();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY has the system recreate the service after it is killed. Start intents carry
		// no work here; everything happens in onCreate.
		return START_STICKY;
	}

	private BusWrapper busWrapper;
	private NetworkEvents networkEvents;
	private final Handler connectHandler = new Handler();

	HashMap<String, Integer> hashNotificationId;
	int notifId;

	@Override
	public void onCreate() {
		super.onCreate();

		// A private bus rather than the default one, so the ConnectivityChanged events that
		// NetworkEvents posts reach only this service.
		final EventBus bus = new EventBus();
		busWrapper = getGreenRobotBusWrapper(bus);
		busWrapper.register(this);
		networkEvents = new NetworkEvents(getApplicationContext(), busWrapper);
		networkEvents.register();
		ChatController.getInstance().addObserver(this);

		hashNotificationId = new HashMap<>();
		notifId = 0;

		// Shown only when a last-open time is stored (above 0) and getDaysAgo reports more than 1
		// day. For example, 50 hours ago gives 2 days, so the notification is shown.
		if (PreferencesUtil.getLastOpenApp() > 0
				&& DateTimeUtil.getDaysAgo(PreferencesUtil.getLastOpenApp()) > 1) {
			NotificationUtil.showWeMissYouNotification();
			MekaAnalytics.getInstance().logShowWeMissYou();
		}

		// init the database helper when a user has logged in before.
		if (!StringUtil.isNullOrEmpty(PreferencesUtil.getLastLoggedUserId())) {
			DatabaseHelper.getInstance();
		}

		// Sign-in takes a null first argument. Failure is ignored; connectChatByTime runs
		// afterwards either way and keeps calling connect.
		SignInController.getController()
				.doSignIn(null, new SignInCallback() {
					@Override
					public void onSuccess() {
						ChatController.getInstance().connect(MainService.this);
					}

					@Override
					public void onFailed() {

					}
				});

		connectChatByTime();
	}

	/**
	 * First attempt after 100 ms, then every CONNECT_TIME. The runnable posts itself again after
	 * each attempt, until onDestroy removes it.
	 */
	private void connectChatByTime() {
		final Runnable rConnect = new Runnable() {
			@Override
			public void run() {
				ChatController.getInstance().connect(MainService.this);
				connectHandler.postDelayed(this, CONNECT_TIME);
			}
		};
		connectHandler.postDelayed(rConnect, 100);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Reacts only to the String KEY_NETWORK_STATUS, and only while Firebase is authenticated
		// and an XMPP id is stored. Connecting is checked before disconnected, which is checked
		// before logged in. If none matches, an empty status string is broadcast.
		if (data != null && data instanceof String
				&& MekaFireBase.getInstance().isAuthenticated()
				&& !TextUtils.isEmpty(ChatUtil.getXmppId())
				&& data.equals(KEY_NETWORK_STATUS)) {
			String status = "";
			if (ChatController.getInstance().isConnectionConnecting())
				status = BroadcastUtil.BROADCASTKEY_CHAT_CONNECTING;
			else if (ChatController.getInstance().isConnectionDisconnected())
				status = BroadcastUtil.BROADCASTKEY_CHAT_DISCONNECT;
			else if (ChatController.getInstance().isChatLogged())
				status = BroadcastUtil.BROADCASTKEY_CHAT_CONNECTED;
			BroadcastUtil.sendNetworkStatusBroadcast(this.getApplicationContext(), status);
		}
	}

	@Override
	public void onDestroy() {
		busWrapper.unregister(this);
		networkEvents.unregister();
		ChatController.getInstance().deleteObserver(this);
		// Passing null removes every pending runnable, which ends the self-reposting connect loop.
		connectHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Adapts the EventBus to the BusWrapper interface that NetworkEvents takes, forwarding
	 * register, unregister and post unchanged.
	 */
	private BusWrapper getGreenRobotBusWrapper(final EventBus bus) {
		return new BusWrapper() {
			@Override
			public void register(Object object) {
				bus.register(object);
			}

			@Override
			public void unregister(Object object) {
				bus.unregister(object);
			}

			@Override
			public void post(Object event) {
				bus.post(event);
			}
		};
	}

	/**
	 * Each event on this bus is treated as ConnectivityChanged by the cast. OFFLINE disconnects at
	 * once, while Wi-Fi or mobile connected reconnects after 3000 ms. Any other status does
	 * nothing.
	 */
	@Subscribe
	public void onEvent(Object object) {
		ConnectivityChanged event = (ConnectivityChanged) object;
		if (event.getConnectivityStatus() == ConnectivityStatus.OFFLINE) {
			ChatController.getInstance().disconnect();
		} else if (event.getConnectivityStatus() == ConnectivityStatus.WIFI_CONNECTED ||
				event.getConnectivityStatus() == ConnectivityStatus.MOBILE_CONNECTED) {
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ChatController.getInstance().connect(MainService.this);
				}
			}, 3000);
		}
	}
}
