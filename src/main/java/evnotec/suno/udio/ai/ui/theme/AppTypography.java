package evnotec.suno.udio.ai.ui.theme;

import androidx.compose.material3.Typography;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.unit.TextUnitKt;

import org.jetbrains.annotations.NotNull;

public final class AppTypography {

    /**
     * Only bodyLarge is given: 16sp, normal weight, default family, 0.5sp letter spacing and 24sp
     * line height. The mask 32255 = 0x7DFF sets bits 0–14 except bit 9, the tenth style, so the
     * other 14 styles take library defaults.
     */
    @NotNull
    public static final Typography appTypography = new Typography(
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            new TextStyle(
                    0L,
                    TextUnitKt.getSp(16),
                    FontWeight.Companion.getNormal(),
                    null,
                    null,
                    FontFamily.Companion.getDefault(),
                    null,
                    TextUnitKt.getSp(0.5d),
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0,
                    0,
                    TextUnitKt.getSp(24),
                    null,
                    null,
                    null,
                    0,
                    0,
                    null,
                    16645977,
                    null
            ),
            null,
            null,
            null,
            null,
            null,
            32255,
            null
    );

    @NotNull
    public static final Typography getAppTypography() {
        return appTypography;
    }
}
