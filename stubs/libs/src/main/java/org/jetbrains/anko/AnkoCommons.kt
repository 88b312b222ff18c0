// Stand-in for anko-commons (org.jetbrains.anko): the few top-level extensions the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.annotation.IdRes
import java.io.Serializable

/** Converts [value] dp into pixels for this context's display density. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

val Context.activityManager: ActivityManager
    get() = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

var View.enabled: Boolean
    get() = isEnabled
    set(value) {
        isEnabled = value
    }

@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> View.find(@IdRes id: Int): T = findViewById<View>(id) as T

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    val intent = Intent(this, T::class.java)
    params.forEach { putIntentExtra(intent, it.first, it.second) }
    startActivity(intent)
}

@PublishedApi
internal fun putIntentExtra(intent: Intent, key: String, value: Any?) {
    // This stub throws IllegalArgumentException for Short, Char, Byte, Bundle and array values,
    // which anko accepts as extras; anko throws AnkoException for types it does not take.
    when (value) {
        null -> intent.putExtra(key, null as Serializable?)
        is String -> intent.putExtra(key, value)
        is CharSequence -> intent.putExtra(key, value)
        is Int -> intent.putExtra(key, value)
        is Long -> intent.putExtra(key, value)
        is Boolean -> intent.putExtra(key, value)
        is Float -> intent.putExtra(key, value)
        is Double -> intent.putExtra(key, value)
        is Parcelable -> intent.putExtra(key, value)
        is Serializable -> intent.putExtra(key, value)
        else -> throw IllegalArgumentException("Intent extra $key has an unsupported type ${value.javaClass.name}")
    }
}
