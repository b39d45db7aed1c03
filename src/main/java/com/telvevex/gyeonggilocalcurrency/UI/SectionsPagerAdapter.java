/*
 * Supplies the pages of a tabbed pager. TAB_TITLES fixes both the page count and each tab's title,
 * and each page is a PlaceholderFragment built with its 1-based page number.
 */
package com.telvevex.gyeonggilocalcurrency.UI;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.telvevex.gyeonggilocalcurrency.R;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * There are 31 titles, so there are 31 pages. Position p shows title web_fragment_{p+1}, and
     * adding or removing an entry changes getCount as well.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{
            R.string.web_fragment_1
            , R.string.web_fragment_2
            , R.string.web_fragment_3
            , R.string.web_fragment_4
            , R.string.web_fragment_5
            , R.string.web_fragment_6
            , R.string.web_fragment_7
            , R.string.web_fragment_8
            , R.string.web_fragment_9
            , R.string.web_fragment_10
            , R.string.web_fragment_11
            , R.string.web_fragment_12
            , R.string.web_fragment_13
            , R.string.web_fragment_14
            , R.string.web_fragment_15
            , R.string.web_fragment_16
            , R.string.web_fragment_17
            , R.string.web_fragment_18
            , R.string.web_fragment_19
            , R.string.web_fragment_20
            , R.string.web_fragment_21
            , R.string.web_fragment_22
            , R.string.web_fragment_23
            , R.string.web_fragment_24
            , R.string.web_fragment_25
            , R.string.web_fragment_26
            , R.string.web_fragment_27
            , R.string.web_fragment_28
            , R.string.web_fragment_29
            , R.string.web_fragment_30
            , R.string.web_fragment_31
    };
    /**
     * This context is used only to resolve the title strings.
     */
    private final Context mContext;

    public SectionsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    /**
     * Passing position + 1 makes page numbers start at 1: position 0 becomes page 1 and position
     * 30 becomes page 31.
     */
    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return PlaceholderFragment.newInstance(position + 1);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Relies on position staying below TAB_TITLES.length, which holds because getCount returns
        // that length.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
