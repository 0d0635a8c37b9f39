/*
 * Holds a batch of received emails: a message list that defaults to null, plus unread and total
 * counts that default to zero, so an instance can be built with no arguments.
 */
package com.android.custom.dianchang.bean

data class ReceiveEmail(
    var list: List<ReceiveEmailBean>? = null,
    var unreadMessageCount: Int = 0,
    var total: Int = 0
) {
    data class ReceiveEmailBean(
        var fromPerson: String, //字段描述：发件人姓名
        var title: String, //字段描述：邮件标题
        var time: String, //字段描述：接收时间
        var content: String, //字段描述：内容
        var attachPath: String, //字段描述：附件路径
        var isRead: Boolean, //字段描述：邮件是否已读状态
        var isHaveAttachFile: Boolean = false,  //字段描述：邮件是否带有附件
        var attachFileName: String //字段描述：附件名称
    )
}
