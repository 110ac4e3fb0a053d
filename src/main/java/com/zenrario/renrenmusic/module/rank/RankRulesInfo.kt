/*
 * Immutable pair holding a ranking rule's name and its description text.
 */
package com.zenrario.renrenmusic.module.rank

data class RankRulesInfo(
    val name: String,
    val desc: String
)
