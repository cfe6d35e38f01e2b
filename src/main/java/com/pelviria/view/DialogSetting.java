/*
 * Builds a settings dialog with four checkboxes and a logout button. Each box is loaded from
 * SettingUtil when the dialog is shown, and toggling a box writes it back through one shared
 * listener. The notification box also enables or disables the other three. Logout signs out
 * through SignInController, opens the sign-in screen and finishes the host activity.
 */
package com.pelviria.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelviria.R;
import com.pelviria.controller.SignInController;
import com.pelviria.util.SettingUtil;

public class DialogSetting {

    private static DialogSetting mInstance;
    Dialog dialog;

    Activity context;

    CheckBox cbShowNotif, cbSound, cbVirate, cbPreviewMessage;
    Button btnLogout;

    /**
     * Always constructs a new DialogSetting and stores it in mInstance, so views and listeners are
     * rebuilt for each caller.
     */
    public static DialogSetting getDialog(Activity context) {
        mInstance = new DialogSetting(context);
        return mInstance;
    }

    public DialogSetting(Activity context) {
        this.context = context;
        initDialog();
    }

    private void initDialog() {

        dialog = new Dialog(context, R.style.MekaDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_setting);

        // The dialog_setting layout must contain these ids; a missing one leaves a null field, and
        // the listener setup below then throws.
        cbShowNotif = (CheckBox) dialog.findViewById(R.id.cbNotif);
        cbSound = (CheckBox) dialog.findViewById(R.id.cbSound);
        cbVirate = (CheckBox) dialog.findViewById(R.id.cbVibrate);
        cbPreviewMessage = (CheckBox) dialog.findViewById(R.id.cbPreviewMessage);
        btnLogout = (Button) dialog.findViewById(R.id.btnLogout);

        // The listener is attached before initData runs. When show sets a box to a different
        // state, the listener fires and writes that same value back to SettingUtil.
        cbShowNotif.setOnCheckedChangeListener(onCheckedChangeListener);
        cbSound.setOnCheckedChangeListener(onCheckedChangeListener);
        cbVirate.setOnCheckedChangeListener(onCheckedChangeListener);
        cbPreviewMessage.setOnCheckedChangeListener(onCheckedChangeListener);

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signs out first, then opens sign-in and finishes the host activity; the dialog
                // itself is not dismissed here.
                SignInController.getController().logoutAll();
                context.startActivity(new Intent(context, ActivitySignIn.class));
                context.finish();
            }
        });
    }

    /**
     * Example: a stored false for KEY_SHOW_NOTIF greys out sound, vibrate and preview, but their
     * checked states still show their stored values.
     */
    private void initData() {
        if (dialog != null) {
            cbShowNotif.setChecked(SettingUtil.getValue(SettingUtil.KEY_SHOW_NOTIF));
            cbSound.setChecked(SettingUtil.getValue(SettingUtil.KEY_SOUND));
            cbVirate.setChecked(SettingUtil.getValue(SettingUtil.KEY_VIBRATE));
            cbPreviewMessage.setChecked(SettingUtil.getValue(SettingUtil.KEY_MESSAGE_PREVIEW));

            if (!cbShowNotif.isChecked()) {
                cbSound.setEnabled(false);
                cbVirate.setEnabled(false);
                cbPreviewMessage.setEnabled(false);
            } else {
                cbSound.setEnabled(true);
                cbVirate.setEnabled(true);
                cbPreviewMessage.setEnabled(true);
            }
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            // Data is loaded after show, so the boxes reflect SettingUtil at each opening rather
            // than at construction.
            initData();
        }
    }

    /**
     * As a field initializer, this object exists before the constructor body runs, which is why
     * initDialog can attach it.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            int id = compoundButton.getId();

            String keyName = null;
            // An id not listed here leaves keyName null, and the change is ignored.
            switch (id) {
                case R.id.cbNotif:
                    keyName = SettingUtil.KEY_SHOW_NOTIF;
                    break;
                case R.id.cbSound:
                    keyName = SettingUtil.KEY_SOUND;
                    break;
                case R.id.cbVibrate:
                    keyName = SettingUtil.KEY_VIBRATE;
                    break;
                case R.id.cbPreviewMessage:
                    keyName = SettingUtil.KEY_MESSAGE_PREVIEW;
                    break;
            }

            if (keyName != null) {
                SettingUtil.setValue(keyName, isChecked);

                // Only the notification box changes enablement; disabling the others keeps their
                // checked state and stored values.
                if (id == R.id.cbNotif && isChecked) {
                    cbSound.setEnabled(true);
                    cbVirate.setEnabled(true);
                    cbPreviewMessage.setEnabled(true);
                } else if (id == R.id.cbNotif && !isChecked) {
                    cbSound.setEnabled(false);
                    cbVirate.setEnabled(false);
                    cbPreviewMessage.setEnabled(false);
                }
            }
        }
    };

}
