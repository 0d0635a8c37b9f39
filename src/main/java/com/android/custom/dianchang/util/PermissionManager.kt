package com.android.custom.dianchang.util

import android.app.Activity
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Checks and requests runtime permissions. A request is made through a headless fragment, which
 * receives the system's answer and removes itself.
 */
object PermissionManager {
    private const val TAG = "PermissionManager"

    /** Hands back the permissions not yet granted, and whether none is missing. */
    fun checkAllPermission(activity: AppCompatActivity, permissions: ArrayList<String>,
                           result: (denied: ArrayList<String>, allGranted: Boolean) -> Unit) {
        val denied = denied(activity, permissions)
        result(denied, denied.isEmpty())
    }

    /**
     * Asks for the permissions; the callback gets whether one of the refused ones may no longer be
     * asked for (the user chose not to be asked again), and whether all were granted.
     */
    fun requestPermission(activity: AppCompatActivity, permissions: ArrayList<String>,
                          result: (neverAskAgain: Boolean, granted: Boolean) -> Unit) {
        val denied = denied(activity, permissions)
        if (denied.isEmpty()) {
            result(false, true)
            return
        }
        val fragment = RequestFragment()
        fragment.permissions = denied.toTypedArray()
        fragment.result = { granted ->
            val neverAsk = !granted && denied(activity, permissions).any {
                !activity.shouldShowRequestPermissionRationale(it)
            }
            result(neverAsk, granted)
        }
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
    }

    /** Checks, and asks for what is missing; the callback gets whether all are granted in the end. */
    fun checkAndRequestPermissionList(activity: Activity, permissions: ArrayList<String>, result: (Boolean) -> Unit) {
        if (denied(activity, permissions).isEmpty()) {
            result(true)
        } else if (activity is AppCompatActivity) {
            requestPermission(activity, permissions) { _, granted -> result(granted) }
        } else {
            result(false)
        }
    }

    private fun denied(activity: Activity, permissions: List<String>) = ArrayList(permissions.filter {
        ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
    })

    class RequestFragment : Fragment() {
        var permissions: Array<String> = arrayOf()
        var result: ((Boolean) -> Unit)? = null

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            if (result == null) {
                // recreated by the system without its caller: nothing to answer
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            } else {
                @Suppress("DEPRECATION")
                requestPermissions(permissions, 1)
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            result?.invoke(granted)
            result = null
            (activity as? FragmentActivity)?.supportFragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }
    }
}
