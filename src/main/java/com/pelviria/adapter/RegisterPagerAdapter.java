/*
 * Supplies the three pages of a registration pager. The first page is the first register screen,
 * and the next two are onboarding screens told their step through a "step" argument of 2 and 3.
 * FragmentPagerAdapter calls getItem only when it needs to create a page, and getCount limits
 * positions to 0 through 2.
 */
package com.pelviria.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelviria.view.FragmentOnboard;
import com.pelviria.view.FragmentRegisterPage1;

public class RegisterPagerAdapter extends FragmentPagerAdapter {

    Context context;

    public RegisterPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 2 falls through the switch and returns null; getCount keeps the
        // pager from asking for one.
        Fragment fragment = null;
        Bundle data = null;
        switch (position) {
            case 0:
                fragment = new FragmentRegisterPage1();
                break;
            case 1:
                // Each onboarding page gets its own fresh Bundle, so the two steps never share
                // arguments.
                data = new Bundle();
                data.putInt("step", 2);
                fragment = new FragmentOnboard();
                fragment.setArguments(data);

                break;
            case 2:
                data = new Bundle();
                data.putInt("step", 3);
                fragment = new FragmentOnboard();
                fragment.setArguments(data);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
