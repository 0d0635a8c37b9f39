/*
 * Presenter-to-screen callbacks for loading and clearing saved search words.
 */
package com.android.custom.dianchang.ui.knowledge.search

import com.android.custom.dianchang.base.mvp.IUI

interface ISearchUI : IUI {
    fun returnHistoryWords(list: ArrayList<String>)
    fun deleteHistoryWordsSuccess()
}
