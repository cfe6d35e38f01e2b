/*
 * Supplies the three home-screen tab fragments to a view pager. getCount fixes the tab count at
 * three, and getItem maps each position to a fragment; only the third tab receives the stored
 * context.
 */
package com.pelviria.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelviria.view.FragmentChat;
import com.pelviria.view.FragmentConversation;
import com.pelviria.view.FragmentInfo;

public class ActivityHomeTabsPagerAdapter extends FragmentPagerAdapter {
    Context context;

    public ActivityHomeTabsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    /**
     * Any index outside 0 to 2 falls through the switch and returns null, so getCount and these
     * cases must change together.
     */
    @Override
    public Fragment getItem(int index) {
        Fragment frTabConversation = null;
        switch (index) {
            case 0:
                frTabConversation = FragmentConversation.getInstance();
                break;
            case 1:
                frTabConversation = FragmentChat.getInstance();
                break;
            case 2:
                frTabConversation = FragmentInfo.getInstance(context);
                break;
        }
        return frTabConversation;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
