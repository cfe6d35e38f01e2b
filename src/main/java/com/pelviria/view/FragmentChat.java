/*
 * Builds the discovery tab: two buttons open the nearby and random search screens, and a gender
 * radio group with two age seek bars edits the filter kept by DiscoverySettingUtil. The stored
 * filter is loaded into the controls first, and the listeners are attached after that. Each later
 * change is then written straight back to DiscoverySettingUtil, and the age label is redrawn from
 * the stored values. An age maps to bar progress by subtracting MIN_AGE.
 */
package com.pelviria.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviria.R;
import com.pelviria.util.DiscoverySettingUtil;
import com.pelviria.util.LocationUtil;

/**
 * Discovery tab: opens the nearby and random searches and holds the discovery filter (gender and
 * age range) that DiscoverySettingUtil stores. The age bars run from MIN_AGE to MAX_AGE; MAX_AGE
 * as the upper bound means no upper limit.
 */
public class FragmentChat extends Fragment {

    private static final int MIN_AGE = 18;
    private static final int MAX_AGE = 60;

    private static FragmentChat mInstance;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static FragmentChat getInstance() {
        if (mInstance == null) {
            mInstance = new FragmentChat();
        }
        return mInstance;
    }

    RadioGroup rgGender;
    SeekBar sbAgeFrom, sbAgeTo;
    TextView tvAgeRange;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);

        view.findViewById(R.id.btnFindNearBy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The nearby search needs a known location; without one, only a toast is shown.
                if (LocationUtil.getCurrentLocation() == null) {
                    Toast.makeText(getActivity(), R.string.location_unknown, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getActivity(), ActivityFindNearBy.class));
                }
            }
        });
        view.findViewById(R.id.btnFindRandom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ActivityFindRandom.class));
            }
        });

        rgGender = (RadioGroup) view.findViewById(R.id.rgGender);
        sbAgeFrom = (SeekBar) view.findViewById(R.id.sbAgeFrom);
        sbAgeTo = (SeekBar) view.findViewById(R.id.sbAgeTo);
        tvAgeRange = (TextView) view.findViewById(R.id.tvAgeRange);

        // The stored values are shown first, then the listeners store every change at once.
        switch (DiscoverySettingUtil.getGender()) {
            case DiscoverySettingUtil.GENDER_ONLY_MALE:
                rgGender.check(R.id.rbMale);
                break;
            case DiscoverySettingUtil.GENDER_ONLY_FEMALE:
                rgGender.check(R.id.rbFemale);
                break;
            // Any stored gender other than the two single-gender values shows as All.
            default:
                rgGender.check(R.id.rbAll);
                break;
        }
        // Both bars run from progress 0 to 42, which covers ages 18 to 60.
        sbAgeFrom.setMax(MAX_AGE - MIN_AGE);
        sbAgeTo.setMax(MAX_AGE - MIN_AGE);
        // Progress is the age minus MIN_AGE, so a stored age of 25 becomes progress 7. Values
        // outside 0 to 42 are clamped by setProgress.
        sbAgeFrom.setProgress(DiscoverySettingUtil.getAgeFrom() - MIN_AGE);
        sbAgeTo.setProgress(DiscoverySettingUtil.getAgeTo() - MIN_AGE);
        // The label is drawn here explicitly because no listener is attached yet when the progress
        // values are set.
        showAgeRange();

        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbMale) {
                    DiscoverySettingUtil.setGender(DiscoverySettingUtil.GENDER_ONLY_MALE);
                } else if (checkedId == R.id.rbFemale) {
                    DiscoverySettingUtil.setGender(DiscoverySettingUtil.GENDER_ONLY_FEMALE);
                } else {
                    DiscoverySettingUtil.setGender(DiscoverySettingUtil.GENDER_ALL);
                }
            }
        });

        SeekBar.OnSeekBarChangeListener ageListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == sbAgeFrom) {
                    // Progress 0 stores 18 and progress 42 stores 60, on either bar. fromUser is
                    // ignored, so progress changes made in code are stored too.
                    DiscoverySettingUtil.setAgeFrom(MIN_AGE + progress);
                } else {
                    DiscoverySettingUtil.setAgeTo(MIN_AGE + progress);
                }
                showAgeRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sbAgeFrom.setOnSeekBarChangeListener(ageListener);
        sbAgeTo.setOnSeekBarChangeListener(ageListener);

        return view;
    }

    private void showAgeRange() {
        int to = DiscoverySettingUtil.getAgeTo();
        // A stored upper age of 60 shows as "60+", and a stored 45 shows as "45".
        String strTo = to >= MAX_AGE ? to + "+" : String.valueOf(to);
        // Both ages are read back from DiscoverySettingUtil rather than from the bars, so the
        // label shows what was actually stored.
        tvAgeRange.setText(getString(R.string.discovery_age_range, DiscoverySettingUtil.getAgeFrom(), strTo));
    }
}
