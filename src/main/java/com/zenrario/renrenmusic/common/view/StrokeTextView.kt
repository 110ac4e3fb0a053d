package com.zenrario.renrenmusic.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView whose text has a white outline: the text is drawn stroked in the outline colour,
 * then filled in its own colour on top.
 */
class StrokeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val strokeColor = Color.WHITE
    private val strokeWidth = 2 * resources.displayMetrics.density
    private var drawingStroke = false

    override fun onDraw(canvas: Canvas) {
        val fillColor = currentTextColor
        // The colour switches below must not schedule another draw.
        drawingStroke = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        setTextColor(strokeColor)
        super.onDraw(canvas)
        paint.style = Paint.Style.FILL
        setTextColor(fillColor)
        super.onDraw(canvas)
        drawingStroke = false
    }

    override fun invalidate() {
        if (!drawingStroke) {
            super.invalidate()
        }
    }
}
