package com.pelviria.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.pelviria.R;
import com.pelviria.adapter.ActivityHomeTabsPagerAdapter;
import com.pelviria.presenter.HomePresenter;
import com.pelviria.presenter.HomePresenterImp;
import com.pelviria.util.AdsUtil;
import com.pelviria.util.PermissionUtils;
import com.pelviria.util.ScreenDimensionUtil;

/**
 * Home screen: the conversation, discovery and profile tabs, the location request and the paced
 * interstitial ads.
 */
public class ActivityHome extends AppCompatActivity implements IActivityHome {

    HomePresenter presenter;
    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ScreenDimensionUtil.getDeviceScreenWith(this);

        presenter = new HomePresenterImp(this, this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager.setAdapter(new ActivityHomeTabsPagerAdapter(getSupportFragmentManager(), this));
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText(R.string.tab_conversations);
        tabLayout.getTabAt(1).setText(R.string.tab_discover);
        tabLayout.getTabAt(2).setText(R.string.tab_profile);

        if (PermissionUtils.isLocationPermissionGranted(this)) {
            presenter.startFetchCurrentLocation();
        } else {
            PermissionUtils.requestLocationPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.REQUEST_PERMISSION_LOCATION
                && PermissionUtils.isLocationPermissionGranted(this)) {
            presenter.startFetchCurrentLocation();
        }
    }

    /**
     * Loads an interstitial and shows it once loaded, only when AdsUtil's pacing allows.
     */
    public void showAds() {
        if (!AdsUtil.enoughConditionToShowAd()) {
            return;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdsUtil.ADS_ID_INSTE);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(AdsUtil.getAdRequest());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_setting:
                DialogSetting.getDialog(this).show();
                return true;
            case R.id.action_report:
                startActivity(new Intent(this, ActivityReport.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
