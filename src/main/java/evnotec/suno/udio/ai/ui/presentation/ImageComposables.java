package evnotec.suno.udio.ai.ui.presentation;

import evnotec.suno.udio.ai.R;
import androidx.compose.foundation.ImageKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorFilter;
import androidx.compose.ui.layout.ContentScale;
import androidx.compose.ui.res.PainterResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import evnotec.suno.udio.ai.ResourceIds;

public final class ImageComposables {
    @NotNull
    public static final ImageComposables instance = new ImageComposables();
    /**
     * The field is assigned only in the static block. Being non-final, a later write would change
     * it for all callers.
     */
    @NotNull
    public static Function2<Composer, Integer, Unit> content;

    private ImageComposables() {
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getContent() {
        return content;
    }

    static {
        Function2<Composer, Integer, Unit> block = (composer, changed) -> {
            contentImage(composer, changed);
            return Unit.INSTANCE;
        };
        // Built once at class load. The key must remain stable and must not collide with keys used
        // by the other composable holders.
        Object lambda = ComposableLambdaKt.composableLambdaInstance(1701242562, false, block);
        content = (Function2) lambda;
    }

    @Composable
    @ComposableTarget(
            applier = "androidx.compose.ui.UiComposable"
    )
    private static void contentImage(Composer composer, int changed) {
        // The image is drawn only when the flags signal a change or skipping is not allowed.
        // Otherwise the previous output is kept.
        if ((changed & 11) != 2 || !composer.getSkipping()) {
            // This differs from the other holders only in drawing iconAlt. The content description
            // is null, so no accessibility label is given.
            ImageKt.Image(
                    PainterResources_androidKt.painterResource(R.drawable.iconAlt, (Composer) composer, 0),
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
}
