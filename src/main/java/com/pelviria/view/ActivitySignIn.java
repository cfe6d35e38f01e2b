package com.pelviria.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.pelviria.R;
import com.pelviria.presenter.SignInPresenter;
import com.pelviria.presenter.SignInPresenterImp;

import java.util.Arrays;

/**
 * Sign-in screen: one Facebook login button.
 */
public class ActivitySignIn extends AppCompatActivity implements IActivitySignIn {

    Button btnFacebookLogin;
    ProgressBar progressBar;
    SignInPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        btnFacebookLogin = (Button) findViewById(R.id.btnFacebookLogin);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        presenter = new SignInPresenterImp(this, this);
        btnFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.processSignIn();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.handleFacebookResult(requestCode, resultCode, data);
    }

    private void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        btnFacebookLogin.setEnabled(!show);
    }

    private void say(int message) {
        showProgress(false);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void openAndFinish(Class<?> screen) {
        startActivity(new Intent(this, screen));
        finish();
    }

    @Override
    public void onSigningIn() {
        showProgress(true);
        LoginManager.getInstance().registerCallback(presenter.getCallbackManager(), presenter.getCallback());
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    @Override
    public void onSignInSuccess() {
        openAndFinish(ActivityHome.class);
    }

    @Override
    public void onSignInSucessNewUser() {
        openAndFinish(ActivityRegisterStep1.class);
    }

    @Override
    public void onSignInFailed() {
        say(R.string.sign_in_failed);
        presenter.onSignInFailed();
    }

    @Override
    public void onSignInCanceled() {
        say(R.string.sign_in_canceled);
    }

    @Override
    public void onCreatingNewUser() {
        showProgress(true);
    }

    @Override
    public void onNoInternetConnection() {
        say(R.string.no_internet_connection);
    }

    @Override
    public void onLocationNotAllowed() {
        say(R.string.location_not_allowed);
    }
}
