package evnotec.suno.udio.ai.ui.numberpicker;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Restart block for {@link NumberPickerKt#NumberPicker}: holds its captured arguments and
 * forwards them, together with the composer and change flags, when invoked.
 */
public final class NumberPickerLambda implements Function2 {
    public final Modifier modifier;
    public final Function1 onValueChange;
    public final int itemCount;
    public final Function1 itemLabel;
    public final long dividerSpacing;
    public final Iterable items;
    public final TextStyle textStyle;
    public final int selectedIndex;
    public final int visibleCount;

    /**
     * Argument order must mirror NumberPicker's parameter order. The two Function1 values
     * are adjacent in type but not in position, so a swap would still compile.
     */
    public NumberPickerLambda(Modifier modifier, Function1 onValueChange, int itemCount, Function1 itemLabel, long dividerSpacing, Iterable items, TextStyle textStyle, int selectedIndex, int visibleCount) {
        this.modifier = modifier;
        this.onValueChange = onValueChange;
        this.itemCount = itemCount;
        this.itemLabel = itemLabel;
        this.dividerSpacing = dividerSpacing;
        this.items = items;
        this.textStyle = textStyle;
        this.selectedIndex = selectedIndex;
        this.visibleCount = visibleCount;
    }

    /**
     * f0 must be the Composer and f1 the boxed change flags; any other types throw
     * ClassCastException. The fields are final, so every call forwards the same captured values.
     */
    @Override
    public final Object invoke(Object f0, Object f1) {
        NumberPickerKt.NumberPicker(this.modifier, this.onValueChange, this.itemCount, this.itemLabel, this.dividerSpacing, this.items, this.textStyle, (Composer) f0, this.selectedIndex | 1, this.visibleCount);
        return Unit.INSTANCE;
    }
}
