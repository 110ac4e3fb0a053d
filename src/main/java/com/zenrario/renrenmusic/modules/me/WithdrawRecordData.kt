/*
 * Holds one withdrawal row's strings, already formatted for display.
 */
package com.zenrario.renrenmusic.modules.me

data class WithdrawRecordData(val title: String, val date: String, val money: String, val operation: String)
