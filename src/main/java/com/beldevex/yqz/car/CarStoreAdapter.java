/*
 * Supplies the store screen's pager with its pages, chosen by title: each title is looked up in
 * CarStoreActivity.TITLES, and its position there picks the used-car list, new-car list or
 * store-information fragment. Each fragment is created once and kept in a field, so later calls
 * return the same instance. The adapter also remembers the view of the page the pager marks as
 * primary.
 */
package com.beldevex.yqz.car;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class CarStoreAdapter extends FragmentStatePagerAdapter {

    /**
     * View of the page last passed to setPrimaryItem; null before the first call or while that
     * fragment has no view.
     */
    private View mCurrentView;

    private String [] titles;
    private CarStoreSecondListFragment secondCarStoreListFragment; //二手车
    private CarStoreListFragment newCarStoreListFragment; //新车
    private CarStoreInformationFragment carStoreInformationFragment; //信息

    public CarStoreAdapter(FragmentManager fm, String[] titles) {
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
        // Turns the title into its position in CarStoreActivity.TITLES, e.g. titles holding only
        // TITLES[2] sends position 0 to case 2, the information page.
        int index = 0;
        String title = titles[position];
        for(String str : CarStoreActivity.TITLES){
            if(title.equals(str)){
                break;
            }
            index ++;
        }
        switch (index){
            case 0: //二手车
                if(secondCarStoreListFragment == null){
                    secondCarStoreListFragment = new CarStoreSecondListFragment();
                }
                return secondCarStoreListFragment;
            case 1: //新车
                if(newCarStoreListFragment == null){
                    newCarStoreListFragment = new CarStoreListFragment();
                }
                return newCarStoreListFragment;
            case 2: //信息
                if(carStoreInformationFragment == null){
                    carStoreInformationFragment = new CarStoreInformationFragment();
                }
                return carStoreInformationFragment;
        }
        return null;
    }

    /**
     * Does not call the base implementation, so the base class's removal of a page's fragment does
     * not run.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            mCurrentView = (View) object;
        } else if (object instanceof Fragment) {
            mCurrentView = ((Fragment) object).getView();
        }
    }

    public View getPrimaryItem() {
        return mCurrentView;
    }
}
