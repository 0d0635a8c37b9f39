/*
 * One KPI ranking row: rankIndex can be reassigned, and the text fields default to empty strings.
 */
package com.android.custom.dianchang.bean

data class KpiRank(
    var rankIndex: Long,
    val userName: String = "",
    val orderNum: String = "",
    val kpiScore: String = ""
)
