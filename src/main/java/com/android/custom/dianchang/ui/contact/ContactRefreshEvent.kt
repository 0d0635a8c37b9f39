/*
 * Carries an optional search word, empty by default, built directly or through create.
 */
package com.android.custom.dianchang.ui.contact

class ContactRefreshEvent(val word:String = "")
{

    companion object
    {
        fun create(word: String = ""): ContactRefreshEvent
        {
            return ContactRefreshEvent(word)
        }
    }
}
