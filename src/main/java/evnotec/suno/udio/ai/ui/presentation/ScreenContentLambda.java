/*
 * Lets LabeledInputField be called again later through a Function2 that takes a composer and
 * flags. The constructor captures 22 arguments plus four flag ints once, and invoke replays them
 * in the same order. Any parameter added to LabeledInputField therefore needs a field, a
 * constructor slot and a place in the forwarded call.
 */
package evnotec.suno.udio.ai.ui.presentation;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Holds the captured arguments of {@link CreateScreenActionsKt#LabeledInputField} and
 * forwards them, together with the composer and change flags, when invoked.
 */
public final class ScreenContentLambda implements Function2 {
    public final int iconRes;
    public final String label;
    public final String value;
    public final String hintValue;
    /**
     * iconTint and labelSize are both raw longs, so swapping them in a constructor call still
     * compiles.
     */
    public final long iconTint;
    public final boolean showCounter;
    public final int maxLength;
    public final Modifier modifier;
    public final String trailingText;
    public final boolean switchChecked;
    public final float topPadding;
    public final long labelSize;
    public final boolean isChipVisible;
    public final List chips;
    public final Function1 onChipClick;
    public final Function2 itemLabel;
    public final LazyListState listState;
    public final Function0 onClear;
    public final Function0 onInfoClick;
    public final Function0 onTrailingClick;
    public final Function1 onSwitchChange;
    public final Function1 onValueChange;
    /**
     * The caller's change masks are split over three ints, since a single int cannot hold flags
     * for all 22 parameters.
     */
    public final int changed;
    public final int changed1;
    public final int changed2;
    /**
     * Marks which parameters the caller left at their defaults; it is forwarded unchanged.
     */
    public final int defaultMask;

    /**
     * Parameter order has to mirror LabeledInputField's. label, value, hintValue and trailingText
     * are all Strings, and onClear, onInfoClick and onTrailingClick are all Function0, so a
     * misplaced argument among them compiles and shows up only as wrong text or a wrong click
     * handler.
     */
    public ScreenContentLambda(int iconRes, String label, String value, String hintValue, long iconTint, boolean showCounter, int maxLength, Modifier modifier, String trailingText, boolean switchChecked, float topPadding, long labelSize, boolean isChipVisible, List chips, Function1 onChipClick, Function2 itemLabel, LazyListState listState, Function0 onClear, Function0 onInfoClick, Function0 onTrailingClick, Function1 onSwitchChange, Function1 onValueChange, int changed, int changed1, int changed2, int defaultMask) {
        this.iconRes = iconRes;
        this.label = label;
        this.value = value;
        this.hintValue = hintValue;
        this.iconTint = iconTint;
        this.showCounter = showCounter;
        this.maxLength = maxLength;
        this.modifier = modifier;
        this.trailingText = trailingText;
        this.switchChecked = switchChecked;
        this.topPadding = topPadding;
        this.labelSize = labelSize;
        this.isChipVisible = isChipVisible;
        this.chips = chips;
        this.onChipClick = onChipClick;
        this.itemLabel = itemLabel;
        this.listState = listState;
        this.onClear = onClear;
        this.onInfoClick = onInfoClick;
        this.onTrailingClick = onTrailingClick;
        this.onSwitchChange = onSwitchChange;
        this.onValueChange = onValueChange;
        this.changed = changed;
        this.changed1 = changed1;
        this.changed2 = changed2;
        this.defaultMask = defaultMask;
    }

    /**
     * composer must be the Composer and changedFlags the boxed change flags; other types throw ClassCastException.
     */
    @Override
    public final Object invoke(Object composer, Object changedFlags) {
        // Only the first mask gets its low bit set, which Compose reads as a forced recomposition;
        // changed1, changed2 and defaultMask pass through as captured. Because the fields are
        // final, each invocation replays identical arguments.
        CreateScreenActionsKt.LabeledInputField(this.iconRes, this.label, this.value, this.hintValue, this.iconTint, this.showCounter, this.maxLength, this.modifier, this.trailingText, this.switchChecked, this.topPadding, this.labelSize, this.isChipVisible, this.chips, this.onChipClick, this.itemLabel, this.listState, this.onClear, this.onInfoClick, this.onTrailingClick, this.onSwitchChange, this.onValueChange, (Composer) composer, this.changed | 1, this.changed1, this.changed2, this.defaultMask);
        return Unit.INSTANCE;
    }
}
