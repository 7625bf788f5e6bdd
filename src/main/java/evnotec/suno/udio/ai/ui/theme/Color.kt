/*
 * Builds each Compose colour once from the packed values of AppColorValues as a top-level val. It
 * then offers further spellings of the same values for the screens and for AppColors. Every alias
 * is a getter over a ColorSwatchN val, so all names for one number yield the same colour. JvmName
 * annotations separate getters and functions whose compiled names would otherwise coincide.
 */
package evnotec.suno.udio.ai.ui.theme

import androidx.compose.ui.graphics.Color

// Swatch N is the N-th colour of AppColorValues (packed Compose colours, in field order).
private fun swatch(packed: Long) = Color(packed.toULong())

/**
 * toULong makes swatch call the Color constructor that takes the packed bits as they are. Passing
 * the Long unchanged would select Color(Long), which reads only the low 32 bits as ARGB. Each
 * AppColorValues field must therefore already be in packed form.
 */
val ColorSwatch7 = swatch(AppColorValues.colorFF1A1D25)
val ColorSwatch9 = swatch(AppColorValues.colorFF29251F)
val ColorSwatch11 = swatch(AppColorValues.colorFF2D3037)
val ColorSwatch12 = swatch(AppColorValues.colorFF1A1A1A)
val ColorSwatch13 = swatch(AppColorValues.colorFFD0D0D0)
val ColorSwatch15 = swatch(AppColorValues.colorFF150F0C)
val ColorSwatch16 = swatch(AppColorValues.colorFFD00000)
val ColorSwatch17 = swatch(AppColorValues.colorFF4D4D4D)
val ColorSwatch18 = swatch(AppColorValues.color4DF6D495)
val ColorSwatch19 = swatch(AppColorValues.colorFF444444)
val ColorSwatch21 = swatch(AppColorValues.colorFFFFF0EE)
val ColorSwatch22 = swatch(AppColorValues.colorFFF6AF95)
val ColorSwatch23 = swatch(AppColorValues.colorFFD4AA61)
val ColorSwatch25 = swatch(AppColorValues.colorFFB3B3B3)
val ColorSwatch27 = swatch(AppColorValues.colorFFF6D495)
val ColorSwatch28 = swatch(AppColorValues.colorFF121212)
val ColorSwatch29 = swatch(AppColorValues.colorFF1C202B)
val ColorSwatch30 = swatch(AppColorValues.color33FFFFFF)
val ColorSwatch31 = swatch(AppColorValues.colorFF0F0F0F)
val ColorSwatch33 = swatch(AppColorValues.colorFF1D1C1C)
val ColorSwatch34 = swatch(AppColorValues.colorFF1D1D1D)
val ColorSwatch35 = swatch(AppColorValues.colorFF2A323C)
val ColorSwatch36 = swatch(AppColorValues.colorFFF2709C)
val ColorSwatch37 = swatch(AppColorValues.colorFF2C2C2C)
val ColorSwatch38 = swatch(AppColorValues.colorFF2C2A2B)
val ColorSwatch39 = swatch(AppColorValues.colorFFFF9472)
val ColorSwatch40 = swatch(AppColorValues.colorFFF9F9F9)
val ColorSwatch41 = swatch(AppColorValues.colorFF71717A)
val ColorSwatch42 = swatch(AppColorValues.colorFF848484)
val ColorSwatch43 = swatch(AppColorValues.color99000000)
val ColorSwatch44 = swatch(AppColorValues.colorFF7D7C7D)
val ColorSwatch45 = swatch(AppColorValues.colorFF808080)
val ColorSwatch46 = swatch(AppColorValues.colorFFAE9360)
val ColorSwatch47 = swatch(AppColorValues.colorFF615337)
val ColorSwatch48 = swatch(AppColorValues.colorFFDB0A5A)
val ColorSwatch49 = swatch(AppColorValues.colorFF3C3730)
val ColorSwatch51 = swatch(AppColorValues.colorFF8C6315)
val ColorSwatch52 = swatch(AppColorValues.colorFF211F1E)
val ColorSwatch54 = swatch(AppColorValues.colorFFFFDEA1)
val ColorSwatch56 = swatch(AppColorValues.colorFF212530)
val ColorSwatch57 = swatch(AppColorValues.colorFF222029)
val ColorSwatch58 = swatch(AppColorValues.colorFFE6E6E6)
val ColorSwatch59 = swatch(AppColorValues.colorFF3D3528)
val ColorSwatch60 = swatch(AppColorValues.colorFF332D22)
val ColorSwatch61 = swatch(AppColorValues.colorFF333333)
val ColorSwatch62 = swatch(AppColorValues.colorFF272626)
val ColorSwatch63 = swatch(AppColorValues.colorFF282828)
val ColorSwatch67 = swatch(AppColorValues.colorFF5C5C5C)
val ColorSwatch68 = swatch(AppColorValues.colorFFFDC55C)

// the other spellings the screens import
@get:JvmName("colorSwatch27")
val colorSwatch27 get() = ColorSwatch27
/**
 * Without these JvmNames, colorSwatch27 and ColorSwatch27 would both compile to getColorSwatch27
 * and clash, and the same holds for 40.
 */
@get:JvmName("colorSwatch40")
val colorSwatch40 get() = ColorSwatch40
/**
 * These share names with members of AppColors. Inside that object its own members win, and
 * elsewhere an unqualified swatchN means this getter.
 */
val swatch11 get() = ColorSwatch11
val swatch13 get() = ColorSwatch13
val swatch27 get() = ColorSwatch27
val swatch29 get() = ColorSwatch29
val swatch39 get() = ColorSwatch39
val swatch40 get() = ColorSwatch40
val swatch42 get() = ColorSwatch42
val swatch44 get() = ColorSwatch44
val swatch49 get() = ColorSwatch49
val swatch51 get() = ColorSwatch51
val swatch54 get() = ColorSwatch54
val swatch68 get() = ColorSwatch68
/**
 * Each function is renamed to the Of form because the ColorSwatchN getter already compiles to
 * getColorSwatchN. Kotlin callers still write getColorSwatch7().
 */
@JvmName("colorSwatch7Of")
fun getColorSwatch7() = ColorSwatch7
@JvmName("colorSwatch11Of")
fun getColorSwatch11() = ColorSwatch11
@JvmName("colorSwatch25Of")
fun getColorSwatch25() = ColorSwatch25
@JvmName("colorSwatch27Of")
fun getColorSwatch27() = ColorSwatch27
@JvmName("colorSwatch38Of")
fun getColorSwatch38() = ColorSwatch38
@JvmName("colorSwatch40Of")
fun getColorSwatch40() = ColorSwatch40
@JvmName("colorSwatch42Of")
fun getColorSwatch42() = ColorSwatch42
@JvmName("colorSwatch48Of")
fun getColorSwatch48() = ColorSwatch48

/**
 * These role names overlap AppColors: PrimaryButtonColor is swatch 27 like AppColors.accent, and
 * HintTextColor is swatch 42 like AppColors.subtitleText.
 */
val HintTextColor get() = ColorSwatch42
val PrimaryButtonColor get() = ColorSwatch27
val actionButtonColor get() = ColorSwatch17
val BenefitCardBackground get() = ColorSwatch9
