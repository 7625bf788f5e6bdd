/*
 * Gathers the four String route keys that pick a screen: audio-source selection, upload, custom
 * voice and voice recording. They are compile-time constants, so code that inlines them picks up a
 * changed value only when it is recompiled.
 */
package evnotec.suno.udio.ai.ui.navhost;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.NotNull;

/**
 * Nav route string constants.
 */
@StabilityInferred(parameters = 1)
public final class NavRoutes {

    public static final int stabilityFlag = 0;

    @NotNull
    public static final NavRoutes instance = new NavRoutes();

    private NavRoutes() {
    }

    @NotNull
    public static final String selectAudioSourceRoute = "select_audio_source";

    @NotNull
    public static final String uploadAudioScreenRoute = "upload_audio_screen";

    @NotNull
    public static final String customVoiceScreenRoute = "custom_voice_screen";

    @NotNull
    public static final String recordVoiceScreenRoute = "record_voice_screen";
}
