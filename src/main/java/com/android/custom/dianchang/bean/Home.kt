package com.android.custom.dianchang.bean

/**
 * 首页：轮播图与未读通知
 */
data class Home(val unReadMessages: ArrayList<HomeNotice>?, val bannerInfos: List<HomeBanner>?)

/**
 * @param url   图片地址
 * @param href  点击打开的页面
 */
data class HomeBanner(val url: String?, val href: String?, val title: String?)

/** A notice is an unread message; it opens as one. */
typealias HomeNotice = MessageBean
