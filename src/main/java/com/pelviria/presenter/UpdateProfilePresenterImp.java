/*
 * Uploads avatar and cover images and saves edited profile fields; the constructor also refreshes
 * the last-activity time. Each image takes two steps. FileController uploads the file, then the
 * returned download URL is written to the backend under avatarUrl or coverImageUrl. Only after
 * that write succeeds is the cached logged user changed and the view told true. Profile edits send
 * a prepared field map in one write and may refresh the stored location afterwards.
 */
package com.pelviria.presenter;

import android.app.Activity;

import com.pelviria.MekaFireBase;
import com.pelviria.controller.FileController;
import com.pelviria.controller.SignInController;
import com.pelviria.listener.OnUpdateInfoListener;
import com.pelviria.listener.OnUploadListener;
import com.pelviria.model.MekaUser;
import com.pelviria.util.DateTimeUtil;
import com.pelviria.util.FileType;
import com.pelviria.util.LocationUtil;
import com.pelviria.util.PermissionUtils;
import com.pelviria.util.StringUtil;
import com.pelviria.view.IActivityUpdateProfile;

import java.util.HashMap;

public class UpdateProfilePresenterImp implements UpdateProfilePresenter {
    IActivityUpdateProfile view = null;
    Activity activity;

    public UpdateProfilePresenterImp(Activity context, IActivityUpdateProfile view) {
        this.view = view;
        activity = context;

        // UPDATE FIREBASE
        MekaFireBase.getInstance().updateLastActivityTime();
    }

    @Override
    public void uploadAvatar(String fileUri) {
        FileController controller = FileController.getInstance();
        controller.uploadFile(FileType.Avatar, fileUri, new OnUploadListener() {
            @Override
            public void onUploading() {
                view.onUploadingAvatar();
            }

            // Progress percentages are ignored; the view sees only the start and the final
            // outcome.
            @Override
            public void onProgressUpdate(int percent) {
            }

            // A failed upload reports false here; a successful one reports nothing yet, leaving
            // the result to updateAvatarUrl once the URL is saved.
            @Override
            public void onCompleted(boolean success, String downloadUrl) {
                if (success) {
                    updateAvatarUrl(downloadUrl);
                } else {
                    view.onUploadedAvatar(success);
                }
            }
        });
    }

    private void updateAvatarUrl(final String url) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("avatarUrl", url);
        MekaFireBase.getInstance().updateInfoByField(map, new OnUpdateInfoListener() {
            @Override
            public void onSuccess() {
                // The cached user changes only after the backend accepts the URL, so on failure it
                // keeps the old avatar.
                SignInController.getController().getLoggedUser().setAvatarUrl(url);
                view.onUploadedAvatar(true);
            }

            @Override
            public void onFailed() {
                view.onUploadedAvatar(false);
            }
        });
    }

    @Override
    public void uploadCover(String fileUri) {
        FileController controller = FileController.getInstance();
        controller.uploadFile(FileType.Cover, fileUri, new OnUploadListener() {
            @Override
            public void onUploading() {
                view.onUploadingCover();
            }

            @Override
            public void onProgressUpdate(int percent) {
            }

            // Same two-step flow as the avatar: a failed upload ends here, a successful one waits
            // for updateCoverUrl.
            @Override
            public void onCompleted(boolean success, String downloadUrl) {
                if (success) {
                    updateCoverUrl(downloadUrl);
                } else {
                    view.onUploadedCover(success);
                }
            }
        });
    }

    private void updateCoverUrl(final String url) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("coverImageUrl", url);
        MekaFireBase.getInstance().updateInfoByField(map, new OnUpdateInfoListener() {
            @Override
            public void onSuccess() {
                SignInController.getController().getLoggedUser().setCoverImageUrl(url);
                view.onUploadedCover(true);
            }

            @Override
            public void onFailed() {
                view.onUploadedCover(false);
            }
        });
    }

    @Override
    public void updateProfile(MekaUser tempUser, HashMap<String, Object> hashTemp) {
        view.onUpdatingProfile();
        // A null or empty map means nothing changed and reports success without a backend call. A
        // non-empty map with a null tempUser reports failure. Otherwise the map is written and the
        // backend result is reported.
        if (hashTemp != null && !hashTemp.isEmpty()) {
            if (tempUser != null) {
                // REAL UPDATE
                MekaFireBase.getInstance().updateInfoByField(hashTemp, new OnUpdateInfoListener() {
                    @Override
                    public void onSuccess() {
                        view.onUpdatedProfile(true);
                        // Only now is the copy the logged user, from whom the new location key is built.
                        // IF LOCATION KEY (GENDER OR YEAR OF BIRTH) CHANGED REMOVE OLD LOCATION, THEN FETCH LOCATION AGAIN
                        if (!StringUtil.isNullOrEmpty(LocationUtil.getLocationKey()) && PermissionUtils.isLocationPermissionGranted(activity)) {
                            // The key joins unique id, gender and birth year with hyphens; for
                            // example, id u1, gender value g and a 1990 birthday give u1-g-1990. A
                            // key different from the stored one causes the old location entry to
                            // be removed.
                            String key = tempUser.getUniqueId() + "-" + tempUser.getGender() + "-" + DateTimeUtil.getYearOfBirth(tempUser.getBirthday());
                            if (!StringUtil.isEquals(key, LocationUtil.getLocationKey())) {
                                MekaFireBase.getInstance().removeLocation(LocationUtil.getLocationKey());
                            }
                            // The location is fetched again whenever a stored key exists and
                            // permission is granted, even when the key is unchanged.
                            LocationUtil.startFetchCurrentLocation(activity);
                        }
                    }

                    @Override
                    public void onFailed() {
                        view.onUpdatedProfile(false);
                    }
                });
            } else {
                view.onUpdatedProfile(false);
            }
        } else {
            view.onUpdatedProfile(true);
        }
    }
}
