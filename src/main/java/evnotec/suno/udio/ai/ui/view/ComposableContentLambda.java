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
    public final float itemSpacing;
    public final Function1 onItemSelected;
    public final Function1 onItemChanged;
    public final Modifier modifier;
    public final float paddingStart;
    public final float paddingEnd;
    public final long colorPrimary;
    public final long colorSecondary;
    public final long colorTertiary;
    public final boolean enabled;
    public final int itemCount;
    public final int selectedIndex;

    /**
     * Argument order must match SliderContent. The float pair and the three colour longs would
     * still compile if swapped.
     */
    public ComposableContentLambda(float itemSpacing, Function1 onItemSelected, Function1 onItemChanged, Modifier modifier, float paddingStart, float paddingEnd, long colorPrimary, long colorSecondary, long colorTertiary, boolean enabled, int itemCount, int selectedIndex) {
        this.itemSpacing = itemSpacing;
        this.onItemSelected = onItemSelected;
        this.onItemChanged = onItemChanged;
        this.modifier = modifier;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
        this.colorPrimary = colorPrimary;
        this.colorSecondary = colorSecondary;
        this.colorTertiary = colorTertiary;
        this.enabled = enabled;
        this.itemCount = itemCount;
        this.selectedIndex = selectedIndex;
    }

    /**
     * obj must be the Composer and obj2 the Integer change flags; other types throw
     * ClassCastException.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        CustomSliderKt.SliderContent(
                this.itemSpacing, this.onItemSelected, this.onItemChanged, this.modifier,
                this.paddingStart, this.paddingEnd, this.colorPrimary, this.colorSecondary,
                this.colorTertiary, this.enabled,
                (Composer) obj, this.itemCount | 1, this.selectedIndex
        );
        return Unit.INSTANCE;
    }
}
