/*
 * Defines the app's Compose colours as static long constants, each set once when the class loads
 * by passing a 32-bit ARGB number to ColorKt.Color. Java code can read a colour either as a public
 * field or through a static getter that returns the field of the same name. Some constants share
 * one RGB at different alphas: the F6D495 family at 1A, 4D and FF, and 3C3730 at B3 and FF. Opaque
 * entries all start from 0xFF000000, which is 4278190080, and add the RGB part to it.
 */
package evnotec.suno.udio.ai.ui.theme;

import androidx.compose.ui.graphics.ColorKt;

/**
 * Compose colour constants. Each field holds the packed long of a Compose Color, not the raw ARGB
 * int, so use it only as a Color value. Every name spells the ARGB value in hex, alpha byte first.
 * Keep the name and the literal in step when editing either.
 */
public final class AppColorValues {
    /**
     * The decimal literal is the hex in the name: 4291869951 = 0xFFD0BCFF. It needs the L suffix
     * because an alpha byte of 0x80 or more puts the value above Integer.MAX_VALUE (2147483647).
     */
    public static final long colorFFD0BCFF = ColorKt.Color(4291869951L);
    /**
     * Worked check: 0xCCC2DC is 204 × 65536 + 194 × 256 + 220, which is 13419228. Adding
     * 4278190080 for the FF alpha gives 4291609308.
     */
    public static final long colorFFCCC2DC = ColorKt.Color(4291609308L);
    public static final long colorFFEFB8C8 = ColorKt.Color(4293900488L);
    public static final long colorFF6650A4 = ColorKt.Color(4284895396L);
    public static final long colorFF625B71 = ColorKt.Color(4284636017L);
    public static final long colorFF7D5260 = ColorKt.Color(4286403168L);
    /**
     * 0xFF1A1D25 is 4278190080 + 26 × 65536 + 29 × 256 + 37, which is 4279901477. It differs from
     * colorFF1A1A1A only in the green and blue bytes, so the two are separate colours and cannot
     * be merged.
     */
    public static final long colorFF1A1D25 = ColorKt.Color(4279901477L);
    /**
     * Alpha 0x1A is 26/255, about 10%. 452383893 = 0x1AF6D495 fits in an int, so it has no L
     * suffix. The int and long overloads give the same colour for the same 32 bits.
     */
    public static final long color1AF6D495 = ColorKt.Color(452383893);
    public static final long colorFF29251F = ColorKt.Color(4280886559L);
    /**
     * For a grey whose three colour bytes are equal, the RGB part is the byte × 65793. Here 31 ×
     * 65793 = 2039583, and adding 4278190080 gives 4280229663.
     */
    public static final long colorFF1F1F1F = ColorKt.Color(4280229663L);
    public static final long colorFF2D3037 = ColorKt.Color(4281151543L);
    public static final long colorFF1A1A1A = ColorKt.Color(4279900698L);
    public static final long colorFFD0D0D0 = ColorKt.Color(4291875024L);
    public static final long colorFFDCDCDC = ColorKt.Color(4292664540L);
    public static final long colorFF150F0C = ColorKt.Color(4279570188L);
    /**
     * Only the red byte is set: 208 × 65536 = 13631488, plus 4278190080 gives 4291821568.
     */
    public static final long colorFFD00000 = ColorKt.Color(4291821568L);
    public static final long colorFF4D4D4D = ColorKt.Color(4283256141L);
    /**
     * Same RGB as colorFFF6D495 at alpha 0x4D, which is 77/255, about 30%.
     */
    public static final long color4DF6D495 = ColorKt.Color(1308021909);
    public static final long colorFF444444 = ColorKt.Color(4282664004L);
    /**
     * colorFFFFF2F0 and the next constant differ by 2 in green and 2 in blue. Their literals
     * therefore differ by 2 × 256 + 2 = 514 (4294963952 − 4294963438).
     */
    public static final long colorFFFFF2F0 = ColorKt.Color(4294963952L);
    public static final long colorFFFFF0EE = ColorKt.Color(4294963438L);
    public static final long colorFFF6AF95 = ColorKt.Color(4294356885L);
    public static final long colorFFD4AA61 = ColorKt.Color(4292127329L);
    public static final long colorFF6A696F = ColorKt.Color(4285163887L);
    public static final long colorFFB3B3B3 = ColorKt.Color(4289967027L);
    /**
     * Same RGB as colorFF3C3730 at alpha 0xB3, which is 179/255, about 70%.
     */
    public static final long colorB33C3730 = ColorKt.Color(3007067952L);
    /**
     * Opaque base of the F6D495 family. The 1A, 4D and FF alpha variants are separate constants,
     * so changing this RGB means editing all three.
     */
    public static final long colorFFF6D495 = ColorKt.Color(4294366357L);
    /**
     * 18 × 65793 = 1184274, plus 4278190080 gives 4279374354 for 0xFF121212.
     */
    public static final long colorFF121212 = ColorKt.Color(4279374354L);
    public static final long colorFF1C202B = ColorKt.Color(4280033323L);
    /**
     * White at alpha 0x33, exactly 20% (51/255). 872415231 = 0x33FFFFFF fits in an int.
     */
    public static final long color33FFFFFF = ColorKt.Color(872415231);
    /**
     * 15 × 65793 = 986895, plus 4278190080 gives 4279176975 for 0xFF0F0F0F.
     */
    public static final long colorFF0F0F0F = ColorKt.Color(4279176975L);
    public static final long colorFF1D232A = ColorKt.Color(4280099626L);
    /**
     * colorFF1D1C1C sits one step below colorFF1D1D1D in both green and blue. The literals differ
     * by 256 + 1 = 257 (4280098077 − 4280097820).
     */
    public static final long colorFF1D1C1C = ColorKt.Color(4280097820L);
    public static final long colorFF1D1D1D = ColorKt.Color(4280098077L);
    public static final long colorFF2A323C = ColorKt.Color(4280955452L);
    public static final long colorFFF2709C = ColorKt.Color(4294078620L);
    public static final long colorFF2C2C2C = ColorKt.Color(4281084972L);
    public static final long colorFF2C2A2B = ColorKt.Color(4281084459L);
    public static final long colorFFFF9472 = ColorKt.Color(4294939762L);
    /**
     * 249 × 65793 = 16382457, plus 4278190080 gives 4294572537 for 0xFFF9F9F9.
     */
    public static final long colorFFF9F9F9 = ColorKt.Color(4294572537L);
    public static final long colorFF71717A = ColorKt.Color(4285624698L);
    public static final long colorFF848484 = ColorKt.Color(4286874756L);
    /**
     * Black at alpha 0x99, exactly 60% (153/255). It is above the int range, hence the long
     * literal.
     */
    public static final long color99000000 = ColorKt.Color(2566914048L);
    public static final long colorFF7D7C7D = ColorKt.Color(4286413949L);
    /**
     * 128 × 65793 = 8421504, plus 4278190080 gives 4286611584 for mid grey 0xFF808080.
     */
    public static final long colorFF808080 = ColorKt.Color(4286611584L);
    public static final long colorFFAE9360 = ColorKt.Color(4289631072L);
    public static final long colorFF615337 = ColorKt.Color(4284568375L);
    public static final long colorFFDB0A5A = ColorKt.Color(4292545114L);
    /**
     * Opaque twin of colorB33C3730. Change both together to keep one hue.
     */
    public static final long colorFF3C3730 = ColorKt.Color(4282136368L);
    public static final long colorFF232223 = ColorKt.Color(4280492579L);
    public static final long colorFF8C6315 = ColorKt.Color(4287390485L);
    public static final long colorFF211F1E = ColorKt.Color(4280360734L);
    public static final long colorFF2F2D21 = ColorKt.Color(4281281825L);
    public static final long colorFFFFDEA1 = ColorKt.Color(4294958753L);
    /**
     * Alpha 0xE6 is 230/255, about 90%.
     */
    public static final long colorE62A2A2A = ColorKt.Color(3861522986L);
    public static final long colorFF212530 = ColorKt.Color(4280362288L);
    public static final long colorFF222029 = ColorKt.Color(4280426537L);
    public static final long colorFFE6E6E6 = ColorKt.Color(4293322470L);
    public static final long colorFF3D3528 = ColorKt.Color(4282201384L);
    public static final long colorFF332D22 = ColorKt.Color(4281543970L);
    /**
     * This opaque grey is unrelated to color33FFFFFF despite the similar name. 51 × 65793 =
     * 3355443, plus 4278190080 gives 4281545523.
     */
    public static final long colorFF333333 = ColorKt.Color(4281545523L);
    /**
     * colorFF272626, colorFF282828 and colorFF262626 are three distinct near-black greys a step or
     * two apart. Check the full hex name before reusing one in place of another.
     */
    public static final long colorFF272626 = ColorKt.Color(4280755750L);
    public static final long colorFF282828 = ColorKt.Color(4280821800L);
    public static final long colorFF262626 = ColorKt.Color(4280690214L);
    public static final long colorFFFFF5E1 = ColorKt.Color(4294964705L);
    public static final long colorFF555555 = ColorKt.Color(4283782485L);
    public static final long colorFF5C5C5C = ColorKt.Color(4284243036L);
    /**
     * This is the last field. Each getter below reads a field that has already been set when the
     * class loaded, so a call never sees an unset value.
     */
    public static final long colorFFFDC55C = ColorKt.Color(4294821212L);

    /**
     * Each getter returns the field of the same name. The fields are public too, so both routes
     * read one value and only the field needs editing.
     */
    public static final long getColor33FFFFFF() {
        return color33FFFFFF;
    }

    /**
     * Reads the opaque twin of colorB33C3730. Their literals differ only in the top byte:
     * 4282136368 − 3007067952 = 1275068416, which is (0xFF − 0xB3) × 16777216.
     */
    public static final long getColorFF3C3730() {
        return colorFF3C3730;
    }

    public static final long getColorFF3D3528() {
        return colorFF3D3528;
    }

    public static final long getColorFF444444() {
        return colorFF444444;
    }

    public static final long getColorFF4D4D4D() {
        return colorFF4D4D4D;
    }

    /**
     * Reads the 30% member of the F6D495 family. 1308021909 − 77 × 16777216 leaves 16176277, the
     * same RGB part as the opaque base.
     */
    public static final long getColor4DF6D495() {
        return color4DF6D495;
    }

    public static final long getColorFF555555() {
        return colorFF555555;
    }

    public static final long getColorFF5C5C5C() {
        return colorFF5C5C5C;
    }

    public static final long getColorFF615337() {
        return colorFF615337;
    }

    public static final long getColorFF6A696F() {
        return colorFF6A696F;
    }

    public static final long getColorFF71717A() {
        return colorFF71717A;
    }

    public static final long getColorFF7D7C7D() {
        return colorFF7D7C7D;
    }

    public static final long getColorFF808080() {
        return colorFF808080;
    }

    public static final long getColorFF848484() {
        return colorFF848484;
    }

    public static final long getColorFF8C6315() {
        return colorFF8C6315;
    }

    /**
     * Reads the 60% black. With the RGB bytes all zero, its literal is just 153 × 16777216 =
     * 2566914048.
     */
    public static final long getColor99000000() {
        return color99000000;
    }

    public static final long getColorFFAE9360() {
        return colorFFAE9360;
    }

    public static final long getColorB33C3730() {
        return colorB33C3730;
    }

    public static final long getColorFFB3B3B3() {
        return colorFFB3B3B3;
    }

    public static final long getColorFFD00000() {
        return colorFFD00000;
    }

    public static final long getColorFFD0D0D0() {
        return colorFFD0D0D0;
    }

    public static final long getColorFFD4AA61() {
        return colorFFD4AA61;
    }

    public static final long getColorFFDB0A5A() {
        return colorFFDB0A5A;
    }

    public static final long getColorFFDCDCDC() {
        return colorFFDCDCDC;
    }

    /**
     * Reads the 90% dark grey. 230 × 16777216 + 42 × 65793 gives 3861522986, the literal of
     * colorE62A2A2A.
     */
    public static final long getColorE62A2A2A() {
        return colorE62A2A2A;
    }

    public static final long getColorFFE6E6E6() {
        return colorFFE6E6E6;
    }

    public static final long getColorFF0F0F0F() {
        return colorFF0F0F0F;
    }

    public static final long getColorFFF2709C() {
        return colorFFF2709C;
    }

    public static final long getColorFF121212() {
        return colorFF121212;
    }

    public static final long getColorFFF6AF95() {
        return colorFFF6AF95;
    }

    public static final long getColorFF150F0C() {
        return colorFF150F0C;
    }

    /**
     * Reads the opaque base of the F6D495 family. 4294366357 − 4278190080 = 16176277, which is 246
     * × 65536 + 212 × 256 + 149.
     */
    public static final long getColorFFF6D495() {
        return colorFFF6D495;
    }

    public static final long getColorFF1A1A1A() {
        return colorFF1A1A1A;
    }

    public static final long getColorFFF9F9F9() {
        return colorFFF9F9F9;
    }

    public static final long getColorFF1A1D25() {
        return colorFF1A1D25;
    }

    public static final long getColorFFFDC55C() {
        return colorFFFDC55C;
    }

    /**
     * Reads the 10% member of the F6D495 family. 452383893 − 26 × 16777216 = 16176277, the same
     * RGB part that the opaque base carries.
     */
    public static final long getColor1AF6D495() {
        return color1AF6D495;
    }

    public static final long getColorFFFF9472() {
        return colorFFFF9472;
    }

    public static final long getColorFF1C202B() {
        return colorFF1C202B;
    }

    public static final long getColorFFFFDEA1() {
        return colorFFFFDEA1;
    }

    public static final long getColorFF1D1C1C() {
        return colorFF1D1C1C;
    }

    public static final long getColorFFFFF0EE() {
        return colorFFFFF0EE;
    }

    public static final long getColorFF1D1D1D() {
        return colorFF1D1D1D;
    }

    public static final long getColorFFFFF2F0() {
        return colorFFFFF2F0;
    }

    public static final long getColorFF1D232A() {
        return colorFF1D232A;
    }

    public static final long getColorFFFFF5E1() {
        return colorFFFFF5E1;
    }

    public static final long getColorFF1F1F1F() {
        return colorFF1F1F1F;
    }

    public static final long getColorFF7D5260() {
        return colorFF7D5260;
    }

    public static final long getColorFF211F1E() {
        return colorFF211F1E;
    }

    public static final long getColorFFEFB8C8() {
        return colorFFEFB8C8;
    }

    public static final long getColorFF212530() {
        return colorFF212530;
    }

    public static final long getColorFF6650A4() {
        return colorFF6650A4;
    }

    public static final long getColorFF222029() {
        return colorFF222029;
    }

    public static final long getColorFFD0BCFF() {
        return colorFFD0BCFF;
    }

    public static final long getColorFF232223() {
        return colorFF232223;
    }

    public static final long getColorFF625B71() {
        return colorFF625B71;
    }

    public static final long getColorFF262626() {
        return colorFF262626;
    }

    public static final long getColorFFCCC2DC() {
        return colorFFCCC2DC;
    }

    public static final long getColorFF272626() {
        return colorFF272626;
    }

    public static final long getColorFF282828() {
        return colorFF282828;
    }

    public static final long getColorFF29251F() {
        return colorFF29251F;
    }

    public static final long getColorFF2A323C() {
        return colorFF2A323C;
    }

    public static final long getColorFF2C2A2B() {
        return colorFF2C2A2B;
    }

    public static final long getColorFF2C2C2C() {
        return colorFF2C2C2C;
    }

    public static final long getColorFF2D3037() {
        return colorFF2D3037;
    }

    public static final long getColorFF2F2D21() {
        return colorFF2F2D21;
    }

    public static final long getColorFF332D22() {
        return colorFF332D22;
    }

    /**
     * Like every getter here, this is static, so Java callers need no instance. It hands back the
     * packed long, which should only be passed on where a Compose Color value is expected.
     */
    public static final long getColorFF333333() {
        return colorFF333333;
    }
}
