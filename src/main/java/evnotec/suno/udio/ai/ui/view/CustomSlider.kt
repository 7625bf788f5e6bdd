/*
 * Draws a horizontal Compose slider whose position is a fraction from 0 to 1 and reports that
 * fraction through two callbacks. SliderContent keeps two remembered float states, the measured
 * width in pixels and the current fraction, and passes them to private helpers. drawSliderTrack
 * paints both bars, sliderOffset places the thumb, and onDragDelta turns horizontal drag pixels
 * back into a fraction. The width is zero until the first layout pass, so drawing and dragging
 * only give real positions after that. onValueChange fires on every drag step, and onDragStopped
 * fires once when the drag ends.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import evnotec.suno.udio.ai.ui.theme.AppColors
import kotlin.ranges.coerceAtLeast

/**
 * value is read as a 0 to 1 fraction; it only seeds and later resyncs the internal state, so the
 * thumb follows a drag even if the caller never feeds value back.
 */
@Composable
@JvmName("SliderContent")
fun SliderContent(
    value: Float,
    onValueChange: (Float) -> Unit,
    onDragStopped: (Float) -> Unit,
    modifier: Modifier = Modifier,
    trackHeight: Dp = 3.dp,
    thumbRadius: Dp = 5.dp,
    activeTrackColor: Color = AppColors.getColorSwatch27(),
    inactiveTrackColor: Color = AppColors.getColorSwatch45(),
    thumbColor: Color = AppColors.getColorSwatch27(),
    insetByThumb: Boolean = true
) {

    // Width of the outer Box in pixels, written after each layout pass.
    val sliderWidth = remember { mutableFloatStateOf(0f) }
    // Seeded from value once; after that it is changed by drags and by the LaunchedEffect below.
    val currentValue = remember { mutableFloatStateOf(value) } // 0f to 1f

    // The gesture block below is started once, so it calls the latest callbacks through these.
    val latestOnValueChange by rememberUpdatedState(onValueChange)
    val latestOnDragStopped by rememberUpdatedState(onDragStopped)

    // 外部值变化时，同步滑块位置
    LaunchedEffect(value) {
        // Runs whenever the value argument changes between compositions, overwriting any position
        // left by a drag.
        currentValue.setCurrentValue(value)
    }

    // The Box is as tall as the thumb diameter so the thumb fits, and its measured width is the
    // full pixel range that the fraction scales.
    Box(modifier = modifier
            .fillMaxWidth()
            .height(thumbRadius * 2)
            .onGloballyPositioned { coordinates ->
                sliderWidth.onSliderLayoutSized(coordinates)
            },
        contentAlignment = Alignment.TopStart
    ) {
        // 背景 Bar 与进度 Bar
        Canvas(modifier = Modifier
            .fillMaxWidth()
            .height(trackHeight)
            .align(Alignment.Center)) {
            // Both states are read inside the draw block, so the canvas redraws when the width or
            // the fraction changes.
            this.drawSliderTrack(
                trackHeight,
                insetByThumb,
                thumbRadius,
                inactiveTrackColor,
                activeTrackColor,
                sliderWidth,
                currentValue,
            )
        }
        // 滑块小圆点
        Box(modifier = Modifier
                .size(thumbRadius * 2)
                .offset {
                    // The offset is computed in a lambda, so state changes move the thumb at
                    // placement time without recomposing.
                    this.sliderOffset(insetByThumb, thumbRadius, sliderWidth, currentValue)
                }
                .clip(CircleShape)
                .background(thumbColor)
                .align(Alignment.CenterStart)
                .pointerInput(Unit) {
                    // Only the horizontal part of each drag step is used, and vertical movement is
                    // ignored.
                    detectDragGestures(
                        onDragEnd = {
                            currentValue.invokeValueChange(latestOnDragStopped)
                        },
                        onDrag = { change, dragAmount ->
                            onDragDelta(
                                latestOnValueChange,
                                sliderWidth,
                                currentValue,
                                change,
                                dragAmount
                            )
                        }
                    )
                })
    }
}

/**
 * With insetByThumb, the background bar starts one radius in and is two radii shorter than the
 * width; the active bar starts at the same point and is width × fraction minus two radii, floored
 * at 0. Example: with width 300px, radius 10px and fraction 0.5, the background spans 280px from
 * x=10 and the active bar is 130px.
 */
private fun DrawScope.drawSliderTrack(
    trackHeight: Dp,
    insetByThumb: Boolean,
    thumbRadius: Dp,
    backgroundColor: Color,
    valueColor: Color,
    sliderWidth: MutableFloatState,
    currentValue: MutableFloatState,
) {
    val trackStartPadding = if (insetByThumb) thumbRadius.toPx() else 0f
    val trackEndPadding = if (insetByThumb) thumbRadius.toPx() * 2 else 0f
    val cornerRadius = CornerRadius(trackHeight.toPx(), trackHeight.toPx())

    // 总长度
    val totalWidth = sliderWidth.getSliderWidth()
    // 算出新的长度
    val valueWidth = totalWidth * currentValue.getCurrentValue()

    drawRoundRect(
        color = backgroundColor,
        topLeft = Offset(trackStartPadding, 0f),
        size = Size(totalWidth - trackEndPadding, trackHeight.toPx()),
        cornerRadius = cornerRadius
    )

    drawRoundRect(
        color = valueColor,
        topLeft = Offset(trackStartPadding, 0f),
        size = Size((valueWidth - trackEndPadding).coerceAtLeast(0f), trackHeight.toPx()),
        cornerRadius = cornerRadius
    )
}

/**
 * Puts the thumb's left edge at width × fraction minus the inset, floored at 0 and truncated to
 * whole pixels. Example: with width 300px, radius 10px and fraction 0.6, x = 180 − 20 = 160.
 */
private fun Density.sliderOffset(
    insetByThumb: Boolean,
    thumbRadius: Dp,
    sliderWidth: MutableFloatState,
    currentValue: MutableFloatState,
): IntOffset {
    val trackEndPadding = if (insetByThumb) thumbRadius.toPx() * 2 else 0f
    val x = (sliderWidth.getSliderWidth() * currentValue.getCurrentValue() - trackEndPadding)
        .coerceAtLeast(0f)
        .toInt()
    return IntOffset(x, 0)
}

/**
 * Called from onDragEnd to report the fraction the drag finished at.
 */
private fun MutableFloatState.invokeValueChange(onDragStopped: (Float) -> Unit) {
    onDragStopped.invoke(this.getCurrentValue())
}

/**
 * Turns the fraction into pixels, adds the horizontal drag, clamps the result to the width and
 * divides back. Example: with width 300px, fraction 0.5 and dragAmount.x 30, 150 + 30 = 180px
 * gives 0.6, which is stored and then sent to onValueChange.
 */
private fun onDragDelta(
    onValueChange: (Float) -> Unit,
    sliderWidth: MutableFloatState,
    currentValue: MutableFloatState,
    change: PointerInputChange,
    dragAmount: Offset
) {
    val newValue = (sliderWidth.getSliderWidth() * currentValue.getCurrentValue() + dragAmount.x).coerceIn(0f, sliderWidth.getSliderWidth())
    currentValue.setCurrentValue(float = (newValue / sliderWidth.getSliderWidth()).coerceIn(0f, 1f))
    onValueChange(currentValue.getCurrentValue())

}


/**
 * This and the getters and setters below all just read or write floatValue; the names only show
 * which of the two states the caller means.
 */
private fun MutableFloatState.getSliderWidth(): Float {
    return this.floatValue
}

private fun MutableFloatState.getCurrentValue(): Float {
    return this.floatValue
}

private fun MutableFloatState.setCurrentValue(float: Float)   {
    this.floatValue = float
}

/**
 * Stores the Box width in whole pixels, the span by which drawing and dragging scale the fraction.
 */
private fun MutableFloatState.onSliderLayoutSized(coordinates: LayoutCoordinates) {
    this.setSliderWidth(float = coordinates.size.width.toFloat())
}

private fun MutableFloatState.setSliderWidth(float: Float) {
    this.floatValue = float
}
