/*
 * Knowledge category whose id and name stay fixed, while isCheck is mutable and starts false.
 */
package com.android.custom.dianchang.bean

data class KnowledgeKind(
    val id: String,
    val name: String,
    var isCheck: Boolean = false
)
