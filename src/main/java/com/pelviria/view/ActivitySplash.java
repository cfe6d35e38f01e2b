package com.pelviria.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviria.MekaAnalytics;
import com.pelviria.R;
import com.pelviria.presenter.SplashPresenter;
import com.pelviria.presenter.SplashPresenterImp;
import com.pelviria.util.PreferencesUtil;

/**
 * Launch screen: restores a stored session and routes to home or sign-in.
 */
public class ActivitySplash extends AppCompatActivity implements IActivitySplash {

    ProgressBar progressBar;
    TextView tvMessage;
    SplashPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvMessage = (TextView) findViewById(R.id.tvMessage);

        // MainService reads this time for the we-miss-you reminder.
        PreferencesUtil.setLastOpenApp();
        if (getIntent().getBooleanExtra("from_we_miss_you", false)) {
            MekaAnalytics.getInstance().logOpenAppFromWeMissYou();
        }

        presenter = new SplashPresenterImp(this, this);
        presenter.checkLogin();
    }

    private void openAndFinish(Class<?> screen) {
        startActivity(new Intent(this, screen));
        finish();
    }

    @Override
    public void onProcessing() {
        tvMessage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoInternet() {
        progressBar.setVisibility(View.GONE);
        tvMessage.setVisibility(View.VISIBLE);
        tvMessage.setText(R.string.no_internet_connection);
        Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUserNotLoggedIn() {
        openAndFinish(ActivitySignIn.class);
    }

    @Override
    public void onUserLoggedInSuccess() {
        openAndFinish(ActivityHome.class);
    }

    @Override
    public void onDontNeedToProcess(boolean isSuccess) {
        if (isSuccess) {
            openAndFinish(ActivityHome.class);
        } else {
            openAndFinish(ActivitySignIn.class);
        }
    }
}
