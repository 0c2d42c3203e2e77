/*
 * Holds a ringtone's resource directory, grid size and string data for each row and column cell.
 */
package com.heytap.lab.ringtone.bean

data class Ringtone(
    val resDir: String,
    val rowNum: Int,
    val colNum: Int,
    var maxInstrumentNum: Int, // 最大有效的音轨序号
    // 第一层List表示行,第二层List为每一行的列表,
    // 第三层为某一行某一列的数据
    val data: List<List<List<String>>>
)
