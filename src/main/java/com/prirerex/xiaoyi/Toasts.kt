/*
 * Short toast helpers for a context or a fragment; a fragment with no context shows nothing.
 */
package com.prirerex.xiaoyi

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

fun showToast(context: Context, msg: String?) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

fun showToast(fragment: Fragment, msg: String?) {
    fragment.context?.let { showToast(it, msg) }
}

/**
 * Named toast because each extension form has the same JVM signature as the plain function above
 * it.
 */
@JvmName("toast")
fun Context.showToast(msg: String?) = showToast(this, msg)

@JvmName("toast")
fun Fragment.showToast(msg: String?) = showToast(this, msg)
