package com.android.custom.dianchang.baidumap.work_manager

/**
 * Declares only the type, with no base class, constructor parameters or members.
 */
class UploadPointWork
