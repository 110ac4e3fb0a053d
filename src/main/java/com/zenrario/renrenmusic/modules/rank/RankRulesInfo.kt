package com.zenrario.renrenmusic.modules.rank

import androidx.annotation.Keep

// 排行信息
@Keep
data class RankRulesInfo(
    val name: String,
    val desc: String // 描述
)
