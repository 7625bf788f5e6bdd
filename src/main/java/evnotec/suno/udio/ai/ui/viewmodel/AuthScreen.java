/*
 * Lists the authentication screens: sign-up, login, password reset, and a verify screen for
 * sign-up and for reset.
 */
package evnotec.suno.udio.ai.ui.viewmodel;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AuthScreen {
    SignUp,
    LoginIn,
    ResetPassword,
    SignUpVerify,
    ResetPasswordVerify;

    /**
     * Built once from values(), so getEntries returns one shared list in declaration order.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<AuthScreen> getEntries() {
        return entries;
    }
}
