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

public final class IconSetComposables {
    @NotNull
    public static final IconSetComposables instance = new IconSetComposables();
    /**
     * The three fields are set only by the static block, in order. Reading one before the class
     * finishes loading is not possible through the getters.
     */
    @NotNull
    public static Function2<Composer, Integer, Unit> firstContent;
    @NotNull
    public static Function2<Composer, Integer, Unit> secondContent;
    @NotNull
    public static Function2<Composer, Integer, Unit> thirdContent;

    private IconSetComposables() {
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getFirstContent() {
        return firstContent;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getSecondContent() {
        return secondContent;
    }

    @NotNull
    public final Function2<Composer, Integer, Unit> getThirdContent() {
        return thirdContent;
    }

    static {
        Function2<Composer, Integer, Unit> firstBlock = (composer, changed) -> {
            firstImage(composer, changed);
            return Unit.INSTANCE;
        };
        // Each of the three lambdas gets its own fixed key. Changing or duplicating a key alters
        // how Compose identifies the group across recompositions.
        Object lambda = ComposableLambdaKt.composableLambdaInstance(-448547810, false, firstBlock);
        firstContent = (Function2) lambda;
        Function2<Composer, Integer, Unit> secondBlock = (composer, changed) -> {
            secondImage(composer, changed);
            return Unit.INSTANCE;
        };
        lambda = ComposableLambdaKt.composableLambdaInstance(205918212, false, secondBlock);
        secondContent = (Function2) lambda;
        Function2<Composer, Integer, Unit> thirdBlock = (composer, changed) -> {
            thirdImage(composer, changed);
            return Unit.INSTANCE;
        };
        lambda = ComposableLambdaKt.composableLambdaInstance(-515609605, false, thirdBlock);
        thirdContent = (Function2) lambda;
    }

    @Composable
    @ComposableTarget(
            applier = "androidx.compose.ui.UiComposable"
    )
    private static void firstImage(Composer composer, int changed) {
        // This redraws only on reported change or when the composer cannot skip. Otherwise the
        // previous output is reused.
        if ((changed & 11) != 2 || !composer.getSkipping()) {
            // This draws the same icon as the voice preview and first icon-text holder. The
            // content description is null, so there is no accessibility label.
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
    private static void secondImage(Composer composer, int changed) {
        // This uses the same skip rule as firstImage.
        if ((changed & 11) != 2 || !composer.getSkipping()) {
            // The only difference from firstImage is the iconSecond drawable. To add another
            // variant, copy this body and change the resource.
            ImageKt.Image(
                    PainterResources_androidKt.painterResource(R.drawable.iconSecond, (Composer) composer, 0),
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
    private static void thirdImage(Composer composer, int changed) {
        // This uses the same skip rule as firstImage.
        if ((changed & 11) != 2 || !composer.getSkipping()) {
            // This draws iconThird and otherwise matches the other two methods. Its null content
            // description leaves the image unlabelled for screen readers.
            ImageKt.Image(
                    PainterResources_androidKt.painterResource(R.drawable.iconThird, (Composer) composer, 0),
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
