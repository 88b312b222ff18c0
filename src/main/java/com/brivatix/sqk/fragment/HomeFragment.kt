/*
 * Shows a tabbed pager. onCreateView inflates the home layout, onViewCreated gives the pager a
 * HomeFragmentAdapter built from the context and child fragment manager and then binds the tab
 * strip to that pager, and tabLayout hands the same tab strip to callers.
 */
package com.brivatix.sqk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brivatix.sqk.R
import com.brivatix.sqk.adapter.HomeFragmentAdapter
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_home.view.*

class HomeFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context)
            .inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().viewPager.adapter =
            HomeFragmentAdapter(context, childFragmentManager)
        requireView().tabLayout.setupWithViewPager(requireView().viewPager)
    }

    // Reads through requireView, so it throws IllegalStateException if called before onCreateView
    // has returned a view or after that view is destroyed.
    val tabLayout: TabLayout get() {
        return requireView().tabLayout
    }
}
