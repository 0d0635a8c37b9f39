/*
 * Carries one search word; the companion create just calls the constructor.
 */
package com.android.custom.dianchang.ui.knowledge.search

class KnowLedgeRefreshEvent(val word: String) {
    companion object {
        fun create(word: String): KnowLedgeRefreshEvent {
            return KnowLedgeRefreshEvent(word)
        }
    }
}
