/*
 * Shows why an agent registration failed, using the "fail_reason" extra, and closes when the
 * back-home button is tapped.
 */
package com.android.custom.dianchang.ui.agent

import android.os.Bundle

import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.BaseActivity

import kotlinx.android.synthetic.main.activity_agent_regist_fail.*

class AgentRegistFailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_regist_fail)
        // A missing extra becomes "", so the label shows only its prefix.
        val reason=intent.getStringExtra("fail_reason")?:""
        tv_error_reason?.text="原因:"+reason
        tv_back_home?.setOnClickListener {
            finishActivity()
        }
    }
}
