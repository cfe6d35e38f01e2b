package com.pelviria.view;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelviria.R;
import com.pelviria.adapter.ListMessageAdapter2;
import com.pelviria.controller.ChatController;
import com.pelviria.model.MekaUser;
import com.pelviria.model.Message;
import com.pelviria.presenter.ChatPresenter;
import com.pelviria.presenter.ChatPresenterImp;
import com.pelviria.util.BroadcastUtil;
import com.pelviria.util.FileUtil;
import com.pelviria.util.NotificationUtil;
import com.pelviria.util.ScreenDimensionUtil;
import com.pelviria.util.StringUtil;
import com.pelviria.util.UserInfoUtil;

/**
 * One conversation, keyed by the partner's unique id given in the "jid" extra. The list follows
 * the stored messages through ListMessageAdapter2; incoming messages are marked seen only while
 * the screen is shown.
 */
public class ActivityChat extends AppCompatActivity implements IActivityChat {

    private static final int REQUEST_PICK_PHOTO = 1;

    String jid;
    ChatPresenter presenter;
    ListMessageAdapter2 adapter;
    RecyclerView rvMessages;
    EditText edtMessage;
    TextView tvNetworkStatus;
    ProgressBar progressBar;
    // True between onResume and onPause.
    boolean isShown = false;
    // Item count at the last change, so the list scrolls down only when messages are added.
    int itemCount;

    BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ChatController and MainService broadcast the status in two vocabularies; the
            // controller's own state answers both the same way.
            onNetworkStatusChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // A chat opened from a notification may come before home has recorded the screen size,
        // which the photo items are sized from.
        ScreenDimensionUtil.getDeviceScreenWith(this);
        jid = getIntent().getStringExtra("jid");
        presenter = new ChatPresenterImp(this, this, jid);

        tvNetworkStatus = (TextView) findViewById(R.id.tvNetworkStatus);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        edtMessage = (EditText) findViewById(R.id.edtMessage);
        rvMessages = (RecyclerView) findViewById(R.id.rvMessages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        rvMessages.setLayoutManager(layoutManager);
        adapter = new ListMessageAdapter2(this, jid);
        itemCount = adapter.getItemCount();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (adapter.getItemCount() > itemCount) {
                    rvMessages.scrollToPosition(adapter.getItemCount() - 1);
                }
                itemCount = adapter.getItemCount();
            }
        });
        rvMessages.setAdapter(adapter);

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = edtMessage.getText().toString();
                if (!StringUtil.isNullOrEmpty(content.trim())) {
                    presenter.sendTextMessage(content);
                }
            }
        });

        findViewById(R.id.btnPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_photo)), REQUEST_PICK_PHOTO);
            }
        });

        presenter.loadConversation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShown = true;
        presenter.sendSeenAllMessages();
        NotificationUtil.setCurrentChatUser(jid);
        NotificationUtil.cancelNotification(jid);

        IntentFilter filter = new IntentFilter(BroadcastUtil.BROADCASTKEY_CHAT);
        // Apps targeting Android 14 must say whether a runtime receiver is exported; only this
        // app sends the status broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkStatusReceiver, filter);
        }
        onNetworkStatusChanged();
    }

    @Override
    protected void onPause() {
        isShown = false;
        NotificationUtil.setCurrentChatUser(null);
        unregisterReceiver(networkStatusReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adapter.removeChangeListener();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String localPath = new FileUtil(this).getPath(data.getData());
            if (localPath != null) {
                presenter.sendMultiMediaMessage(localPath, "");
            }
        }
    }

    /**
     * The holder builds the menu; the message it acts on is the one the adapter recorded on the
     * long click that opened it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Message message = adapter.getSelectedMessage();
        switch (item.getItemId()) {
            case R.id.menu_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), message.getContent()));
                return true;
            case R.id.menu_view_photo:
                Intent intent = new Intent(this, ActivityViewImage.class);
                intent.putExtra("url", message.getUrl());
                intent.putExtra("localpath", message.getLocal_path());
                startActivity(intent);
                return true;
            case R.id.menu_delete:
                presenter.deleteMessage(message);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onLoadingConversation() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadedConversation() {
        progressBar.setVisibility(View.GONE);
        MekaUser user = UserInfoUtil.getUserInfo(jid);
        if (user != null) {
            getSupportActionBar().setTitle(user.getName());
        }
        // Opened before the partner's info was known, onResume could not send the seen marks.
        if (isShown) {
            presenter.sendSeenAllMessages();
        }
    }

    /**
     * The message is already gone from the store, and the list follows through the adapter's
     * change listener.
     */
    @Override
    public void onDeleteMessage(Message message) {
        adapter.setSelectedMessage(null);
    }

    @Override
    public void onSendNewMessage(Message message) {
        if (message.getMessageType() == Message.MessageType.Text) {
            edtMessage.setText("");
        }
    }

    /**
     * Called by the adapter with the packet id of each message still new after a change.
     */
    @Override
    public void onReceivedNewMessage(String packetId) {
        if (isShown) {
            presenter.sendSeenMessage(packetId);
        }
    }

    @Override
    public void onNetworkStatusChanged() {
        if (ChatController.getInstance().isChatLogged()) {
            tvNetworkStatus.setVisibility(View.GONE);
        } else if (ChatController.getInstance().isConnectionDisconnected()) {
            tvNetworkStatus.setText(R.string.chat_offline);
            tvNetworkStatus.setVisibility(View.VISIBLE);
        } else {
            tvNetworkStatus.setText(R.string.chat_connecting);
            tvNetworkStatus.setVisibility(View.VISIBLE);
        }
    }
}
