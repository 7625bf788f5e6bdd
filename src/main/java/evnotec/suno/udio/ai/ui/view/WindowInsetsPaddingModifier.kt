package evnotec.suno.udio.ai.ui.view

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.google.accompanist.insets.WindowInsetsKt
import com.google.accompanist.insets.rememberInsetsPaddingValues
import com.google.accompanist.insets.y

object WindowInsetsPaddingModifier {
    @Composable
    operator fun invoke(composed: Modifier): Modifier {
        val firstType = WindowInsetsKt.b().current.c()
        val secondType = WindowInsetsKt.b().current.a()
        // Padding values are rebuilt only when either inset value changes. Otherwise the
        // remembered result is reused across recompositions.
        val paddingValues = remember(firstType, secondType) {
            y.a(firstType, secondType)
        }
        // Applies start, end and bottom insets; top is left out
        return composed.padding(rememberInsetsPaddingValues(paddingValues, true, false, true, true))
    }
}
