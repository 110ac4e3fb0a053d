/*
 * Draws a circular progress ring. The first arc is a full 360° track, and a thinner arc on top
 * sweeps SWEEP_ANGLE times progress, both starting at the top. onSizeChanged fixes the arc bounds
 * before drawing, and both setters store progress and invalidate, which triggers onDraw.
 * setProgressWithAnim animates from the current value, with each frame writing progress and
 * redrawing.
 */
package com.zenrario.renrenmusic.modules.music

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.prinotec.cnframework.HBApplication
import com.prinotec.cnframework.utils.HBDisplayUtil

class CircleProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val progressArcRectF = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Stroke width of the track in pixels; the progress arc is drawn 2dp narrower so the track
     * shows around it.
     */
    private var arcWidth = HBDisplayUtil.dp2Px(HBApplication.context, 4f)
    /**
     * Fraction of the ring to fill, where 1 means a full circle; it starts at half.
     */
    private var progress = .5f
    private var progressAnimator: ValueAnimator? = null

    init {
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.STROKE
    }

    override fun onDraw(canvas: Canvas) {
        paint.strokeWidth = arcWidth
        paint.color = Color.parseColor("#704BCF")
        // Canvas angle 0 points to the right, so -90 starts both arcs at the top, and they sweep
        // clockwise.
        canvas.drawArc(progressArcRectF, START_ANGLE.toFloat(), SWEEP_ANGLE.toFloat(), false, paint)
        paint.strokeWidth = arcWidth - HBDisplayUtil.dp2Px(HBApplication.context, 2f)
        paint.color = Color.parseColor("#FFE49D")
        // For example, progress 0.25 gives a 90° sweep, from the top to the right side.
        canvas.drawArc(progressArcRectF, START_ANGLE.toFloat(), SWEEP_ANGLE * progress, false, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val w = w.toFloat()
        val h = h.toFloat()
        // The bounds are inset by half the stroke so the stroke stays inside the view; a 100×100
        // view with a 12px stroke gets bounds from 6 to 94.
        progressArcRectF.set(arcWidth / 2, arcWidth / 2, w - arcWidth / 2, h - arcWidth / 2)
        val matrix = Matrix()
        matrix.setRotate(-90f, w / 2, h / 2)
    }

    fun setProgress(progress: Float) {
        // Only values above 1 are clamped, and they become 1.
        this.progress = if (progress > 1) 1f else progress
        invalidate()
    }

    fun setProgressWithAnim(progress: Float, duration: Long) {
        var progress = progress
        if (progress > 1) {
            progress = 1f
        }
        // Detaching the previous animator's listeners stops its remaining frames from writing
        // progress.
        progressAnimator?.removeAllUpdateListeners()
        // Starting from the current progress lets a new animation continue from wherever the ring
        // is, even mid-animation.
        progressAnimator = ValueAnimator.ofFloat(this.progress, progress)
        progressAnimator!!.setDuration(duration)
            .addUpdateListener { animation ->
                this.progress = animation.animatedValue as Float
                invalidate()
            }
        progressAnimator!!.start()
    }

    companion object {
        const val START_ANGLE = -90
        const val SWEEP_ANGLE = 360
    }
}
