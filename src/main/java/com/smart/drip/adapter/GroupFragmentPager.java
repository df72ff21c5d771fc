/*
 * Builds the tabbed pager for a user's groups and maps tab positions 0 to 4 to the five group
 * fragment classes. getCount caps the tabs at five, so getItem's switch covers every position the
 * pager asks for. Before creating a page, getItem stores that group's id in the matching public
 * static field, so readers of those fields see the id of the most recently created page at each
 * position.
 */
package com.smart.drip.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.smart.drip.fragment.GroupFiveFragment;
import com.smart.drip.fragment.GroupFourFragment;
import com.smart.drip.fragment.GroupOneFragment;
import com.smart.drip.fragment.GroupThreeFragment;
import com.smart.drip.fragment.GroupTwoFragment;
import com.smart.drip.mservice.response.GroupListDetails;

import java.util.ArrayList;

/**
 * One tab per GroupListDetails entry, up to five, titled with its group name.
 */
public class GroupFragmentPager extends FragmentPagerAdapter {

    /**
     * These fields are static and shared by all instances. Each stays null until getItem has
     * created the page at its position.
     */
    public static String group_one,group_two,group_three,group_four,group_five;
    ArrayList<GroupListDetails> unitDetails;
    public GroupFragmentPager(FragmentManager fm, ArrayList<GroupListDetails> units) {
        super(fm);
        this.unitDetails = units;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it has no fragment for that position yet.
        // The static id is therefore written when the page is created and not again while the
        // fragment is kept.
        Fragment fragment = null;
        switch(position){
            case 0:
                group_one = unitDetails.get(position).getUserGroupId();
                fragment = new GroupOneFragment();
                break;
            case 1:
                group_two =unitDetails.get(position).getUserGroupId();
                fragment = new GroupTwoFragment();
                break;
            case 2:
                group_three = unitDetails.get(position).getUserGroupId();
                fragment = new GroupThreeFragment();
                break;
            case 3:
                group_four = unitDetails.get(position).getUserGroupId();
                fragment = new GroupFourFragment();
                break;
            case 4:
                group_five =  unitDetails.get(position).getUserGroupId();
                fragment = new GroupFiveFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return Math.min(unitDetails.size(), 5);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every case returns the same lookup, so the title is the group name at that position for
        // any index getCount allows.
        switch (position){
            case 0 :
                return unitDetails.get(position).getGroupName();
            case 1 :
                return unitDetails.get(position).getGroupName();
            case 2 :
                return unitDetails.get(position).getGroupName();
            case 3 :
                return unitDetails.get(position).getGroupName();
            case 4 :
                return unitDetails.get(position).getGroupName();
            default:
                return unitDetails.get(position).getGroupName();
        }

    }
}
