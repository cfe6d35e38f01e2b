/*
 * First registration page: collects name, birthday, gender and avatar. Birthday and gender
 * choices, and the URL of an uploaded avatar, are recorded in hashChangedInfo under "birthday",
 * "gender" and "avatarUrl". Taking or choosing a photo is delegated to the host
 * ActivityRegisterStep1. setAvatarLocalPath is the public entry that uploads a chosen file through
 * FileController and shows the result.
 */
package com.pelviria.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cocosw.bottomsheet.BottomSheet;
import com.pelviria.R;
import com.pelviria.controller.FileController;
import com.pelviria.listener.OnUploadListener;
import com.pelviria.util.DateTimeUtil;
import com.pelviria.util.FileType;
import com.pelviria.util.FileUtil;
import com.pelviria.util.glidetransformation.CropCircleTransformation;

import java.util.Calendar;
import java.util.HashMap;

public class FragmentRegisterPage1 extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    EditText edtName;
    TextView tvBirthday;
    ImageView ivAvatar, ivChangeAvatar;
    Spinner spinGender;
    ProgressBar progressbarAvatar;
    FileUtil fileUtil;
    Snackbar snackbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_register_step1, container, false);

        fileUtil = new FileUtil(getActivity());

        edtName = (EditText) view.findViewById(R.id.edtName);
        tvBirthday = (TextView) view.findViewById(R.id.tvBirthDay);
        ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
        ivChangeAvatar = (ImageView) view.findViewById(R.id.ivChangeAvatar);
        spinGender = (Spinner) view.findViewById(R.id.spinGender);
        progressbarAvatar = (ProgressBar) view.findViewById(R.id.progressbarAvatar);

        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on dob. Until a date is chosen, dob is 0, the epoch instant in
                // the device time zone. The defaults of mYear, mMonth and mDay are overwritten
                // here before they are used.
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(dob);
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
                dpd.show();
            }
        });

        ivChangeAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap shows an explanation whose positive button opens the photo sheet.
                // The flag is set as soon as the alert is shown, so every later tap opens the
                // sheet directly, even if the alert was dismissed another way.
                if (isAvatarDescriptionShown) {
                    showBottomDialog(true);
                } else {
                    new AlertDialog.Builder(getActivity(), R.style.MekaDialogTheme)
                            .setMessage(getString(R.string.use_real_photo_to_make_popular))
                            .setPositiveButton(R.string.change_avatar, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showBottomDialog(true);
                                }
                            })
                            .show();
                    isAvatarDescriptionShown = true;
                }
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, getResources().getStringArray(R.array.array_gender));
        spinGender.setAdapter(adapter);
        spinGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapterView != null) {
                    // Child 0 is the spinner's displayed selection view; it is restyled to zero
                    // padding and black text each time a choice is reported.
                    TextView selectedText = (TextView) adapterView.getChildAt(0);
                    if (selectedText != null) {
                        selectedText.setPadding(0, 0, 0, 0);
                        selectedText.setTextColor(Color.BLACK);
                    }
                }

                // Gender is stored as the position in array_gender, not its text; it stays -1
                // until a selection is reported.
                gender = i;
                putInfoToChange("gender", i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return view;
    }

    /**
     * isChangeAvatar chooses between the avatar and cover titles and menus. The take and choose
     * items go to the host activity, and any other item id is ignored.
     */
    private void showBottomDialog(boolean isChangeAvatar) {
        String title;
        int menu;
        if (isChangeAvatar) {
            title = getString(R.string.edit_profile).toUpperCase();
            menu = R.menu.menu_change_profile_image;
        } else {
            title = getString(R.string.edit_cover_photo).toUpperCase();
            menu = R.menu.menu_change_cover_image;
        }
        new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog)
                .title(title)
                .sheet(menu)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case R.id.menu_take_photo:
                                callPhotoCapturer();
                                break;
                            case R.id.menu_choose_photo:
                                callPhotoPicker();
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Changed registration fields by key, created on first put; a repeated key keeps only the
     * latest value.
     */
    HashMap<String, Object> hashChangedInfo;
    private int mYear = 1991;
    private int mMonth = 0;
    private int mDay = 1;

    long dob = 0;
    int gender = -1;
    /**
     * Whether the real-photo advice has already been shown by this fragment instance.
     */
    boolean isAvatarDescriptionShown = false;

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    Calendar calendar = Calendar.getInstance();
                    // The time is fixed at 01:01:00, and monthOfYear is zero-based as in Calendar,
                    // so picking 15 March 2000 calls set(2000, 2, 15, 1, 1, 0). set leaves the
                    // millisecond field as getInstance filled it, so dob also carries the current
                    // millisecond.
                    calendar.set(year, monthOfYear, dayOfMonth, 1, 1, 0);
                    dob = calendar.getTimeInMillis();
                    updateDisplay();
                }
            };

    private void updateDisplay() {
        // The shown text comes from DateTimeUtil, and the same dob is recorded under "birthday".
        tvBirthday.setText(DateTimeUtil.getBirthdayInString(dob));
        putInfoToChange("birthday", dob);
    }

    //region CallPhoto Picker/Capturer
    private void callPhotoPicker() {
        ((ActivityRegisterStep1) getActivity()).callPhotoPicker();
    }

    /**
     * Both photo helpers cast the host to ActivityRegisterStep1, so this page must be hosted by
     * that activity or the cast throws.
     */
    private void callPhotoCapturer() {
        ((ActivityRegisterStep1) getActivity()).callPhotoCapturer();
    }

    /**
     * Uploads the chosen image as an avatar. The progress bar shows during the upload and hides on
     * completion, whether it succeeded or not; the uploaded avatar is shown, a failure is said.
     */
    public void setAvatarLocalPath(String localPath) {
        // Progress percentages are ignored; only the start and completion callbacks touch the
        // view.
        FileController.getInstance().uploadFile(FileType.Avatar, localPath, new OnUploadListener() {
            @Override
            public void onUploading() {
                progressbarAvatar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressUpdate(int percent) {

            }

            @Override
            public void onCompleted(boolean success, String downloadUri) {
                progressbarAvatar.setVisibility(View.GONE);
                if (success) {
                    // The URL is recorded before the isAdded check, so it is kept even when the
                    // page is no longer attached.
                    putInfoToChange("avatarUrl", downloadUri);
                }
                // Registration can finish during the upload; a page that is gone shows nothing.
                if (isAdded() && success) {
                    Glide.with(getActivity())
                            .load(downloadUri)
                            .bitmapTransform(new CropCircleTransformation(getActivity()))
                            .placeholder(R.drawable.default_avatar_circle)
                            .into(ivAvatar);
                } else if (isAdded()) {
                    // Reached when the upload failed while the page is still attached.
                    Toast.makeText(getActivity(), R.string.upload_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //endregion

    private void putInfoToChange(String key, Object value) {
        if (hashChangedInfo == null) {
            hashChangedInfo = new HashMap<>();
        }

        hashChangedInfo.put(key, value);
    }

}
