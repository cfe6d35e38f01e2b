/*
 * Contract for the profile editor: avatar and cover uploads, and saving edited fields.
 */
package com.pelviria.presenter;

import com.pelviria.model.MekaUser;

import java.util.HashMap;

public interface UpdateProfilePresenter {
    void uploadAvatar(String fileUri);

    void uploadCover(String fileUri);

    void updateProfile(MekaUser tempUser, HashMap<String, Object> hashTemp);
}
