/*
 * Supplies tab fragments to a FragmentStatePagerAdapter from an array of titles. getItem finds
 * where each title sits in HomeFragment.TITLES and uses that index to pick one of five fragment
 * types, each created once and then reused, so the titles may be a subset or a reordering of
 * TITLES. destroyItem is overridden as empty, so the base class's removal of fragments never runs.
 */
package com.p244860950.yqz.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.p244860950.yqz.fragment.HomeFragment;
import com.p244860950.yqz.fragment.LicenseFragment;
import com.p244860950.yqz.fragment.SubjectFourFragment;
import com.p244860950.yqz.fragment.SubjectNewThreeFragment;
import com.p244860950.yqz.fragment.SubjectNewTwoFragment;
import com.p244860950.yqz.fragment.SubjectOneFragment;

/**
 * description：科目适配器
 */
public class HomeFragmentAdapter extends FragmentStatePagerAdapter {

    private String[] titles;
    private SubjectOneFragment subjectOneFragment;
    private SubjectNewTwoFragment subjectTwoFragment;
    private SubjectNewThreeFragment subjectThreeFragment;
    private SubjectFourFragment subjectFourFragment;
    private LicenseFragment licenseFragment;

    public HomeFragmentAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Example: if titles[position] equals TITLES[2], the loop breaks with index 2 and the
        // third fragment is returned; a title not found in TITLES leaves index equal to
        // TITLES.length.
        String title = titles[position];
        int index = 0;
        for (String isTitle : HomeFragment.TITLES) {
            if (title.equals(isTitle)) {
                break;
            } else {
                index++;
            }
        }
        switch (index) {
            case 0:
                // Each fragment is created on first request and kept in a field, so later calls
                // for the same title return the same instance.
                if (subjectOneFragment == null) {
                    subjectOneFragment = new SubjectOneFragment();
                }
                return subjectOneFragment;
            case 1:
                if (subjectTwoFragment == null) {
                    subjectTwoFragment = new SubjectNewTwoFragment();
                }
                return subjectTwoFragment;
            case 2:
                if (subjectThreeFragment == null) {
                    subjectThreeFragment = new SubjectNewThreeFragment();
                }
                return subjectThreeFragment;
            case 3:
                if (subjectFourFragment == null) {
                    subjectFourFragment = new SubjectFourFragment();
                }
                return subjectFourFragment;
            case 4:
                if (licenseFragment == null) {
                    licenseFragment = new LicenseFragment();
                }
                return licenseFragment;
            // An index outside 0 to 4 returns null.
            default:
                return null;
        }

    }

    /**
     * Empty on purpose to skip super.destroyItem, so fragments that leave the page range are not
     * removed or saved.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
