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

public final class VoiceComposables {
    @NotNull
    public static final VoiceComposables instance = new VoiceComposables();
    /**
     * The field is assigned once in the static block. Because it is not final, a later write would
     * replace it for every caller.
     */
    @NotNull
    public static Function2<Composer, Integer, Unit> preview;

    private VoiceComposables() {
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getPreview() {
        return preview;
    }

    static {
        Function2<Composer, Integer, Unit> block = (composer, changed) -> {
            previewImage(composer, changed);
            return Unit.INSTANCE;
        };
        // Built once when the class loads. The int key identifies this lambda to Compose, so it
        // must stay unchanged and distinct from other lambdas' keys.
        Object lambda = ComposableLambdaKt.composableLambdaInstance(1045791089, false, block);
        preview = (Function2) lambda;
    }

    @Composable
    @ComposableTarget(
            applier = "androidx.compose.ui.UiComposable"
    )
    private static void previewImage(Composer composer, int changed) {
        // This draws only when the flags report a change or the composer cannot skip. Otherwise
        // skipToGroupEnd reuses the previous output for this group.
        if ((changed & 11) != 2 || !composer.getSkipping()) {
            // The content description is null, so accessibility services get no label for this
            // image.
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
}
