package com.heytap.nearx.cloudconfig.bean

/* 个位为1的状态表示未匹配到配置项 */
fun isUnmatchedState(state: Int) = state % 10 == 1

/* 状态处于 101 到 199 之间 */
fun isInProgressState(state: Int) = state in 101 until 200

/* 状态达到 200 及以上 */
fun isFinishedState(state: Int) = state >= 200
