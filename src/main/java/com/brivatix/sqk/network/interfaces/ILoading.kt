/*
 * Declares two callbacks: one for when loading is shown and one for when it is dismissed.
 */
package com.brivatix.sqk.network.interfaces

interface ILoading {

    fun onLoadingShow()
    fun onLoadingDismiss()
}
