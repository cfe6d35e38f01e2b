/*
 * Shows nearby users as cards, each card built from a MekaUser and backed by this class's own list
 * rather than ArrayAdapter's storage. Callers append users with addNearByUser, which refreshes the
 * view. getView inflates a card for each position, fills in name, status, gender icon, age and
 * avatar, and wires up the info icon. Tapping that icon opens the friend detail screen for that
 * user and may then show an interstitial ad, which the constructor loads up front and reloads
 * after each close.
 */
package com.pelviria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.pelviria.R;
import com.pelviria.model.MekaUser;
import com.pelviria.util.AdsUtil;
import com.pelviria.util.DateTimeUtil;
import com.pelviria.util.StringUtil;
import com.pelviria.view.ActivityFriendDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class RandomFriendAdapter extends ArrayAdapter<MekaUser> {

    /**
     * Backing list for getCount and getItem, so only users added through addNearByUser are shown.
     */
    List<MekaUser> nearByUsers;
    LayoutInflater inflater;
    Activity activity;
    /**
     * Filled in step with nearByUsers, so the id at index i belongs to the user at index i.
     */
    List<String> keys;
    /**
     * One interstitial per adapter, loaded in the constructor and reloaded after every close so
     * that one can be ready for a later tap.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Only this constructor sets the fields. It first chains to the two-argument constructor with
     * resource 0, which getView does not use.
     */
    public RandomFriendAdapter(Activity activity) {
        this(activity, 0);
        this.activity = activity;
        nearByUsers = new ArrayList<>();
        inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        keys = new ArrayList<>();

        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.loadAd(AdsUtil.getAdRequest());

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(AdsUtil.getAdRequest());
            }
        });
    }

    /**
     * Called directly, this leaves activity, inflater, both lists and the ad null, so getCount and
     * getView would throw; build the adapter through the Activity constructor instead.
     */
    public RandomFriendAdapter(Context context, int resource) {
        super(context, resource);
    }

    /**
     * Appends the id and the user together and tells the view to redraw. Duplicates are not
     * checked, so a user added twice is shown twice.
     */
    public void addNearByUser(String uniqueId, MekaUser user) {
        keys.add(uniqueId);
        nearByUsers.add(user);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nearByUsers.size();
    }

    @Override
    public MekaUser getItem(int position) {
        return nearByUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, which stay stable here because users are only ever appended.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new card and ignores convertView, so no state from an earlier row
        // carries over.
        View rowView = inflater.inflate(R.layout.a_card2, null);
        TextView name = (TextView) rowView.findViewById(R.id.tvName);
        TextView distance = (TextView) rowView.findViewById(R.id.tvDistance);
        TextView status = (TextView) rowView.findViewById(R.id.tvStatus);
        TextView age = (TextView) rowView.findViewById(R.id.tvAge);
        ImageView gender = (ImageView) rowView.findViewById(R.id.ivGender);
        ImageView avatar = (ImageView) rowView.findViewById(R.id.ivAvatar);
        ImageView ivMore = (ImageView) rowView.findViewById(R.id.ivInfo);

        final MekaUser user = getItem(position);

        String strName = user.getName();
        name.setText(strName);

        // Distance is always left blank on these cards.
        distance.setText("");

        // Picks one of three texts. With neither a status nor a reason set, the default status is
        // shown. Otherwise the user's own status wins. Failing that, the greeting is followed by
        // the lowercased reason, e.g. a reason of "Chat" gives the greeting plus " chat".
        if (StringUtil.isNullOrEmpty(user.getStatus()) && StringUtil.isNullOrEmpty(user.getImHereTo()))
            status.setText(activity.getString(R.string.default_status));
        else if (!StringUtil.isNullOrEmpty(user.getStatus())) {
            status.setText(user.getStatus());
        } else
            status.setText(activity.getString(R.string.default_greating) + " " + user.getImHereTo().toLowerCase());

        // 0 = male, 1 = female
        if (user.getGender() == 0)
            gender.setImageResource(R.drawable.ic_male_large);
        else if (user.getGender() == 1)
            gender.setImageResource(R.drawable.ic_female_large);
        else
            gender.setImageResource(R.drawable.ic_unknow_gender);

        // The age is computed from the birthday and followed by the years-old string, e.g. an age
        // of 24 gives "24 " plus that string.
        String strDesc = DateTimeUtil.getAge(user.getBirthday()) + " " + activity.getString(R.string.years_old);

        age.setText(strDesc);

        String strUrl = user.getAvatarUrl();
        // A null or empty URL is replaced by a fixed non-empty string so that a request is still
        // made. If the image can't load, the error drawable is shown, which is the same default
        // avatar as the placeholder.
        if (StringUtil.isNullOrEmpty(strUrl))
            strUrl = "x";


        // The memory cache is skipped, so each bind loads the avatar again rather than reusing an
        // in-memory copy.
        Glide.with(activity).load(strUrl)
                .centerCrop()
                .skipMemoryCache(true)
                .placeholder(R.drawable.default_avatar_square)
                .error(R.drawable.default_avatar_square)
                .into(avatar);

        // The listener captures this row's user, so a tap opens the user who was bound when the
        // card was built.
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle data = new Bundle();
                // The detail screen receives the source tag "nearby" and the user's uniqueId.
                data.putString("from", "nearby");
                data.putString("uniqueId", user.getUniqueId());

                Intent intent = new Intent(activity, ActivityFriendDetailInfo.class);
                intent.putExtras(data);
                activity.startActivity(intent);

                // discardFriends runs on every tap. The ad is shown only when AdsUtil allows it
                // and the interstitial has finished loading; otherwise the tap just opens the
                // detail screen.
                AdsUtil.discardFriends();
                if (AdsUtil.enoughConditionToShowAd() && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        return rowView;
    }
}
