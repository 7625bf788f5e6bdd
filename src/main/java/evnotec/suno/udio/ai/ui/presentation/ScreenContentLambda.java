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
    public final int index;
    public final String title;
    public final String subtitle;
    public final String description;
    public final long startTime;
    public final boolean enabled;
    public final int columnCount;
    public final Modifier modifier;
    public final String placeholder;
    public final boolean selected;
    public final float progress;
    public final long endTime;
    public final boolean expanded;
    /**
     * The list reference is kept as given, not copied, so later changes by the caller show up on
     * the next invoke.
     */
    public final List entries;
    public final Function1 onSelect;
    public final Function2 content;
    public final LazyListState listState;
    public final Function0 onClick;
    public final Function0 onDismiss;
    public final Function0 onConfirm;
    public final Function1 onItemChange;
    public final Function1 onScroll;
    public final int itemCount;
    public final int startIndex;
    public final int spacing;
    public final int padding;

    /**
     * All 26 values are kept exactly as passed and forwarded in the same order. Several neighbours
     * share a type: four Strings, three Function0 callbacks, the int block at the end and the two
     * longs. A swapped argument therefore compiles silently and only misbehaves on screen.
     */
    public ScreenContentLambda(int index, String title, String subtitle, String description, long startTime, boolean enabled, int columnCount, Modifier modifier, String placeholder, boolean selected, float progress, long endTime, boolean expanded, List entries, Function1 onSelect, Function2 content, LazyListState listState, Function0 onClick, Function0 onDismiss, Function0 onConfirm, Function1 onItemChange, Function1 onScroll, int itemCount, int startIndex, int spacing, int padding) {
        this.index = index;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.startTime = startTime;
        this.enabled = enabled;
        this.columnCount = columnCount;
        this.modifier = modifier;
        this.placeholder = placeholder;
        this.selected = selected;
        this.progress = progress;
        this.endTime = endTime;
        this.expanded = expanded;
        this.entries = entries;
        this.onSelect = onSelect;
        this.content = content;
        this.listState = listState;
        this.onClick = onClick;
        this.onDismiss = onDismiss;
        this.onConfirm = onConfirm;
        this.onItemChange = onItemChange;
        this.onScroll = onScroll;
        this.itemCount = itemCount;
        this.startIndex = startIndex;
        this.spacing = spacing;
        this.padding = padding;
    }

    /**
     * f0 must be the Composer and f1 the boxed change flags; other types throw ClassCastException.
     */
    @Override
    public final Object invoke(Object f0, Object f1) {
        CreateScreenActionsKt.LabeledInputField(this.index, this.title, this.subtitle, this.description, this.startTime, this.enabled, this.columnCount, this.modifier, this.placeholder, this.selected, this.progress, this.endTime, this.expanded, this.entries, this.onSelect, this.content, this.listState, this.onClick, this.onDismiss, this.onConfirm, this.onItemChange, this.onScroll, (Composer) f0, this.itemCount | 1, this.startIndex, this.spacing, this.padding);
        return Unit.INSTANCE;
    }
}
