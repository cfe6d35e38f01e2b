package com.pelviria.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelviria.MekaFireBase;
import com.pelviria.R;
import com.pelviria.adapter.RegisterPagerAdapter;
import com.pelviria.controller.SignInController;
import com.pelviria.listener.OnUpdateInfoListener;
import com.pelviria.model.MekaUser;
import com.pelviria.util.FileUtil;
import com.pelviria.util.PermissionUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Registration: the first page collects the profile, the onboarding pages follow; the button on
 * the last page saves the profile with registration completed and goes home.
 */
public class ActivityRegisterStep1 extends AppCompatActivity implements IActivityRegister {

    static final int REQUEST_PICK_PHOTO = 101;
    static final int REQUEST_CAPTURE_PHOTO = 102;

    ViewPager viewPager;
    Button btnNext;
    FragmentRegisterPage1 page1;
    FileUtil fileUtil;
    File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_pager);
        fileUtil = new FileUtil(this);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        btnNext = (Button) findViewById(R.id.btnNext);

        final RegisterPagerAdapter adapter = new RegisterPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        // Keeps the first page, and what it collected, alive on the last page.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem() < adapter.getCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    finishRegistration();
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                btnNext.setText(position < adapter.getCount() - 1 ? R.string.next : R.string.finish);
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof FragmentRegisterPage1) {
            page1 = (FragmentRegisterPage1) fragment;
        }
    }

    public void callPhotoPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    public void callPhotoCapturer() {
        if (!PermissionUtils.isCameraPermissionGranted(this)) {
            PermissionUtils.requestCameraPermission(this);
            return;
        }
        captureFile = fileUtil.createImageFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.REQUEST_PERMISSION_CAMERA && PermissionUtils.isCameraPermissionGranted(this)) {
            callPhotoCapturer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
            path = fileUtil.getPath(data.getData());
        } else if (requestCode == REQUEST_CAPTURE_PHOTO && captureFile != null) {
            path = captureFile.getAbsolutePath();
        }
        if (path != null) {
            page1.setAvatarLocalPath(path);
        }
    }

    private void finishRegistration() {
        final HashMap<String, Object> hash = new HashMap<>();
        if (page1.hashChangedInfo != null) {
            hash.putAll(page1.hashChangedInfo);
        }
        String name = page1.edtName.getText().toString().trim();
        // An empty field keeps the name that the account already has.
        if (!name.isEmpty()) {
            hash.put("name", name);
        }
        hash.put("registerCompleted", true);
        btnNext.setEnabled(false);
        MekaFireBase.getInstance().updateInfoByField(hash, new OnUpdateInfoListener() {
            @Override
            public void onSuccess() {
                MekaUser user = SignInController.getController().getLoggedUser();
                if (hash.containsKey("name")) {
                    user.setName((String) hash.get("name"));
                }
                if (hash.containsKey("birthday")) {
                    user.setBirthday((Long) hash.get("birthday"));
                }
                if (hash.containsKey("gender")) {
                    user.setGender((Integer) hash.get("gender"));
                }
                if (hash.containsKey("avatarUrl")) {
                    user.setAvatarUrl((String) hash.get("avatarUrl"));
                }
                user.setRegisterCompleted(true);
                startActivity(new Intent(ActivityRegisterStep1.this, ActivityHome.class));
                finish();
            }

            @Override
            public void onFailed() {
                btnNext.setEnabled(true);
                Toast.makeText(ActivityRegisterStep1.this, R.string.update_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
