/*
 * Shows the logged user's status in an edit box and sends the trimmed text to the presenter when
 * Save is pressed. The presenter reports back through onUpdatingStatus and then onUpdatedStatus,
 * which lock and unlock the button and close the screen on success.
 */
package com.pelviria.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelviria.R;
import com.pelviria.controller.SignInController;
import com.pelviria.presenter.UpdateStatusPresenter;
import com.pelviria.presenter.UpdateStatusPresenterImp;

/**
 * Edits the logged user's status.
 */
public class ActivityUpdateStatus extends AppCompatActivity implements IActivityUpdateStatus {

    EditText edtStatus;
    Button btnSave;
    ProgressBar progressBar;
    UpdateStatusPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_status);
        edtStatus = (EditText) findViewById(R.id.edtStatus);
        btnSave = (Button) findViewById(R.id.btnSave);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        presenter = new UpdateStatusPresenterImp(this);
        edtStatus.setText(SignInController.getController().getLoggedUser().getStatus());
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is sent even when it is empty or unchanged.
                presenter.updateStatus(edtStatus.getText().toString().trim());
            }
        });
    }

    @Override
    public void onUpdatingStatus() {
        progressBar.setVisibility(View.VISIBLE);
        // The button stays disabled until onUpdatedStatus, which keeps a second request from
        // starting while one is running.
        btnSave.setEnabled(false);
    }

    @Override
    public void onUpdatedStatus(boolean success) {
        progressBar.setVisibility(View.GONE);
        btnSave.setEnabled(true);
        if (success) {
            Toast.makeText(this, R.string.status_updated, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // On failure the screen stays open with the typed text, so the user can press Save
            // again.
            Toast.makeText(this, R.string.update_failed, Toast.LENGTH_LONG).show();
        }
    }
}
