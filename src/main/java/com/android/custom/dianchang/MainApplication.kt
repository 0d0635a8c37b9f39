/*
 * Boots the app process: onCreate initializes the libraries, sets the default refresh-list header
 * and footer, starts push registration and launches the background trace service. The companion's
 * config rebuilds email account settings from a key-value store named after the current user's id.
 * It therefore needs MicroKV.initialize from onCreate to have run, and a user to be available from
 * UserManager.
 */
package com.android.custom.dianchang

import android.content.Context
import android.os.Handler
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import cn.jpush.android.api.JPushInterface
import com.android.custom.dianchang.baidumap.LbsBaiduMapManager
import com.android.custom.dianchang.service.TraceServiceImpl
import com.android.custom.dianchang.util.Logger
import com.android.custom.dianchang.util.UserManager
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.smailnet.emailkit.EmailKit
import com.smailnet.microkv.MicroKV
import com.xdandroid.hellodaemon.DaemonEnv
import org.litepal.LitePal

class MainApplication: MultiDexApplication() {

    companion object {
        private var mConfig: EmailKit.Config? = null

        /**
         * 获取邮箱的配置信息
         */
        val config: EmailKit.Config? get() {
            // The store name embeds the user id, so each user reads only their own saved email
            // settings; a user with id 7 reads the store "config7".
            val microKV = MicroKV.customize("config${UserManager.getInstance().user.id}", true)
            // The presence of the account key decides where the result comes from: without it, the
            // companion's mConfig is returned as it stands, which can be null.
            return if (!microKV.containsKV("account")) {
                Logger.d("获取到的邮箱属性:$mConfig")
                mConfig

            } else {
                // A fresh Config is built on every read, so values written to the store show up on
                // the next access without any cache to clear.
                val config = EmailKit.Config()
                config.account = microKV.getString("account")
                config.password = microKV.getString("password")
                config.nickName = microKV.getString("nickname")
                // Host, port and SSL flag are read separately for each protocol: SMTP is used for
                // sending mail and IMAP for receiving it.
                config.setSMTP(
                    microKV.getString("smtp_host"), microKV.getInt("smtp_port"),
                    microKV.getBoolean("smtp_ssl")
                )
                config.setIMAP(
                    microKV.getString("imap_host"), microKV.getInt("imap_port"),
                    microKV.getBoolean("imap_ssl")
                )
                Logger.d("获取到的邮箱属性:$config")
                config
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // The key-value store and database libraries are initialized here, before any code reads
        // config or LitePal tables.
        App.init(this, false)
        EmailKit.initialize(this)
        MicroKV.initialize(this)
        LitePal.initialize(this)
        initSmartRefreshLayout()
        //定位初始化
        LbsBaiduMapManager.init(this)

        // 设置开启调试模式
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        // The registration ID is looked up 3000 ms after init rather than right away, on a Handler
        // bound to the main thread's looper because onCreate runs there.
        Handler().postDelayed(object: Runnable{
            override fun run() {
                Logger.d("获取到的getRegistrationID："+JPushInterface.getRegistrationID(this@MainApplication))
            }
        },3000)

        DaemonEnv.initialize(this, TraceServiceImpl::class.java, 360000);
        // The static stop flag is cleared before the start call below, so the service starts with
        // the flag false.
        TraceServiceImpl.sShouldStopService = false;
        DaemonEnv.startServiceMayBind(TraceServiceImpl::class.java);
    }

    /**
     * MultiDex.install runs here, before onCreate, so classes in secondary dex files can load by
     * the time the libraries are initialized.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }

    /**
     * Sets process-wide defaults. The footer strings are static fields, so they apply to every
     * ClassicsFooter, and the creators are used by any SmartRefreshLayout that has no header or
     * footer of its own.
     */
    private fun initSmartRefreshLayout(){
        ClassicsFooter.REFRESH_FOOTER_PULLING = getString(R.string.text_footer_pulling)
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.text_footer_release)
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = getString(R.string.text_footer_refreshing)
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.text_footer_loading)
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.text_footer_finish)
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.text_footer_failed)
        ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.text_footer_nothing)
        // 设置全局的Header创建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(object: DefaultRefreshHeaderCreator {
            override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
                // The colours are applied to the layout each time a header is created, so every
                // list's header uses the app's primary colour with white.
                layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white)
                return MaterialHeader(context)
            }
        })

        SmartRefreshLayout.setDefaultRefreshFooterCreator(object: DefaultRefreshFooterCreator {
            override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
                return ClassicsFooter(context).setDrawableSize(20f)
            }
        })
    }
}
