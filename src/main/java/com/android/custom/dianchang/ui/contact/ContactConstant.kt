/*
 * Holds one string constant whose value equals its own name.
 */
package com.android.custom.dianchang.ui.contact

object ContactConstant
{
    /**
     * 通讯录ID
     */
    const val contact_id = "contact_id"
}
