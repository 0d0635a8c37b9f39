/*
 * Pairs a contact list with an optional index string.
 */
package com.android.custom.dianchang.bean

data class ContactOut(
        val contacts: ArrayList<Contact>,
        val index: String?
)
