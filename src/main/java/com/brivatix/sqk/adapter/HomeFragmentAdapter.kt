/*
 * Supplies a two-page pager, with the live list at position 0 and the meeting list at position 1.
 * Any other position falls back to a new live list and an empty title.
 */
package com.brivatix.sqk.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.brivatix.sqk.fragment.LiveListFragment
import com.brivatix.sqk.fragment.MeetingListFragment

class HomeFragmentAdapter(val context: Context?, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {

    /**
     * Each call builds a new fragment; FragmentPagerAdapter calls this only when it has no
     * fragment kept for that position.
     */
    override fun getItem(position: Int): Fragment {

        return when (position) {
            0 -> LiveListFragment()
            1 -> MeetingListFragment()
            else -> LiveListFragment()
        }
    }

    override fun getCount(): Int {
        return 2
    }

    override fun getPageTitle(position: Int): CharSequence? {

        return when (position) {
            0 -> "我的直播"
            1 -> "我的会议"
            else -> ""
        }
    }
}
