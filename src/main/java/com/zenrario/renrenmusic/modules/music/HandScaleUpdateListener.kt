/*
 * Scales the holder's hand image uniformly by copying each animated Float value from a
 * ValueAnimator into both scaleX and scaleY.
 */
package com.zenrario.renrenmusic.modules.music

import android.animation.ValueAnimator
import android.widget.ImageView

class HandScaleUpdateListener(private val holder: MusicFragment.MusicAnswerAdapter.ViewHolder) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        holder.handImageView.scaleX = animation.animatedValue as Float
        holder.handImageView.scaleY = animation.animatedValue as Float
    }
}
