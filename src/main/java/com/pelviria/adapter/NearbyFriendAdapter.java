/*
 * Shows nearby users in a list that stays sorted by distance from the location read when the
 * adapter is built. Users are added by key with duplicates skipped, and each notifyDataSetChanged
 * re-sorts before the list redraws. Each row is inflated fresh and filled either from cached user
 * info or, when that is missing, after an asynchronous fetch that caches the result. Tapping a
 * row's info icon opens the detail screen and may also show a preloaded interstitial ad, which is
 * loaded again after it closes.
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
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.model.LatLng;
import com.pelviria.MekaFireBase;
import com.pelviria.R;
import com.pelviria.listener.OnFetchUserInfoListener;
import com.pelviria.model.MekaUser;
import com.pelviria.util.AdsUtil;
import com.pelviria.util.DateTimeUtil;
import com.pelviria.util.LocationUtil;
import com.pelviria.util.StringUtil;
import com.pelviria.util.UserInfoUtil;
import com.pelviria.view.ActivityFriendDetailInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NearbyFriendAdapter extends ArrayAdapter<NearByUser> {
    LayoutInflater inflater;
    List<NearByUser> nearByUsers;
    Activity activity;
    /**
     * Keys are used only to detect duplicates. They keep insertion order while the users list is
     * re-sorted, so the two lists do not line up index by index.
     */
    List<String> keys;
    /**
     * Set once in the constructor; distances and sort order do not follow later movement of the
     * device.
     */
    GeoLocation currentLocation;
    InterstitialAd mInterstitialAd;

    private void sortByDistance(){
        Collections.sort(nearByUsers, new Comparator<NearByUser>() {
            @Override
            public int compare(NearByUser o1, NearByUser o2) {
                // Example: at 120 m and 300 m the result is -180, so the nearer user sorts first.
                double distance1 = LocationUtil.getDistanceInMeters(o1.getLocation(), currentLocation);
                double distance2 = LocationUtil.getDistanceInMeters(o2.getLocation(), currentLocation);
                // Distances are whole metres, so the int cast loses nothing.
                return (int)(distance1 - distance2);
            }
        });
    }

    public void addNearByUser(String key, NearByUser user){
        // A repeated key is ignored without a redraw. contains scans the list, so the cost grows
        // with the number of users.
        if(!keys.contains(key)) {
            keys.add(key);
            nearByUsers.add(user);
            notifyDataSetChanged();
        }
    }

    public NearbyFriendAdapter(Activity activity) {
        // Delegates to the ArrayAdapter constructor with resource 0. getCount, getItem and getView
        // are all overridden here, so that resource never builds a row; the fields are set after
        // the delegation returns.
        this(activity, 0);
        this.activity = activity;
        nearByUsers = new ArrayList<>();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keys = new ArrayList<>();
        currentLocation = new GeoLocation(LocationUtil.getCurrentLocation().latitude,
                LocationUtil.getCurrentLocation().longitude);

        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(AdsUtil.ADS_ID_INSTE);
        mInterstitialAd.loadAd(AdsUtil.getAdRequest());

        // Loading a new ad when one closes keeps an ad ready for the next info tap.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(AdsUtil.getAdRequest());
            }
        });
    }

    /**
     * Used alone, this constructor leaves the list, keys, inflater and location null.
     */
    public NearbyFriendAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting before the base notify makes positions follow the new order when the rows are
        // rebuilt.
        sortByDistance();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nearByUsers.size();
    }

    @Override
    public NearByUser getItem(int position) {
        return nearByUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        // contentView is not reused. The asynchronous fetch below binds into rowView when it
        // completes, so a fresh row per call keeps a late result from landing on a row already
        // showing another user.
        final View rowView = inflater.inflate(R.layout.a_card2, null);

        if(UserInfoUtil.getUserInfo(getItem(position).getUniqueId()) != null){
            bindView(UserInfoUtil.getUserInfo(getItem(position).getUniqueId()), rowView, getItem(position).getLocation());
        }else{
            // fetch info; the item is kept, because a sort while fetching moves it to another position
            final NearByUser item = getItem(position);
            MekaFireBase.getInstance().fetchUserInfo(item.getUniqueId(), new OnFetchUserInfoListener() {
                @Override
                public void onCompleted(MekaUser userInfo) {
                    // A null result leaves the row unbound, showing the layout's default content.
                    if(userInfo != null) {
                        // Caching the info with the user's location lets the next getView bind
                        // straight from the cache.
                        UserInfoUtil.saveUserInfoWithLocation(userInfo, new LatLng(item.getLocation().latitude,
                                item.getLocation().longitude));
                        bindView(userInfo, rowView, item.getLocation());
                    }
                }
            });
        }

        return rowView;
    }

    private void bindView(final MekaUser user, View rowView, GeoLocation location){
        TextView tvName = (TextView)rowView.findViewById(R.id.tvName);
        TextView tvDistance = (TextView)rowView.findViewById(R.id.tvDistance);
        TextView tvStatus = (TextView)rowView.findViewById(R.id.tvStatus);
        TextView tvAge = (TextView)rowView.findViewById(R.id.tvAge);
        ImageView ivGender = (ImageView)rowView.findViewById(R.id.ivGender);
        ImageView ivAvatar = (ImageView)rowView.findViewById(R.id.ivAvatar);
        ImageView ivInfo = (ImageView)rowView.findViewById(R.id.ivInfo);

        String name = user.getName();
        tvName.setText(name);
        tvDistance.setText(LocationUtil.getDistanceInString(location, currentLocation));

        // A set status wins. Without one, the greeting is joined to the lower-cased "here to"
        // text. With neither, the default status is used. Example: an empty status with ImHereTo
        // "Chat" shows the greeting, a space and "chat".
        if(StringUtil.isNullOrEmpty(user.getStatus()) && StringUtil.isNullOrEmpty(user.getImHereTo())){
            tvStatus.setText(activity.getString(R.string.default_status));
        }else if(!StringUtil.isNullOrEmpty(user.getStatus())){
            tvStatus.setText(user.getStatus());
        }else{
            tvStatus.setText(activity.getString(R.string.default_greating) + " " + user.getImHereTo().toLowerCase());
        }

        // 0 shows the male icon, 1 the female icon, and any other value the unknown-gender icon.
        if(user.getGender() == 0){
            ivGender.setImageResource(R.drawable.ic_male_large);
        }else if(user.getGender() == 1){
            ivGender.setImageResource(R.drawable.ic_female_large);
        }else{
            ivGender.setImageResource(R.drawable.ic_unknow_gender);
        }

        String age = DateTimeUtil.getAge(user.getBirthday()) + " " + activity.getString(R.string.years_old);
        tvAge.setText(age);

        String avatarUrl = user.getAvatarUrl();
        if(StringUtil.isNullOrEmpty(avatarUrl)) avatarUrl = "x";
        // skipMemoryCache makes Glide bypass its memory cache, so each bind loads the avatar again
        // from a lower cache level or from the network.
        Glide.with(activity)
                .load(avatarUrl).centerCrop()
                .skipMemoryCache(true)
                .placeholder(R.drawable.default_avatar_square)
                .error(R.drawable.default_avatar_square)
                .into(ivAvatar);

        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("from", "nearby");
                bundle.putString("uniqueId", user.getUniqueId());
                Intent i = new Intent(activity, ActivityFriendDetailInfo.class);
                i.putExtras(bundle);
                activity.startActivity(i);

                // Show ads
                AdsUtil.discardFriends();
                // The detail screen is started first. The ad shows only when AdsUtil's condition
                // holds and the interstitial has finished loading; otherwise the tap only
                // navigates.
                if(AdsUtil.enoughConditionToShowAd() && mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
            }
        });
    }
}
