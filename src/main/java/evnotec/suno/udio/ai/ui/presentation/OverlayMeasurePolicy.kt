/*
 * Measure policy sized to the maximum constraints: it places the first child at the origin and the
 * second offset 40 pixels on each axis, and needs at least two children.
 */
package evnotec.suno.udio.ai.ui.presentation

import androidx.compose.ui.layout.MeasurePolicy

private val OverlayMeasurePolicy = MeasurePolicy { measurables, constraints ->
    val placeables = measurables.map { it.measure(constraints) }
    layout(constraints.maxWidth, constraints.maxHeight) {
        placeables[0].placeRelative(0, 0)
        placeables[1].placeRelative(40, 40)
    }
}
