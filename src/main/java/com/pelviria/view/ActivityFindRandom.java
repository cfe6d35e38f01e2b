/*
 * Screen that lists recently active users as the presenter delivers them. It has the same layout
 * and callback flow as the nearby search, but each hit arrives as a full MekaUser and is keyed by
 * its unique id. onCreate starts one search; the end callbacks share endFinding, which shows the
 * empty text only when nothing was added.
 */
package com.pelviria.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviria.R;
import com.pelviria.adapter.RandomFriendAdapter;
import com.pelviria.model.MekaUser;
import com.pelviria.presenter.FindRandomPresenter;
import com.pelviria.presenter.FindRandomPresenterImp;

/**
 * Lists recently active users (the prefetched ones first) that match the discovery filter.
 */
public class ActivityFindRandom extends AppCompatActivity implements IActivityFindRandom {

    FindRandomPresenter presenter;
    RandomFriendAdapter adapter;
    ProgressBar progressBar;
    TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        ListView lvUsers = (ListView) findViewById(R.id.lvUsers);
        adapter = new RandomFriendAdapter(this);
        lvUsers.setAdapter(adapter);

        presenter = new FindRandomPresenterImp(this);
        // Starts the only search on this screen; it takes no radius or other parameter.
        presenter.findRandomFriends();
    }

    @Override
    public void onFinding() {
        progressBar.setVisibility(View.VISIBLE);
        // Clears an empty message that is still shown while a new round runs.
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onFoundNewUser(MekaUser user) {
        // Users arrive one by one with no end signal, so the first one ends the progress.
        progressBar.setVisibility(View.GONE);
        // The user's unique id serves as the adapter key, as with the nearby search.
        adapter.addNearByUser(user.getUniqueId(), user);
    }

    @Override
    public void onStopFinding() {
        // Stopping and finishing end the same way, by hiding progress and checking for an empty
        // list.
        endFinding();
    }

    @Override
    public void onFindingFinished() {
        endFinding();
    }

    @Override
    public void onError() {
        // Only the progress is hidden here; a failed search does not show the empty text.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.find_error, Toast.LENGTH_SHORT).show();
    }

    private void endFinding() {
        progressBar.setVisibility(View.GONE);
        // Users already shown before the end keep tvEmpty hidden; it appears only when no user
        // arrived at all.
        if (adapter.getCount() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }
}
