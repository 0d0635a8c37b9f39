package com.android.custom.dianchang.widget

/**
 * The screens' header is the one TopViewLeftTitle draws.
 */
typealias TopView = TopViewLeftTitle
