package com.pelviria.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelviria.R;
import com.pelviria.presenter.ReportPresenter;
import com.pelviria.presenter.ReportPresenterImp;

/**
 * Feedback screen: the written text is sent through the presenter; the screen closes once sent.
 */
public class ActivityReport extends AppCompatActivity implements IActivityReport {

    ReportPresenter presenter;
    EditText edtReport;
    Button btnSend;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        presenter = new ReportPresenterImp(this);

        edtReport = (EditText) findViewById(R.id.edtReport);
        btnSend = (Button) findViewById(R.id.btnSend);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.updateReport(edtReport.getText().toString());
            }
        });
    }

    @Override
    public void onUpdatingReport() {
        progressBar.setVisibility(View.VISIBLE);
        btnSend.setEnabled(false);
    }

    @Override
    public void onUpdatedReport(boolean success) {
        progressBar.setVisibility(View.GONE);
        btnSend.setEnabled(true);
        if (success) {
            Toast.makeText(this, R.string.report_sent, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.report_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
