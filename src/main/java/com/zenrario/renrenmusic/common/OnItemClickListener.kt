/*
 * Callback for an item click that receives the clicked view and its position.
 */
package com.zenrario.renrenmusic.common

import android.view.View

interface OnItemClickListener {
    fun onClick(view: View, position: Int)
}
