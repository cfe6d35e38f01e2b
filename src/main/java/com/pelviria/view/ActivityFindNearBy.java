/*
 * Screen that shows nearby users as the presenter finds them. onCreate wires the list and adapter
 * and then starts one search. The presenter then calls back: onFinding when a search round starts,
 * onFoundNewUser for each hit, and onStopFinding, onFindingFinished or onError to end it.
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
import com.pelviria.adapter.NearByUser;
import com.pelviria.adapter.NearbyFriendAdapter;
import com.pelviria.presenter.FindNearByPresenter;
import com.pelviria.presenter.FindNearByPresenterImp;

/**
 * Lists the users found around the current location, nearest first. The search starts at 1 km and
 * the presenter widens it until someone is found or the limit is passed. Needs a known current
 * location (FragmentChat checks it).
 */
public class ActivityFindNearBy extends AppCompatActivity implements IActivityFindNearBy {

    FindNearByPresenter presenter;
    NearbyFriendAdapter adapter;
    ProgressBar progressBar;
    TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_friends);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        ListView lvUsers = (ListView) findViewById(R.id.lvUsers);
        adapter = new NearbyFriendAdapter(this);
        lvUsers.setAdapter(adapter);

        presenter = new FindNearByPresenterImp(this);
        // The starting radius; widening it is left to the presenter.
        presenter.findNearByFriends(1);
    }

    @Override
    public void onFinding() {
        progressBar.setVisibility(View.VISIBLE);
        // Hides an empty message left from an earlier round while a new search runs.
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onFoundNewUser(String userId, NearByUser user) {
        // The adapter gets the id beside the user, so it can tell hits apart by id.
        adapter.addNearByUser(userId, user);
    }

    @Override
    public void onStopFinding() {
        // Both end callbacks share endFinding, so a stopped search and a finished one leave the
        // screen in the same state.
        endFinding();
    }

    @Override
    public void onFindingFinished() {
        endFinding();
    }

    @Override
    public void onError() {
        // Only hides the progress; the empty text is not shown on error, even if nothing was
        // found.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.find_error, Toast.LENGTH_SHORT).show();
    }

    private void endFinding() {
        progressBar.setVisibility(View.GONE);
        // Worked case: a search that ends with three users added keeps the list; one that ends
        // with none shows tvEmpty.
        if (adapter.getCount() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }
}
