/*
 * Draws an ImageView clipped to a circle as wide as the shorter side and centred in the view, so a
 * 200x100 view shows a circle of radius 50 at (100, 50).
 */
package cws.infotech.parkingkro.helper_custom_widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView whose image is drawn clipped to the largest circle centred in the view.
 */
class CircleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr) {
    private val circlePath = Path()

    override fun onDraw(canvas: Canvas) {
        circlePath.reset()
        circlePath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW)
        // Saving before the clip and restoring after keeps the circle from clipping later drawing.
        val saveCount = canvas.save()
        canvas.clipPath(circlePath)
        super.onDraw(canvas)
        canvas.restoreToCount(saveCount)
    }
}
