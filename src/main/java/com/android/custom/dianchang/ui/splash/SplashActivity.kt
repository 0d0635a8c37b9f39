/*
 * Shows a splash screen, asks for storage, phone-state, location and camera permissions, then
 * opens the main or login screen after a 1500 ms delay. The permission check runs on every onStart
 * and on each tap of tv_go_home. When checking and any request end, granted or not,
 * launchNextPageIfNeed posts goToHomePage on mHandler. goToHomePage clears pending handler work
 * and does nothing while the activity is stopped. It needs GPS on before choosing MainActivity
 * (token and user id present) or LoginActivity.
 */
package com.android.custom.dianchang.ui.splash

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.android.custom.dianchang.MainActivity
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.ui.login.LoginActivity
import com.android.custom.dianchang.util.GpsUtils
import com.android.custom.dianchang.util.Logger
import com.android.custom.dianchang.util.PermissionManager
import com.android.custom.dianchang.util.UserManager

/**
 * 初始界面
 *
 */
class SplashActivity : BaseMVPActivity<SplashPresenter>(), ISplashUI {

    companion object {
        private const val TAG = "SplashActivity"

        /**
         * 启动等待时间
         */
        private const val WAITING_MILLIS: Long = 1500

    }

    /** 当前显示状态  */
    private var mIsStarted = false

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)//去除标题
        // These flags make the status and navigation bars translucent, so the layout can draw
        // behind them.
        this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        setContentView(R.layout.activity_splash)
        setImmersionBar()
        findViewById<TextView>(R.id.tv_go_home)?.setOnClickListener {
            requestAllPermission()
        }
    }

    /**
     * 请求用户个人信息成功
     */
    override fun onGetUserInfoSuccess() {
        launchNextPageIfNeed()
    }

    /**
     * 请求用户个人信息失败
     */
    override fun onGetUserInfoFailure() {
        launchNextPageIfNeed()
    }

    /**
     * 请求用户个人信息,token过期
     */
    override fun onGetUserInfoTokeInvalid() {
        launchNextPageIfNeed()
    }

    override fun onStart() {
        super.onStart()
        // The flag is set before the permission flow, so a delayed goToHomePage queued from here
        // sees the activity as started.
        mIsStarted = true
        requestAllPermission()
    }

    override fun onStop() {
        // Once this is cleared, a goToHomePage that fires while stopped returns without
        // navigating. The next onStart runs the permission flow again and posts a new one.
        mIsStarted = false
        super.onStop()
    }

    private fun requestAllPermission() {
        val permissionList = ArrayList<String>()
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissionList.add(Manifest.permission.READ_PHONE_STATE)
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permissionList.add(Manifest.permission.CAMERA)
        PermissionManager.checkAllPermission(this, permissionList) { deniedList, allGranted ->
            if (!isUIExists()) {
                return@checkAllPermission
            }
            // Only the denied permissions are requested, and both branches of the result continue
            // the same way.
            if (!allGranted) {
                PermissionManager.requestPermission(this, deniedList) { _, granted ->
                    if (!isUIExists()) {
                        return@requestPermission
                    }
                    if (granted) {
                        onGetPermissionCompleted()
                    } else {
                        onGetPermissionCompleted();
                    }
                }
            } else {
                onGetPermissionCompleted();
            }
        }
    }

    fun onGetPermissionCompleted() {
        launchNextPageIfNeed();
    }

    /**
     * 跳转到首页
     */
    private fun goToHomePage() {
        if (!isUIExists()) {
            return
        }

        // Removing every callback drops other queued goToHomePage runs, for example one from
        // onStart plus one from a tap, so navigation happens once.
        mHandler.removeCallbacksAndMessages(null)

        if (!mIsStarted) {
            return
        }

        // With GPS off, the activity stays open and nothing is posted again here. A later onStart
        // or tap must start the flow anew.
        if (!GpsUtils.isOpen(this)) {
            Logger.d("GPS_netwoek---close")
            GpsUtils.toOpenGPS(this)
        } else {
            Logger.d("GPS_netwoek---open")

            val token = UserManager.getInstance().token
            val user = UserManager.getInstance().user
            // Both a non-empty token and a user id are needed. Otherwise the stored user is
            // cleared before the login screen opens.
            if (!TextUtils.isEmpty(token) && user.id != null) {
                startActivity(Intent(this, MainActivity::class.java))
            } else {
                UserManager.getInstance().clearUser()

                startActivity(Intent(this, LoginActivity::class.java))
            }

            finishActivity()
        }
    }

    /**
     * 如果需要, 则启动下一页
     */
    private fun launchNextPageIfNeed() {
        // Each call queues its own delayed task, and goToHomePage cancels any others still
        // waiting.
        mHandler.postDelayed({
            goToHomePage()
        }, WAITING_MILLIS)
    }
}
