/*
 * Names the four main tabs, home, create, cover and history, in declaration order.
 */
package evnotec.suno.udio.ai.ui.viewmodel;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum MainTab {
    HOME,
    CREATE,
    COVER,
    HISTORY;

    /**
     * Cached once, so getEntries returns the same list each time.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<MainTab> getEntries() {
        return entries;
    }
}
