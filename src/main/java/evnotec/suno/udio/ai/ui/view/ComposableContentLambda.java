package evnotec.suno.udio.ai.ui.view;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Restart block for the slider. It holds every argument so Compose can call
 * CustomSliderKt.SliderContent again with the same values when this scope recomposes.
 */
public final class ComposableContentLambda implements Function2 {
    public final float value;
    public final Function1 onValueChange;
    public final Function1 onDragStopped;
    public final Modifier modifier;
    public final float trackHeight;
    public final float thumbRadius;
    public final long activeTrackColor;
    public final long inactiveTrackColor;
    public final long thumbColor;
    public final boolean insetByThumb;
    public final int changed;
    public final int defaults;

    /**
     * Argument order must match SliderContent. The float pair and the three colour longs would
     * still compile if swapped.
     */
    public ComposableContentLambda(float value, Function1 onValueChange, Function1 onDragStopped, Modifier modifier, float trackHeight, float thumbRadius, long activeTrackColor, long inactiveTrackColor, long thumbColor, boolean insetByThumb, int changed, int defaults) {
        this.value = value;
        this.onValueChange = onValueChange;
        this.onDragStopped = onDragStopped;
        this.modifier = modifier;
        this.trackHeight = trackHeight;
        this.thumbRadius = thumbRadius;
        this.activeTrackColor = activeTrackColor;
        this.inactiveTrackColor = inactiveTrackColor;
        this.thumbColor = thumbColor;
        this.insetByThumb = insetByThumb;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * composer must be the Composer and force the Integer change flags; other types throw
     * ClassCastException.
     */
    @Override
    public final Object invoke(Object composer, Object force) {
        CustomSliderKt.SliderContent(
                this.value, this.onValueChange, this.onDragStopped, this.modifier,
                this.trackHeight, this.thumbRadius, this.activeTrackColor, this.inactiveTrackColor,
                this.thumbColor, this.insetByThumb,
                (Composer) composer, this.changed | 1, this.defaults
        );
        return Unit.INSTANCE;
    }
}
