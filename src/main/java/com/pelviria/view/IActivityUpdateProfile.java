package com.pelviria.view;

/**
 * Profile editing callbacks: each upload and the profile save report a start, then a success flag.
 */
public interface IActivityUpdateProfile {

    void onUploadingAvatar();

    void onUploadedAvatar(boolean success);

    void onUploadingCover();

    void onUploadedCover(boolean success);

    void onUpdatingProfile();

    void onUpdatedProfile(boolean success);

}
