/*
 * Profile screen for one user, looked up by the id in the intent. onCreate wires the views and the
 * buttons, shows progress, and asks the presenter to load the user. The presenter answers through
 * onLoadedInfo, which fills the views or reports a missing user. The block button hands the loaded
 * user to the presenter, which answers through onBlockedUser.
 */
package com.pelviria.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelviria.R;
import com.pelviria.model.MekaUser;
import com.pelviria.presenter.FriendDetailInfoPresenter;
import com.pelviria.presenter.FriendDetailInfoPresenterImp;
import com.pelviria.util.DateTimeUtil;
import com.pelviria.util.StringUtil;


/**
 * Profile of another user, opened with the "uniqueId" extra: name, age, gender, status, avatar,
 * a chat button and a block button.
 */
public class ActivityFriendDetailInfo extends AppCompatActivity implements IActivityFriendDetailInfo {

    FriendDetailInfoPresenter presenter;
    String uniqueId;
    /**
     * Null until onLoadedInfo gets a user, and stays null when none is found; the block click
     * passes this field on as it stands.
     */
    MekaUser user;

    ImageView ivAvatar;
    TextView tvName, tvAge, tvGender, tvStatus;
    Button btnChat, btnBlock;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_detail_info);

        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        tvName = (TextView) findViewById(R.id.tvName);
        tvAge = (TextView) findViewById(R.id.tvAge);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        btnChat = (Button) findViewById(R.id.btnChat);
        btnBlock = (Button) findViewById(R.id.btnBlock);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The same id is reused below as the chat partner key.
        uniqueId = getIntent().getStringExtra("uniqueId");

        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityFriendDetailInfo.this, ActivityChat.class);
                // ActivityChat reads its partner's unique id from the "jid" extra, so the id is
                // sent under that key.
                intent.putExtra("jid", uniqueId);
                startActivity(intent);
            }
        });
        btnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enabled only once the user is loaded.
                presenter.blockUser(user);
            }
        });

        presenter = new FriendDetailInfoPresenterImp(this);
        // Shows the loading state directly, before the presenter's request starts, rather than
        // waiting for a callback.
        onLoadingInfo();
        presenter.loadFriendInfo(uniqueId);
    }

    @Override
    public void onLoadingInfo() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadedInfo(MekaUser user) {
        progressBar.setVisibility(View.GONE);
        if (user == null) {
            Toast.makeText(this, R.string.user_not_found, Toast.LENGTH_SHORT).show();
            // Returning here skips setEnabled(true) and all view filling, so the screen keeps its
            // layout defaults.
            return;
        }
        this.user = user;
        // The block button becomes usable only at this point, once a user is held.
        btnBlock.setEnabled(true);

        tvName.setText(user.getName());

        // Age as the discovery lists show it.
        tvAge.setText(DateTimeUtil.getAge(user.getBirthday()) + " " + getString(R.string.years_old));

        // Any gender value other than 0 or 1 shows the unknown label instead of guessing a gender.
        if (user.getGender() == 0) {
            tvGender.setText(R.string.male);
        } else if (user.getGender() == 1) {
            tvGender.setText(R.string.female);
        } else {
            tvGender.setText(R.string.label_unknown_gender);
        }

        if (StringUtil.isNullOrEmpty(user.getStatus())) {
            // An empty or missing status shows the default text rather than a blank line.
            tvStatus.setText(R.string.default_status);
        } else {
            tvStatus.setText(user.getStatus());
        }

        String avatarUrl = user.getAvatarUrl();
        // An empty or missing url is swapped for a fixed non-empty string before it reaches Glide;
        // a failed load shows the same default avatar as the placeholder.
        if (StringUtil.isNullOrEmpty(avatarUrl)) avatarUrl = "x";
        Glide.with(this)
                .load(avatarUrl).centerCrop()
                .placeholder(R.drawable.default_avatar_square)
                .error(R.drawable.default_avatar_square)
                .into(ivAvatar);
    }

    @Override
    public void onBlockedUser(boolean success) {
        if (success) {
            // After a successful block the button stays disabled, so the same user cannot be
            // blocked again from this screen; after a failure it stays enabled for another try.
            btnBlock.setEnabled(false);
            Toast.makeText(this, R.string.block_done, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.block_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
