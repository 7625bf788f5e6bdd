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
    public final Function1 label;
    public final int value;
    public final Function1 onValueChange;
    public final long dividersColor;
    public final Iterable range;
    public final TextStyle textStyle;
    public final int changed;
    public final int defaults;

    /**
     * Argument order must mirror NumberPicker's parameter order. The two Function1 values
     * are adjacent in type but not in position, so a swap would still compile.
     */
    public NumberPickerLambda(Modifier modifier, Function1 label, int value, Function1 onValueChange, long dividersColor, Iterable range, TextStyle textStyle, int changed, int defaults) {
        this.modifier = modifier;
        this.label = label;
        this.value = value;
        this.onValueChange = onValueChange;
        this.dividersColor = dividersColor;
        this.range = range;
        this.textStyle = textStyle;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * composer must be the Composer and force the boxed change flags; any other types throw
     * ClassCastException. The fields are final, so every call forwards the same captured values.
     */
    @Override
    public final Object invoke(Object composer, Object force) {
        NumberPickerKt.NumberPicker(this.modifier, this.label, this.value, this.onValueChange, this.dividersColor, this.range, this.textStyle, (Composer) composer, this.changed | 1, this.defaults);
        return Unit.INSTANCE;
    }
}
