/*
 * Lets the user edit a profile on a separate copy of the logged user, then sends that copy and a
 * map of the changed fields to the presenter. Gender and birthday are recorded in tempUser and
 * hashChangedInfo as soon as they change, while the name is read only when Save is pressed. Picked
 * images go through onActivityResult to the presenter's upload calls, whose callbacks toggle
 * progress bars and copy the resulting URL into tempUser. The copy becomes the logged user only
 * after onUpdatedProfile reports success.
 */
package com.pelviria.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pelviria.R;
import com.pelviria.controller.SignInController;
import com.pelviria.model.MekaUser;
import com.pelviria.presenter.UpdateProfilePresenter;
import com.pelviria.presenter.UpdateProfilePresenterImp;
import com.pelviria.util.DateTimeUtil;
import com.pelviria.util.FileUtil;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Edits name, birthday and gender of a copy of the logged user; the copy replaces the logged user
 * once the server has taken the changes. Avatar and cover are uploaded at once.
 */
public class ActivityUpdateProfile extends AppCompatActivity implements IActivityUpdateProfile {

    /**
     * Request codes passed to the image picker; onActivityResult uses them to tell an avatar pick
     * from a cover pick.
     */
    static final int REQUEST_PICK_AVATAR = 201;
    static final int REQUEST_PICK_COVER = 202;

    EditText edtName;
    TextView tvBirthday;
    Spinner spinGender;
    ProgressBar progressbarAvatar, progressbarCover, progressBar;
    Button btnChangeAvatar, btnChangeCover, btnSave;
    UpdateProfilePresenter presenter;
    MekaUser tempUser;
    /**
     * Holds only the fields the user changed, keyed "gender", "birthday" and "name", and is sent
     * with tempUser on save; changing a field again overwrites its entry.
     */
    HashMap<String, Object> hashChangedInfo = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        edtName = (EditText) findViewById(R.id.edtName);
        tvBirthday = (TextView) findViewById(R.id.tvBirthDay);
        spinGender = (Spinner) findViewById(R.id.spinGender);
        btnChangeAvatar = (Button) findViewById(R.id.btnChangeAvatar);
        btnChangeCover = (Button) findViewById(R.id.btnChangeCover);
        progressbarAvatar = (ProgressBar) findViewById(R.id.progressbarAvatar);
        progressbarCover = (ProgressBar) findViewById(R.id.progressbarCover);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        btnSave = (Button) findViewById(R.id.btnSave);

        Gson gson = new Gson();
        // Serializing the logged user to JSON and back yields a new object, so edits here leave
        // the logged user as it was if the screen is closed without saving.
        tempUser = gson.fromJson(gson.toJson(SignInController.getController().getLoggedUser()), MekaUser.class);
        presenter = new UpdateProfilePresenterImp(this, this);

        edtName.setText(tempUser.getName());
        // A birthday of 0 means none is set, so the label keeps its layout text.
        if (tempUser.getBirthday() != 0) {
            tvBirthday.setText(DateTimeUtil.getBirthdayInString(tempUser.getBirthday()));
        }
        spinGender.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, getResources().getStringArray(R.array.array_gender)));
        // The stored gender is used directly as the spinner position, so it must be a valid index
        // into array_gender.
        spinGender.setSelection(tempUser.getGender());
        spinGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Selecting the value already held, such as the initial selection, is not recorded
                // as a change.
                if (i != tempUser.getGender()) {
                    tempUser.setGender(i);
                    hashChangedInfo.put("gender", i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                // With no birthday set, the picker opens on today's date.
                if (tempUser.getBirthday() != 0) {
                    c.setTimeInMillis(tempUser.getBirthday());
                }
                new DatePickerDialog(ActivityUpdateProfile.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar calendar = Calendar.getInstance();
                        // The month is zero-based, as DatePicker passes it. The time is set to
                        // 01:01:00 local, so the stored millis fall inside the picked day; picking
                        // 5 March stores 5 March at 01:01.
                        calendar.set(year, month, day, 1, 1, 0);
                        tempUser.setBirthday(calendar.getTimeInMillis());
                        // Unlike gender, the birthday is recorded even when the same date is
                        // picked again.
                        hashChangedInfo.put("birthday", tempUser.getBirthday());
                        tvBirthday.setText(DateTimeUtil.getBirthdayInString(tempUser.getBirthday()));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        View.OnClickListener pickImage = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // One listener serves both buttons, and any view other than btnChangeAvatar counts
                // as a cover pick.
                startActivityForResult(intent, view == btnChangeAvatar ? REQUEST_PICK_AVATAR : REQUEST_PICK_COVER);
            }
        };
        btnChangeAvatar.setOnClickListener(pickImage);
        btnChangeCover.setOnClickListener(pickImage);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edtName.getText().toString().trim();
                // An empty or unchanged name is not sent, so clearing the field keeps the old
                // name.
                if (!name.isEmpty() && !name.equals(tempUser.getName())) {
                    tempUser.setName(name);
                    hashChangedInfo.put("name", name);
                }
                // The presenter is called even when hashChangedInfo is empty.
                presenter.updateProfile(tempUser, hashChangedInfo);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no content URI, does nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The content URI is resolved to a file path. If no path is found, the pick is dropped
        // without any message.
        String path = new FileUtil(this).getPath(data.getData());
        if (path != null && requestCode == REQUEST_PICK_AVATAR) {
            presenter.uploadAvatar(path);
        } else if (path != null && requestCode == REQUEST_PICK_COVER) {
            presenter.uploadCover(path);
        }
    }

    @Override
    public void onUploadingAvatar() {
        progressbarAvatar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUploadedAvatar(boolean success) {
        // The URL is copied whether or not the upload succeeded, so tempUser always carries what
        // the logged user holds at this point.
        progressbarAvatar.setVisibility(View.GONE);
        // The presenter stored the new URL on the logged user, which the copy will replace.
        tempUser.setAvatarUrl(SignInController.getController().getLoggedUser().getAvatarUrl());
        Toast.makeText(this, success ? R.string.avatar_updated : R.string.upload_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUploadingCover() {
        progressbarCover.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUploadedCover(boolean success) {
        progressbarCover.setVisibility(View.GONE);
        // Without this copy, swapping tempUser in on save would put back the cover URL from before
        // the upload.
        tempUser.setCoverImageUrl(SignInController.getController().getLoggedUser().getCoverImageUrl());
        Toast.makeText(this, success ? R.string.cover_updated : R.string.upload_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdatingProfile() {
        progressBar.setVisibility(View.VISIBLE);
        // Save stays disabled until onUpdatedProfile, so one edit cannot be submitted twice while
        // a request runs.
        btnSave.setEnabled(false);
    }

    @Override
    public void onUpdatedProfile(boolean success) {
        progressBar.setVisibility(View.GONE);
        btnSave.setEnabled(true);
        if (success) {
            // The edited copy replaces the logged user only here. On failure, tempUser and the
            // recorded changes are kept, so pressing Save again resends them.
            SignInController.getController().setLoggedUser(tempUser);
            finish();
        } else {
            Toast.makeText(this, R.string.update_failed, Toast.LENGTH_LONG).show();
        }
    }
}
