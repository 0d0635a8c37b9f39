/*
 * A settings screen for the logged-in user that shows their name, id, phone, photo and app
 * version, and gives rows for update, password, messages, keep-alive and logout. Taps go through
 * one click handler. Each row either opens an activity or calls SettingPresenter, which replies
 * through the ISettingUI callbacks further down. Picking a new photo needs permissions, then the
 * file picker, then onActivityResult, then an upload on coroutineScope, then headImageSuccess. The
 * screen subscribes to EventBus between onViewCreated and onDestroyView, so other screens can ask
 * it to recount unread messages.
 */
package com.android.custom.dianchang.ui.setting

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.allen.library.CommonTextView
import com.android.custom.dianchang.App
import com.android.custom.dianchang.R
import com.android.custom.dianchang.baidumap.PointerUploadManager
import com.android.custom.dianchang.base.mvp.BaseMVPFragment
import com.android.custom.dianchang.ui.contact.ContactRefreshEvent
import com.android.custom.dianchang.ui.login.LoginActivity
import com.android.custom.dianchang.ui.setting.message.MessageListActivity
import com.android.custom.dianchang.ui.setting.message.MessageRefreshEvent
import com.android.custom.dianchang.ui.setting.password.UpdatePwdActivity
import com.android.custom.dianchang.update.manager.UpdateManager
import com.android.custom.dianchang.util.Logger
import com.android.custom.dianchang.util.PackageUtils
import com.android.custom.dianchang.util.PermissionManager
import com.android.custom.dianchang.util.ToastUtils
import com.android.custom.dianchang.util.UserManager
import com.android.custom.dianchang.widget.glide.GlideUtils

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import droidninja.filepicker.utils.ContentUriUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One onClick serves every clickable row, and the row is chosen by view id. The presenter calls
 * back into logOutSuccess, hasNewVersion, hasNewMessage and headImageSuccess.
 */
class SettingFragment : BaseMVPFragment<SettingPresenter>(), ISettingUI, View.OnClickListener {


    /**
     * Main-dispatcher scope so upload results can touch views; onDestroyView cancels its jobs,
     * which also stops any upload still running, and a recreated view can launch again.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)


    override fun onCreateViewExecute(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering here and unregistering in onDestroyView keeps the pair balanced when the
        // view is recreated, since EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this)
        requireView().findViewById<CommonTextView>(R.id.tv_update_app)?.setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_head)?.setOnClickListener(this)
        requireView().findViewById<CommonTextView>(R.id.tv_update_password)?.setOnClickListener(this)
        requireView().findViewById<CommonTextView>(R.id.tv_message)?.setOnClickListener(this)
        requireView().findViewById<CommonTextView>(R.id.tv_logout)?.setOnClickListener(this)
        requireView().findViewById<CommonTextView>(R.id.tv_keeplive)?.setOnClickListener(this)

        // The screen assumes a user is stored: the non-null assertions throw if UserManager
        // returns none.
        val user = UserManager.getInstance().user
        requireView().findViewById<TextView>(R.id.tv_name)?.text = user!!.realName
        requireView().findViewById<TextView>(R.id.tv_user_id)?.text = "工号：" + user!!.id
        requireView().findViewById<CommonTextView>(R.id.tv_user_phone)
            ?.setRightTextString(user!!.mobile.toString())
        // Passes R.mipmap.icon_head as the default image for the head view alongside the stored
        // photo value.
        GlideUtils.loadCircleCrop(activity,
            requireView().findViewById(R.id.iv_head),
            user!!.photo,
            R.mipmap.icon_head)

        requireView().findViewById<CommonTextView>(R.id.tv_update_app)
            ?.setRightTextString(PackageUtils.getVersionName(activity))

        // Both requests answer asynchronously through hasNewMessage and hasNewVersion, which
        // toggle red dots on their rows.
        mPresenter.getMessageCount()

        mPresenter.checkUpdate()


    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_update_app -> {
                // A new UpdateManager is built on each tap, and the cast requires the host to be
                // an AppCompatActivity.
                UpdateManager(activity as AppCompatActivity).checkUpdate()
            }

            R.id.tv_logout -> {
                // Logout is confirmed first. The confirm button only asks the presenter, and the
                // local session is cleared later in logOutSuccess. The cancel button has no
                // listener, so it just dismisses the dialog.
                val alertDialog = AlertDialog.Builder(activity)
                alertDialog.setMessage("您确定退出登录吗？")
                alertDialog.setPositiveButton("确定") { dialog: DialogInterface?, which: Int ->
                    mPresenter.logOut()
                }
                alertDialog.setNegativeButton("取消", null)
                alertDialog.create().show()
            }

            R.id.iv_head -> {
                requestCapturePermission()
            }
            R.id.tv_update_password -> {

                activity?.let { it.startActivity(Intent(it, UpdatePwdActivity::class.java)) }
            }

            R.id.tv_message -> {
                activity?.let { it.startActivity(Intent(it, MessageListActivity::class.java)) }
            }

            R.id.tv_keeplive -> {
                activity?.let { it.startActivity(Intent(it, KeepLiveSetingActivity::class.java)) }
            }
        }
    }


    /**
     * Storage and camera permissions are checked together. If all are granted, the picker opens at
     * once. Otherwise only the denied ones are requested again, and the user gets a toast if they
     * are still refused.
     */
    private fun requestCapturePermission() {
        val all = ArrayList<String>()
        all.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        all.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        all.add(Manifest.permission.CAMERA)
        PermissionManager.checkAllPermission((activity as AppCompatActivity),
            all,
            { deniedList: ArrayList<String>, allGranted: Boolean ->
                if (allGranted) {
                    // setMaxCount(1) means the result carries at most one photo. pickPhoto(this)
                    // sends the result to this fragment's onActivityResult rather than the
                    // activity's.
                    FilePickerBuilder.instance.setMaxCount(1)
                        .setActivityTheme(R.style.FilePickerTheme)
                        .setActivityTitle("图片选择器")
                        .pickPhoto(this)
                } else {
                    // ask again for the permissions that were denied
                    PermissionManager.requestPermission((activity as AppCompatActivity),
                        deniedList,
                        { _: Boolean, granted: Boolean ->
                            if (granted) {
                                FilePickerBuilder.instance.setMaxCount(1)
                                    .setActivityTheme(R.style.FilePickerTheme)
                                    .setActivityTitle("图片选择器")
                                    .pickPhoto(this)
                            } else {
                                ToastUtils.toastShort("没有申请权限")
                            }
                        })
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d("-----------onActivityResult---------")
        // Any other request code, a cancelled pick, or a missing intent is ignored.
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            val photoPaths: ArrayList<Uri>? =
                data.getParcelableArrayListExtra<Uri>(FilePickerConst.KEY_SELECTED_MEDIA)
            if (photoPaths != null && photoPaths.size != 0) {
                activity?.let {
                    // Only the first selected Uri is used, and it is turned into a file path for
                    // the upload.
                    val filePath = ContentUriUtils.getFilePath(it, photoPaths[0])
                    // The upload runs on the Main scope, so headImageSuccess can update views
                    // directly.
                    coroutineScope.launch {
                        mPresenter?.upLoadHead(filePath)
                    }

                }

            }
        }

    }


    override fun logOutSuccess() {

        // Steps run in order: stop the upload service, clear the stored user, open LoginActivity,
        // then finish the host. Finishing before starting the login screen would leave the app
        // with nothing on the back stack.
        PointerUploadManager.stopUploadServiceAndClearData()
        UserManager.getInstance().clearUser()
        activity?.let { it.startActivity(Intent(it, LoginActivity::class.java)) }
        finishActivity()
    }

    /**
     * true sets the red dot drawable on the update row, and false passes null to remove it, so
     * repeated calls only replace the indicator.
     */
    override fun hasNewVersion(hasNewVersion: Boolean) {

        if (hasNewVersion) {
            requireView().findViewById<CommonTextView>(R.id.tv_update_app)
                ?.setRightDrawableRight(App.INSTANCE.getResources().getDrawable(R.drawable.circle_red_pod))
        } else {
            requireView().findViewById<CommonTextView>(R.id.tv_update_app)
                ?.setRightDrawableRight(null)
        }

    }

    /**
     * This mirrors hasNewVersion for the message row's red dot.
     */
    override fun hasNewMessage(hasNewMessage: Boolean) {
        if (hasNewMessage) {
            requireView().findViewById<CommonTextView>(R.id.tv_message)
                ?.setRightDrawableRight(App.INSTANCE.getResources().getDrawable(R.drawable.circle_red_pod))
        } else {
            requireView().findViewById<CommonTextView>(R.id.tv_message)
                ?.setRightDrawableRight(null)
        }
    }

    /**
     * ContactRefreshEvent tells other subscribers to reload contact data with the new photo. The
     * cached user's photo is also overwritten, so a recreated view in onViewCreated loads the new
     * url instead of the old one.
     */
    override fun headImageSuccess(url: String) {
        EventBus.getDefault()
            .post(ContactRefreshEvent.create())
        GlideUtils.loadCircleCrop(activity,
            requireView().findViewById(R.id.iv_head),
            url,
            R.mipmap.icon_head)
        UserManager.getInstance().user!!.photo = url
    }


    /**
     * Any screen posting MessageRefreshEvent triggers a recount here on the main thread. The
     * answer comes back through hasNewMessage and updates the badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageRefreshEvent) {
        mPresenter?.getMessageCount()
    }


    override fun onDestroyView() {
        // Teardown undoes onViewCreated: it cancels the scope's jobs, finishes the presenter and
        // unregisters from EventBus before the base class runs.
        coroutineScope.coroutineContext.cancelChildren()
        // The presenter is finished after the upload jobs are cancelled, so no cancelled upload is
        // left to report into a finished presenter.
        mPresenter?.onFinish()
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }


}
