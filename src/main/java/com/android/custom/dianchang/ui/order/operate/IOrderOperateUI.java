/*
 * View side of order operations: supplies uploaded file ids and the operation type, and receives
 * success and badge-count callbacks.
 */
package com.android.custom.dianchang.ui.order.operate;

import com.android.custom.dianchang.base.mvp.IUI;

public interface IOrderOperateUI extends IUI {
    //获取上传的图片列表
    String getPictureList();

    //获取上传的附件列表
    String getAttachList();

    //入款/出款
    int getType();

    //录入入款/出款 成功
    void operateSuccess();

    //录入附件，图片 上传成功
    void fileUploadSuccess();

    void cornerMarkNumSuc(int cornerMarkNum);
}
