/*
 * Shows the signed-in user's avatar and status, with links to edit the profile and status and to
 * view the avatar and cover images full size. bindData reads the user from SignInController and
 * fills the views. It runs when the view is created and again on each resume, so edits made on
 * other screens appear on return. Glide loads and the edit intents use the context that
 * getInstance stores, and bindData does nothing until that context is set. Each resume also offers
 * a one-time showcase pointing at the edit icon.
 */
package com.pelviria.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelviria.R;
import com.pelviria.controller.SignInController;
import com.pelviria.model.MekaUser;
import com.pelviria.util.StringUtil;
import com.pelviria.util.glidetransformation.CropCircleTransformation;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class FragmentInfo extends Fragment {

    private static FragmentInfo mInstance;

    ImageView ivCover, ivAvatar, ivEditProfile;
    TextView tvStatus;
    Context context;
    MekaUser loggedUser;

    /**
     * Returns one shared fragment and replaces its stored context on every call.
     */
    public static FragmentInfo getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FragmentInfo();
        }
        mInstance.context = context;
        return mInstance;
    }

    @Override
    public void onResume() {
        super.onResume();
        bindData();
        showShowCase();
    }

    private void showShowCase() {
        // The hint appears after 500 ms and is keyed by FragmentInfo, the class's simple name, so
        // renaming the class changes the key and the hint would show again.
        new MaterialShowcaseView.Builder(getActivity())
                .setTarget(ivEditProfile)
                .setDismissText(getString(R.string.showcase_got_it))
                .setContentText(getString(R.string.showcase_fragment_profile_change_profile))
                .setDelay(500)
                .setMaskColour(getResources().getColor(R.color.showcase_bg))
                .setDismissTextColor(getResources().getColor(R.color.colorAccent))
                .singleUse(this.getClass().getSimpleName()) // provide a unique ID used to ensure it is only shown once
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        ivCover = (ImageView) view.findViewById(R.id.ivCover);
        ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
        tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        ivEditProfile = (ImageView) view.findViewById(R.id.ivEditProfile);
        ivEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityUpdateProfile.class);
                startActivity(intent);
            }
        });
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityViewImage.class);
                intent.putExtra("url", loggedUser.getAvatarUrl());
                startActivity(intent);
            }
        });
        ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityViewImage.class);
                intent.putExtra("url", loggedUser.getCoverImageUrl());
                startActivity(intent);
            }
        });

        bindData();

        return view;
    }

    private void bindData() {
        loggedUser = SignInController.getController().getLoggedUser();
        // Nothing is bound when no user is signed in or getInstance has not supplied a context.
        if (loggedUser != null && context != null) {
            // Without an avatar URL, a fixed non-URL source is loaded. The placeholder and error
            // drawable are both the default circle avatar, so that default is what shows.
            if (StringUtil.isNullOrEmpty(loggedUser.getAvatarUrl())) {
                Glide.with(context)
                        .load("x")
                        .bitmapTransform(new CropCircleTransformation(context))
                        .placeholder(R.drawable.default_avatar_circle)
                        .error(R.drawable.default_avatar_circle)
                        .into(ivAvatar);
            } else {
                Glide.with(context)
                        .load(loggedUser.getAvatarUrl())
                        .bitmapTransform(new CropCircleTransformation(context))
                        .placeholder(R.drawable.default_avatar_circle)
                        .error(R.drawable.default_avatar_circle)
                        .into(ivAvatar);
            }

            // An empty status shows a prompt in the secondary text colour; a set status shows in
            // colorPrimaryDark.
            if (StringUtil.isNullOrEmpty(loggedUser.getStatus())) {
                tvStatus.setText(getString(R.string.how_do_you_feel_today));
                tvStatus.setTextColor(getResources().getColor(R.color.secondary_text));
            } else {
                tvStatus.setText(loggedUser.getStatus());
                tvStatus.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            // The listener is set again on each bind, replacing the previous one.
            tvStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(context, ActivityUpdateStatus.class));
                }
            });
        }
    }

}
