package com.brivatix.sqk.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.brivatix.sqk.uilibrary.view.Loading

/**
 * Base for the app's fragments; it owns the loading dialog that requests show while they run.
 */
abstract class BaseFragment : Fragment() {

    protected var mLoading: Loading? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built on the host activity, which a dialog needs for its window.
        mLoading = Loading(requireContext())
    }

    override fun onDestroy() {
        // Compared with true because a null loading yields null here, and then there is nothing to
        // dismiss.
        if (true == mLoading?.isShowing) {
            mLoading?.dismiss()
        }
        // Dropped so the fragment keeps no reference to the dialog or its host activity after
        // destruction.
        mLoading = null
        super.onDestroy()
    }
}
