package evnotec.suno.udio.ai.ui.presentation;

import evnotec.suno.udio.ai.R;
import androidx.compose.foundation.ImageKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorFilter;
import androidx.compose.ui.layout.ContentScale;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontStyle;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.style.TextAlign;
import androidx.compose.ui.text.style.TextDecoration;
import androidx.compose.ui.unit.TextUnitKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import evnotec.suno.udio.ai.ResourceIds;
import evnotec.suno.udio.ai.ui.theme.AppColors;

public final class IconTextComposables {
    @NotNull
    public static final IconTextComposables instance = new IconTextComposables();
    /**
     * Both fields are filled only by the static block below. They are non-final, so a later write
     * would affect every caller.
     */
    @NotNull
    public static Function2<Composer, Integer, Unit> imageContent;
    @NotNull
    public static Function2<Composer, Integer, Unit> textContent;

    private IconTextComposables() {
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getImageContent() {
        return imageContent;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getTextContent() {
        return textContent;
    }

    static {
        Function2<Composer, Integer, Unit> imageBlock = (composer, changed) -> {
            iconImage(composer, changed);
            return Unit.INSTANCE;
        };
        // Each lambda needs its own fixed key; reusing a key across lambdas would confuse
        // Compose's group identity.
        Object lambda = ComposableLambdaKt.composableLambdaInstance(426256260, false, imageBlock);
        imageContent = (Function2) lambda;
        Function2<Composer, Integer, Unit> textBlock = (composer, changed) -> {
            labelText(composer, changed);
            return Unit.INSTANCE;
        };
        lambda = ComposableLambdaKt.composableLambdaInstance(39987740, false, textBlock);
        textContent = (Function2) lambda;
    }

    @Composable
    @ComposableTarget(
            applier = "androidx.compose.ui.UiComposable"
    )
    private static void iconImage(Composer composer, int changed) {
        // The image is redrawn only when the flags report a change or the composer cannot skip.
        // Otherwise the earlier output is kept.
        if ((changed & 11) != 2 || !composer.getSkipping()) {
            // This uses the same drawable as the voice preview. With a null content description,
            // screen readers announce nothing for it.
            ImageKt.Image(
                    PainterResources_androidKt.painterResource(R.drawable.icon, (Composer) composer, 0),
                    (String) null,
                    (Modifier) null,
                    (Alignment) null,
                    (ContentScale) null,
                    0.0F,
                    (ColorFilter) null,
                    (Composer) composer,
                    56,
                    124
            );
        } else {
            composer.skipToGroupEnd();
        }
    }

    @Composable
    @ComposableTarget(
            applier = "androidx.compose.ui.UiComposable"
    )
    private static void labelText(Composer composer, int changed) {
        // The same skip rule as iconImage applies: text is re-emitted only on change or when
        // skipping is not allowed.
        if ((changed & 11) != 2 || !composer.getSkipping()) {
            // The label comes from a string resource, so it follows the current locale. It is
            // drawn at a fixed 14 sp in the swatch-42 colour, and every other style argument is
            // left at its default.
            TextKt.Text__4IGK_g_2(
                    StringResources_androidKt.stringResource(R.string.label, (Composer) composer, 0),
                    (Modifier) null,
                    AppColors.getColorSwatch42(),
                    TextUnitKt.getSp(14),
                    (FontStyle) null,
                    (FontWeight) null,
                    (FontFamily) null,
                    0L,
                    (TextDecoration) null,
                    (TextAlign) null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    (Function1) null,
                    (TextStyle) null,
                    (Composer) composer,
                    3456,
                    0,
                    131058
            );
        } else {
            composer.skipToGroupEnd();
        }
    }
}
