/*
 * Shows the agent number from the "agent_number" extra; tapping the button returns to the home
 * activity and closes this screen.
 */
package com.android.custom.dianchang.ui.agent

import android.os.Bundle

import com.android.custom.dianchang.App
import com.android.custom.dianchang.R
import com.android.custom.dianchang.base.BaseActivity

import kotlinx.android.synthetic.main.activity_agent_regist_suc.*

class AgentRegistSucActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agent_regist_suc)
        val number=intent.getStringExtra("agent_number")
        // Without a number the method returns before setting the click listener, so the button
        // does nothing.
        if(number.isNullOrEmpty()){
            return
        }
        tv_agent_number?.text="序列码："+number
        tv_regist?.setOnClickListener {
            //返回首页
            App.backToHomeActivity(this,1)
            // Finishes this screen after the home activity has been requested, so it is not left
            // on the back stack.
            finishActivity()
        }
    }
}
