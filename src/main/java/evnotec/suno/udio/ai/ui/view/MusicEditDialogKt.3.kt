package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

/**
 * The stroke always runs from x = 0, y = 0 down to 60 px, whatever size the modifier gives.
 */
@Composable
fun VerticalDashedLine(
    color: Color = Color.Black,
    strokeWidth: Float = 5f,
    dashOn: Float = 10f,
    dashOff: Float = 10f,
    modifier: Modifier
) {
    Canvas(modifier = modifier) {
        drawDashedLine(dashOn, dashOff, color, strokeWidth, this)
    }
}

@Composable
fun DashedDivider(
    color: Color = Color.Black,
    strokeWidth: Float = 5f,
    dashOn: Float = 10f,
    dashOff: Float = 10f
) {
    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
    ) {
        // This draws the same fixed vertical 60 px stroke, so the full-width, 1.dp-high canvas
        // changes neither its length nor its direction.
        drawDashedLine(dashOn, dashOff, color, strokeWidth, this)
    }
}

// Draws a dashed line from the origin straight down 60 px.
private fun drawDashedLine(
    dashOn: Float,
    dashOff: Float,
    color: Color,
    strokeWidth: Float,
    drawScope: DrawScope
) {
    // Butt caps keep each dash exactly dashOn long. With the defaults (10 on, 10 off, phase 0),
    // the 60 px line shows three dashes, starting with a dash.
    drawScope.drawLine(
        color = color,
        start = Offset(0f, 0f),
        end = Offset(0f, 60f),
        strokeWidth = strokeWidth,
        cap = StrokeCap.Butt,
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashOn, dashOff), 0f)
    )
}
