/*
 * Pads a modifier so its content stays clear of both the on-screen keyboard and the navigation
 * bars. Current insets are read from accompanist's composition local, so this must be called
 * during composition.
 */
package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.derivedWindowInsetsTypeOf
import com.google.accompanist.insets.rememberInsetsPaddingValues

object WindowInsetsPaddingModifier {
    @Composable
    operator fun invoke(composed: Modifier): Modifier {
        val ime = LocalWindowInsets.current.ime
        val navigationBars = LocalWindowInsets.current.navigationBars
        // Merges keyboard and navigation-bar insets into one derived type. It is rebuilt only when
        // either source object changes.
        val paddingValues = remember(ime, navigationBars) {
            derivedWindowInsetsTypeOf(ime, navigationBars)
        }
        // Applies start, end and bottom insets; top is left out
        return composed.padding(rememberInsetsPaddingValues(paddingValues, true, false, true, true))
    }
}
