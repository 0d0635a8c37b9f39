package unnamed

import com.android.custom.dianchang.base.mvp.IUI

interface IOrderOperateUI : IUI{
    //获取上传的图片列表
    fun getPictureList(): String
    //获取上传的附件列表
    fun getAttachList(): String
    //入款/出款
    fun getType(): Int
    //录入入款/出款 成功
    fun operateSuccess()
    //录入附件，图片 上传成功
    fun fileUploadSuccess()
    fun cornerMarkNumSuc(cornerMarkNum: Int)
}
