/*
 * Copies text to the system clipboard as a plain-text clip labelled with the app's package name.
 */
package evnotec.suno.udio.ai.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {
    /**
     * Takes its Context from AppContext, so callers pass only the text.
     */
    public static void copyToClipboard(final CharSequence charSequence) {
        ((ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(AppContext.getContext().getPackageName(), charSequence));
    }
}
