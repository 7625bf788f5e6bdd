/*
 * Re-exposes the swatches of Color.kt through one object, under three spellings (colorSwatchN,
 * ColorSwatchN, getColorSwatchN) and a set of role names such as accent and cardBackground. Every
 * member is a getter over a colour stored once in Color.kt, so editing a swatch there changes
 * every name that reads it. Some spellings read other members rather than Color.kt directly:
 * ColorSwatch7 reads colorSwatch7, which reads the top-level value. Several names would compile to
 * the same JVM getter, and JvmName annotations keep them apart.
 */
package evnotec.suno.udio.ai.ui.theme

/** The app colours under the names the screens call them by; each is a swatch of Color.kt. */
object AppColors {
    /**
     * The package-qualified name is needed because the object's own ColorSwatch7 member would
     * otherwise be picked. That member reads colorSwatch7, so the two getters would call each
     * other until the stack overflows. The same holds for 17, 27, 31, 42, 49 and 56.
     */
    val colorSwatch7 get() = evnotec.suno.udio.ai.ui.theme.ColorSwatch7
    val colorSwatch9 get() = ColorSwatch9
    val colorSwatch11 get() = ColorSwatch11
    val colorSwatch12 get() = ColorSwatch12
    val colorSwatch13 get() = ColorSwatch13
    val colorSwatch15 get() = ColorSwatch15
    val colorSwatch16 get() = ColorSwatch16
    val colorSwatch17 get() = evnotec.suno.udio.ai.ui.theme.ColorSwatch17
    val colorSwatch18 get() = ColorSwatch18
    val colorSwatch19 get() = ColorSwatch19
    val colorSwatch25 get() = ColorSwatch25
    val colorSwatch27 get() = evnotec.suno.udio.ai.ui.theme.ColorSwatch27
    val colorSwatch29 get() = ColorSwatch29
    val colorSwatch31 get() = evnotec.suno.udio.ai.ui.theme.ColorSwatch31
    val colorSwatch35 get() = ColorSwatch35
    val colorSwatch36 get() = ColorSwatch36
    val colorSwatch37 get() = ColorSwatch37
    val colorSwatch38 get() = ColorSwatch38
    val colorSwatch40 get() = ColorSwatch40
    val colorSwatch41 get() = ColorSwatch41
    val colorSwatch42 get() = evnotec.suno.udio.ai.ui.theme.ColorSwatch42
    val colorSwatch43 get() = ColorSwatch43
    val colorSwatch44 get() = ColorSwatch44
    val colorSwatch45 get() = ColorSwatch45
    val colorSwatch47 get() = ColorSwatch47
    val colorSwatch49 get() = evnotec.suno.udio.ai.ui.theme.ColorSwatch49
    val colorSwatch52 get() = ColorSwatch52
    val colorSwatch56 get() = evnotec.suno.udio.ai.ui.theme.ColorSwatch56
    val colorSwatch57 get() = ColorSwatch57
    val colorSwatch58 get() = ColorSwatch58
    val colorSwatch59 get() = ColorSwatch59
    val colorSwatch60 get() = ColorSwatch60
    val colorSwatch61 get() = ColorSwatch61
    val colorSwatch62 get() = ColorSwatch62
    val colorSwatch63 get() = ColorSwatch63
    val colorSwatch67 get() = ColorSwatch67
    val colorSwatch68 get() = ColorSwatch68
    /**
     * Both colorSwatch7 and ColorSwatch7 would compile to a getter named getColorSwatch7, which is
     * a platform clash. The JvmName gives this one its own JVM name, and each upper-case member
     * below is renamed the same way.
     */
    @get:JvmName("ColorSwatch7")
    val ColorSwatch7 get() = colorSwatch7
    @get:JvmName("ColorSwatch17")
    val ColorSwatch17 get() = colorSwatch17
    @get:JvmName("ColorSwatch27")
    val ColorSwatch27 get() = colorSwatch27
    @get:JvmName("ColorSwatch31")
    val ColorSwatch31 get() = colorSwatch31
    @get:JvmName("ColorSwatch42")
    val ColorSwatch42 get() = colorSwatch42
    @get:JvmName("ColorSwatch49")
    val ColorSwatch49 get() = colorSwatch49
    @get:JvmName("ColorSwatch56")
    val ColorSwatch56 get() = colorSwatch56
    /**
     * This function would also compile to getColorSwatch7 and clash with the property getters, so
     * it gets a JVM name ending in Of, while Kotlin callers still write getColorSwatch7(). The
     * rename is required only where a matching colorSwatchN property exists, as for 7, 11 and 13.
     */
    @JvmName("colorSwatch7Of")
    fun getColorSwatch7() = colorSwatch7
    @JvmName("colorSwatch11Of")
    fun getColorSwatch11() = ColorSwatch11
    @JvmName("colorSwatch13Of")
    fun getColorSwatch13() = ColorSwatch13
    @JvmName("colorSwatch17Of")
    fun getColorSwatch17() = colorSwatch17
    @JvmName("colorSwatch21Of")
    fun getColorSwatch21() = ColorSwatch21
    @JvmName("colorSwatch22Of")
    fun getColorSwatch22() = ColorSwatch22
    @JvmName("colorSwatch23Of")
    fun getColorSwatch23() = ColorSwatch23
    @JvmName("colorSwatch25Of")
    fun getColorSwatch25() = ColorSwatch25
    @JvmName("colorSwatch27Of")
    fun getColorSwatch27() = colorSwatch27
    @JvmName("colorSwatch28Of")
    fun getColorSwatch28() = ColorSwatch28
    @JvmName("colorSwatch29Of")
    fun getColorSwatch29() = ColorSwatch29
    @JvmName("colorSwatch30Of")
    fun getColorSwatch30() = ColorSwatch30
    @JvmName("colorSwatch31Of")
    fun getColorSwatch31() = colorSwatch31
    @JvmName("colorSwatch34Of")
    fun getColorSwatch34() = ColorSwatch34
    @JvmName("colorSwatch38Of")
    fun getColorSwatch38() = ColorSwatch38
    @JvmName("colorSwatch40Of")
    fun getColorSwatch40() = ColorSwatch40
    @JvmName("colorSwatch41Of")
    fun getColorSwatch41() = ColorSwatch41
    @JvmName("colorSwatch42Of")
    fun getColorSwatch42() = colorSwatch42
    @JvmName("colorSwatch44Of")
    fun getColorSwatch44() = ColorSwatch44
    @JvmName("colorSwatch45Of")
    fun getColorSwatch45() = ColorSwatch45
    @JvmName("colorSwatch46Of")
    fun getColorSwatch46() = ColorSwatch46
    @JvmName("colorSwatch47Of")
    fun getColorSwatch47() = ColorSwatch47
    @JvmName("colorSwatch48Of")
    fun getColorSwatch48() = ColorSwatch48
    @JvmName("colorSwatch58Of")
    fun getColorSwatch58() = ColorSwatch58
    @JvmName("colorSwatch61Of")
    fun getColorSwatch61() = ColorSwatch61
    @JvmName("colorSwatch63Of")
    fun getColorSwatch63() = ColorSwatch63
    val swatch27 get() = colorSwatch27
    val swatch38 get() = ColorSwatch38
    val swatch40 get() = ColorSwatch40
    val swatch49 get() = colorSwatch49

    /**
     * Several roles read one swatch. accent, buttonBackground, chipBackground and
     * getPayButtonColor all follow swatch 27, and labelBackground, cardBackground,
     * getShareBackground and getPanelBackground all follow swatch 11.
     */
    val dialogBackground get() = ColorSwatch38
    val subtitleText get() = colorSwatch42
    val buttonBackground get() = colorSwatch27
    val labelBackground get() = ColorSwatch11
    val actionBarGradientStart get() = ColorSwatch59
    val actionBarGradientEnd get() = ColorSwatch60
    val accent get() = colorSwatch27
    val onAccent get() = ColorSwatch29
    val cardBackground get() = ColorSwatch11
    val chipBackground get() = colorSwatch27
    val captionText get() = ColorSwatch29
    val secondaryText get() = ColorSwatch44
    val cursorColor get() = ColorSwatch40
    /**
     * This reads swatch 7, while the dialogBackground property reads swatch 38, so the two names
     * give different colours.
     */
    fun getDialogBackgroundColor() = colorSwatch7
    /**
     * No JvmName is needed because AppColors has no colorSwatch33 property whose getter this could
     * clash with.
     */
    fun getColorSwatch33() = ColorSwatch33
    fun getBackgroundColor() = colorSwatch31
    fun getPayButtonColor() = colorSwatch27
    fun getShareBackground() = ColorSwatch11
    fun getCertificateBannerBackground() = ColorSwatch18
    fun getSecondaryTextColor() = ColorSwatch13
    fun getPanelBackground() = ColorSwatch11
    fun getSeparateGradientEnd() = ColorSwatch39
    fun getCardColor() = ColorSwatch29
    fun getCardBottomColor() = ColorSwatch35
}
