/*
 * Collects an agent registration form for the product whose number comes in the "akmid" extra,
 * then passes it to the presenter's regist call. It pre-fills the installer fields from the
 * current user and fills the province and coordinates from a one-shot location fix. The presenter
 * answers through registSuccess or registFail, and each opens a result screen. mValidity and
 * mLocation are set during creation and by the location callback, then read when submit is tapped.
 * The location request is stopped in onDestroy.
 */
package com.android.custom.dianchang.ui.agent

import android.Manifest
import android.content.Intent
import android.os.Bundle

import com.android.custom.dianchang.R
import com.android.custom.dianchang.baidumap.location.LocationManager
import com.android.custom.dianchang.base.mvp.BaseMVPActivity
import com.android.custom.dianchang.util.Logger
import com.android.custom.dianchang.util.PermissionManager
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.util.UserManager

import kotlinx.android.synthetic.main.activity_agent_regist.*

class AgentRegistActivity : BaseMVPActivity<IAgentRegistPresenter>(), IAgentRegistUI {

    // Holds the "validity" extra; when it is null or empty the screen shows the
    // permanent-authorization label, and the value is still passed to regist unchanged.
    private var mValidity:String?=""
    // Set to "longitude,latitude" by the location callback, e.g. 116.4 and 39.9 give "116.4,39.9";
    // if no usable fix arrives before submit, it is sent empty.
    var mLocation=""
    val mLocationManager = LocationManager()

    override fun onCreateExecute(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_agent_regist)
        top_view?.setLeftImageClickListener {
            finishActivity()
        }
        // Both the akmid and url extras are required; if either is missing, onCreateExecute
        // returns before any other listener is set, so only the back button works.
        val number=intent.getStringExtra("akmid")
        if(number.isNullOrEmpty()){
            return
        }
        val url=intent.getStringExtra("url")
        if(url.isNullOrEmpty()){
            return
        }
        mValidity=intent.getStringExtra("validity")
        if(mValidity.isNullOrEmpty()){
            tv_valid_time?.text="永久授权"
        }else{
            tv_valid_time?.text=mValidity
        }
        tv_product_number?.text=number
        //请求定位权限
        requestLocationPermission()
        //初始化数据
        et_installer_phone?.setText(UserManager.getInstance().user.mobile)
        et_installer_name?.setText( UserManager.getInstance().user.realName)
        //更新当前位置
        iv_location?.setOnClickListener {
            requestLocationPermission()
        }
        //注册代理商
        tv_regist?.setOnClickListener {
            // String templates turn a null view or null text into "null", so only a field that
            // exists and is blank yields an empty string here.
            val productNumber = "${tv_product_number?.text}"
            val provinceName = "${tv_province?.text}"
            val unitAddress = "${et_work_adr?.text}"
            val unitName = "${et_work_name?.text}"
            val serverUse = "${et_serve_use?.text}"
            val securityPerson = "${et_safe_name?.text}"
            val securityPhone = "${et_safe_phone?.text}"
            val installerName = "${et_installer_name?.text}"
            val installerPhone = "${et_installer_phone?.text}"
            // Checks run in form order and stop at the first failure, so the user sees one prompt
            // at a time.
            if (productNumber.isEmpty()) {
                ToastUtils.toastShort("请输入产品序列号")
                return@setOnClickListener
            }
            if (provinceName.isEmpty()) {
                ToastUtils.toastShort("请输入所属省")
                return@setOnClickListener
            }
            if (unitAddress.isEmpty()) {
                ToastUtils.toastShort("请输入单位地址")
                return@setOnClickListener
            }
            if (unitName.isEmpty()) {
                ToastUtils.toastShort("请输入单位名称")
                return@setOnClickListener
            }
            if (serverUse.isEmpty()) {
                ToastUtils.toastShort("请输入服务器用途")
                return@setOnClickListener
            }
            if (securityPerson.isEmpty()) {
                ToastUtils.toastShort("请输入安全负责人姓名")
                return@setOnClickListener
            }
            if (securityPhone.isEmpty()) {
                ToastUtils.toastShort("请输入安全负责电话")
                return@setOnClickListener
            }
            // Submit stops only when checkPhone returns false; a null presenter gives null, which
            // is not false, so the check is passed over.
            if(mPresenter?.checkPhone(securityPhone)==false){
                return@setOnClickListener
            }
            if (installerName.isEmpty()) {
                ToastUtils.toastShort("请输入安装员姓名")
                return@setOnClickListener
            }
            if (installerPhone.isEmpty()) {
                ToastUtils.toastShort("请输入安装员电话")
                return@setOnClickListener
            }
            if(mPresenter?.checkPhone(installerPhone)==false){
                return@setOnClickListener
            }
            // Only productNumber and url are trimmed; the other fields are sent with any
            // surrounding spaces.
            mPresenter?.regist(productNumber.trim(),mValidity,provinceName,unitAddress,unitName
                ,serverUse,securityPerson,securityPhone,installerName,installerPhone,mLocation,url.trim())
        }
    }

    /**
     * 注销定位
     */
    override fun onDestroy() {
        super.onDestroy()
        // Stops location so the callback no longer writes into views once the activity is
        // destroyed.
        mLocationManager.stopLocationOnce()
    }

    /**
     * 请求定位权限
     */
    private fun requestLocationPermission() {
        val permissions = arrayListOf<String>(
            Manifest.permission.ACCESS_COARSE_LOCATION
            , Manifest.permission.ACCESS_FINE_LOCATION
        )
        // Runs on create and on every tap of the location icon, and each granted request starts a
        // new one-shot location.
        PermissionManager.checkAndRequestPermissionList(this, permissions) { success ->
            if (success) {
                mLocationManager.startLocationOnce {
                    Logger.i("province:"+it.province+"\ncity:"+it.city+"\ndistrict:"+it.district+"\nprovince:"+it.province)
                    // A fix counts only with a non-zero latitude and a non-null address; otherwise
                    // the request keeps running until such a fix arrives.
                    if (it.latitude != 0.0 && it.address != null) {
                        val province = it.province
                        // Stopping before the fields are written keeps later callbacks from
                        // overwriting the province and mLocation.
                        mLocationManager.stopLocationOnce()
                        tv_province?.setText(province)
                        mLocation=it.longitude.toString()+","+it.latitude.toString()
                        return@startLocationOnce
                    }
                    if (!isUIExists()) {
                    }
                }
            }else{
                if (isUIExists()) {
                }
            }
        }
    }

    /**
     * 注册成功
     */
    override fun registSuccess(number:String){
        // The number is passed as "agent_number", the key that AgentRegistSucActivity reads.
        val intent=Intent(this,AgentRegistSucActivity::class.java)
        intent.putExtra("agent_number",number)
        startActivity(intent)
    }

    /**
     * 注册失败
     */
    override fun registFail(reason:String?){
        // The reason may be null; AgentRegistFailActivity shows an empty reason in that case.
        val intent=Intent(this,AgentRegistFailActivity::class.java)
        intent.putExtra("fail_reason",reason)
        startActivity(intent)
    }
}
