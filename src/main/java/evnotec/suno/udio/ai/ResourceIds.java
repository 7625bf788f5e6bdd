/*
 * Holds integer identifiers for the app's resources in nested holder classes, one per kind:
 * colors, drawables, fonts, views, layouts, menus, mipmaps, strings, plurals, styleable attribute
 * arrays and styles. No methods, shared state or call order connect the groups; code elsewhere
 * reads a field such as ResourceIds.StringIds.string_7f12004b and uses its int. Each explicitly
 * initialized int field equals the hexadecimal number written in its name, so string_7f12004b
 * holds 0x7f12004b, which is 2131886155. The fields are static but not final, so they are not
 * compile-time constants: they can't be switch case labels, and an assignment anywhere changes the
 * value for every later reader.
 */
package evnotec.suno.udio.ai;

/** Resource identifiers of the app, grouped by resource type. */
public final class ResourceIds {
    /**
     * Private, so only code inside ResourceIds can create an instance, and nothing here does. The
     * class is used purely as a namespace for the nested holders.
     */
    private ResourceIds() {}

    /**
     * Color identifiers, all in the 0x7f06 range: every value here is 0x7f060000 (2131099648) plus
     * the last four hex digits of the field name. The 24 fields are declared in ascending order of
     * that value.
     */
    public static final class ColorIds {
        /**
         * Worked example: 0x7f060000 is 2131099648, and the entry 0x001b is 27, so the sum is
         * 2131099675, which matches the literal.
         */
        public static int color_7f06001b = 2131099675;
        public static int color_7f060022 = 2131099682;
        public static int color_7f060036 = 2131099702;
        public static int color_7f060037 = 2131099703;
        public static int color_7f060038 = 2131099704;
        public static int color_7f060039 = 2131099705;
        public static int color_7f06003a = 2131099706;
        public static int color_7f06003b = 2131099707;
        public static int color_7f06003c = 2131099708;
        public static int color_7f06003d = 2131099709;
        public static int color_7f06003e = 2131099710;
        public static int color_7f06003f = 2131099711;
        /**
         * After 0x7f06003f (2131099711) the hex digits roll over to 0x7f060040, and the decimal
         * value still rises by exactly 1, to 2131099712.
         */
        public static int color_7f060040 = 2131099712;
        public static int color_7f060041 = 2131099713;
        public static int color_7f060042 = 2131099714;
        public static int color_7f060043 = 2131099715;
        /**
         * The run of consecutive entries 0x36 to 0x43 ends above; from here the entries jump, for
         * example 0xa3 is 163, giving 2131099648 + 163 = 2131099811.
         */
        public static int color_7f0600a3 = 2131099811;
        public static int color_7f060104 = 2131099908;
        public static int color_7f060105 = 2131099909;
        public static int color_7f060106 = 2131099910;
        public static int color_7f060114 = 2131099924;
        public static int color_7f060115 = 2131099925;
        public static int color_7f06011a = 2131099930;
        /**
         * Largest color value: 0x136 is 310, so 2131099648 + 310 = 2131099958.
         */
        public static int color_7f060136 = 2131099958;

        /**
         * Blocks instantiation from outside ResourceIds; the class only groups the static color
         * fields.
         */
        private ColorIds() {}
    }

    /**
     * Drawable identifiers in the 0x7f08 range, base 0x7f080000 = 2131230720. Fields are declared
     * in interleaved order, alternating between two ascending runs, so neighbouring lines are not
     * adjacent values; lookups by field name are unaffected by declaration order.
     */
    public static final class DrawableIds {
        /**
         * Worked example: the entry 0x113 is 275, so 2131230720 + 275 = 2131230995. The next
         * line's entry 0x14f is 335, giving 2131231055, which is 60 (0x3c) higher.
         */
        public static int drawable_7f080113 = 2131230995;
        public static int drawable_7f08014f = 2131231055;
        public static int drawable_7f080114 = 2131230996;
        public static int drawable_7f080150 = 2131231056;
        public static int drawable_7f080115 = 2131230997;
        public static int drawable_7f080151 = 2131231057;
        public static int drawable_7f080116 = 2131230998;
        public static int drawable_7f080152 = 2131231058;
        public static int drawable_7f080117 = 2131230999;
        public static int drawable_7f080153 = 2131231059;
        public static int drawable_7f080118 = 2131231000;
        public static int drawable_7f080154 = 2131231060;
        public static int drawable_7f080119 = 2131231001;
        public static int drawable_7f080155 = 2131231061;
        public static int drawable_7f08011a = 2131231002;
        public static int drawable_7f080156 = 2131231062;
        public static int drawable_7f08011b = 2131231003;
        public static int drawable_7f080157 = 2131231063;
        public static int drawable_7f08011c = 2131231004;
        public static int drawable_7f080158 = 2131231064;
        public static int drawable_7f08011d = 2131231005;
        public static int drawable_7f080159 = 2131231065;
        public static int drawable_7f08011e = 2131231006;
        public static int drawable_7f08015a = 2131231066;
        public static int drawable_7f08011f = 2131231007;
        public static int drawable_7f08015c = 2131231068;
        public static int drawable_7f080120 = 2131231008;
        public static int drawable_7f08015d = 2131231069;
        public static int drawable_7f080121 = 2131231009;
        public static int drawable_7f08015e = 2131231070;
        public static int drawable_7f080122 = 2131231010;
        public static int drawable_7f08015f = 2131231071;
        public static int drawable_7f080123 = 2131231011;
        public static int drawable_7f080160 = 2131231072;
        public static int drawable_7f080124 = 2131231012;
        public static int drawable_7f080161 = 2131231073;
        public static int drawable_7f080125 = 2131231013;
        public static int drawable_7f080162 = 2131231074;
        public static int drawable_7f080126 = 2131231014;
        public static int drawable_7f080163 = 2131231075;
        public static int drawable_7f080127 = 2131231015;
        /**
         * Here the second run jumps from 0x163 to 0x18a (394), so the value is 2131230720 + 394 =
         * 2131231114, and the pairing no longer keeps a fixed distance of 60.
         */
        public static int drawable_7f08018a = 2131231114;
        public static int drawable_7f080128 = 2131231016;
        public static int drawable_7f080199 = 2131231129;
        public static int drawable_7f080129 = 2131231017;
        public static int drawable_7f08019a = 2131231130;
        public static int drawable_7f08012a = 2131231018;
        public static int drawable_7f08019b = 2131231131;
        public static int drawable_7f08012b = 2131231019;
        public static int drawable_7f08019c = 2131231132;
        public static int drawable_7f08012c = 2131231020;
        public static int drawable_7f08019d = 2131231133;
        /**
         * Lower entries such as 0x5d (93, value 2131230813) start appearing between the pairs from
         * here, so the declaration order mixes three ascending runs.
         */
        public static int drawable_7f08005d = 2131230813;
        public static int drawable_7f08012d = 2131231021;
        public static int drawable_7f08019e = 2131231134;
        public static int drawable_7f08005e = 2131230814;
        public static int drawable_7f08012e = 2131231022;
        public static int drawable_7f08019f = 2131231135;
        public static int drawable_7f080093 = 2131230867;
        public static int drawable_7f08012f = 2131231023;
        public static int drawable_7f0801a0 = 2131231136;
        public static int drawable_7f080094 = 2131230868;
        public static int drawable_7f080130 = 2131231024;
        public static int drawable_7f0801a1 = 2131231137;
        public static int drawable_7f080095 = 2131230869;
        public static int drawable_7f080131 = 2131231025;
        public static int drawable_7f0801a2 = 2131231138;
        /**
         * Entry 0xf5 is 245, so 2131230720 + 245 = 2131230965; from here the interleaving pairs
         * entries from 0xf5 upward with entries from 0x132 upward.
         */
        public static int drawable_7f0800f5 = 2131230965;
        public static int drawable_7f080132 = 2131231026;
        public static int drawable_7f0800f6 = 2131230966;
        public static int drawable_7f080133 = 2131231027;
        public static int drawable_7f0800f9 = 2131230969;
        public static int drawable_7f080135 = 2131231029;
        public static int drawable_7f0800fa = 2131230970;
        public static int drawable_7f080136 = 2131231030;
        public static int drawable_7f0800fb = 2131230971;
        public static int drawable_7f080137 = 2131231031;
        public static int drawable_7f0800fc = 2131230972;
        public static int drawable_7f080138 = 2131231032;
        public static int drawable_7f0800fd = 2131230973;
        public static int drawable_7f080139 = 2131231033;
        public static int drawable_7f0800fe = 2131230974;
        public static int drawable_7f08013e = 2131231038;
        public static int drawable_7f0800ff = 2131230975;
        public static int drawable_7f08013f = 2131231039;
        public static int drawable_7f080100 = 2131230976;
        public static int drawable_7f080143 = 2131231043;
        public static int drawable_7f080101 = 2131230977;
        public static int drawable_7f080144 = 2131231044;
        public static int drawable_7f080108 = 2131230984;
        public static int drawable_7f080145 = 2131231045;
        public static int drawable_7f080109 = 2131230985;
        public static int drawable_7f080146 = 2131231046;
        public static int drawable_7f08010a = 2131230986;
        public static int drawable_7f080147 = 2131231047;
        public static int drawable_7f08010c = 2131230988;
        public static int drawable_7f080148 = 2131231048;
        public static int drawable_7f08010d = 2131230989;
        public static int drawable_7f080149 = 2131231049;
        public static int drawable_7f08010e = 2131230990;
        public static int drawable_7f08014a = 2131231050;
        public static int drawable_7f08010f = 2131230991;
        public static int drawable_7f08014b = 2131231051;
        public static int drawable_7f080110 = 2131230992;
        public static int drawable_7f08014c = 2131231052;
        public static int drawable_7f080111 = 2131230993;
        public static int drawable_7f08014d = 2131231053;
        public static int drawable_7f080112 = 2131230994;
        /**
         * Last declared drawable: 0x14e is 334, giving 2131231054, one below drawable_7f08014f
         * declared near the top of the class.
         */
        public static int drawable_7f08014e = 2131231054;

        /**
         * Keeps DrawableIds from being instantiated outside ResourceIds; only its static fields
         * are meant to be read.
         */
        private DrawableIds() {}
    }

    /**
     * Font identifiers in the 0x7f09 range; the single field has entry 0, so its value is exactly
     * the range base.
     */
    public static final class FontIds {
        /**
         * 0x7f090000 is 2130706432 + 9 × 65536 = 2131296256.
         */
        public static int font_7f090000 = 2131296256;

        /**
         * Private so no FontIds object is created outside ResourceIds.
         */
        private FontIds() {}
    }

    /**
     * View identifiers in the 0x7f0a range, base 2131361792. The declaration order starts in the
     * middle, at 0x227, ascends to 0x2c0, and then restarts at 0x65, so the lowest value is not
     * the first field.
     */
    public static final class ViewIds {
        /**
         * Entry 0x227 is 551, so 2131361792 + 551 = 2131362343.
         */
        public static int view_7f0a0227 = 2131362343;
        public static int view_7f0a0257 = 2131362391;
        public static int view_7f0a025a = 2131362394;
        public static int view_7f0a025b = 2131362395;
        public static int view_7f0a025c = 2131362396;
        public static int view_7f0a025d = 2131362397;
        public static int view_7f0a028a = 2131362442;
        public static int view_7f0a028e = 2131362446;
        public static int view_7f0a0296 = 2131362454;
        public static int view_7f0a02a1 = 2131362465;
        public static int view_7f0a02a2 = 2131362466;
        public static int view_7f0a02a4 = 2131362468;
        public static int view_7f0a02c0 = 2131362496;
        /**
         * Restart of the ascending order: 0x65 is 101, so 2131361792 + 101 = 2131361893, lower
         * than every value declared above it in this class.
         */
        public static int view_7f0a0065 = 2131361893;
        public static int view_7f0a0093 = 2131361939;
        public static int view_7f0a00a8 = 2131361960;
        public static int view_7f0a00ac = 2131361964;
        public static int view_7f0a00b6 = 2131361974;
        public static int view_7f0a00b7 = 2131361975;
        public static int view_7f0a00ba = 2131361978;
        public static int view_7f0a00c7 = 2131361991;
        public static int view_7f0a00d6 = 2131362006;
        public static int view_7f0a00d8 = 2131362008;
        public static int view_7f0a017c = 2131362172;
        public static int view_7f0a017f = 2131362175;
        public static int view_7f0a0182 = 2131362178;
        public static int view_7f0a0183 = 2131362179;
        public static int view_7f0a0184 = 2131362180;
        public static int view_7f0a0186 = 2131362182;
        public static int view_7f0a01ab = 2131362219;
        public static int view_7f0a01ac = 2131362220;
        public static int view_7f0a01c6 = 2131362246;
        public static int view_7f0a01c9 = 2131362249;
        public static int view_7f0a01d4 = 2131362260;
        public static int view_7f0a01f7 = 2131362295;
        public static int view_7f0a01fb = 2131362299;
        public static int view_7f0a01fc = 2131362300;
        public static int view_7f0a01ff = 2131362303;
        /**
         * Final entry 0x202 is 514, giving 2131362306; the sequence that began at 0x65 ends just
         * below the 0x227 where the class began.
         */
        public static int view_7f0a0202 = 2131362306;

        /**
         * Private so ViewIds itself never becomes an instance outside ResourceIds.
         */
        private ViewIds() {}
    }

    /**
     * Layout identifiers in the 0x7f0d range, base 2131558400, declared in ascending order of
     * value.
     */
    public static final class LayoutIds {
        /**
         * Entry 0x1c is 28, so 2131558400 + 28 = 2131558428; the next field is one higher.
         */
        public static int layout_7f0d001c = 2131558428;
        public static int layout_7f0d001d = 2131558429;
        public static int layout_7f0d0040 = 2131558464;
        public static int layout_7f0d0041 = 2131558465;
        public static int layout_7f0d0042 = 2131558466;
        public static int layout_7f0d0043 = 2131558467;
        public static int layout_7f0d0044 = 2131558468;
        /**
         * Entry 0xbd is 189, giving 2131558589; this and the three following fields form a run of
         * consecutive values up to 0xc0 (2131558592).
         */
        public static int layout_7f0d00bd = 2131558589;
        public static int layout_7f0d00be = 2131558590;
        public static int layout_7f0d00bf = 2131558591;
        public static int layout_7f0d00c0 = 2131558592;

        /**
         * Private so no LayoutIds object is created outside ResourceIds.
         */
        private LayoutIds() {}
    }

    /**
     * Menu identifiers in the 0x7f0f range, base 2131689472. The 102 entries cover every value
     * from 0x00 through 0x65 once, but are declared interleaved: 0x1a to 0x31 alternate with 0x4e
     * to 0x65, then 0x32 and 0x33 stand alone, then 0x00 to 0x19 alternate with 0x34 to 0x4d.
     */
    public static final class MenuIds {
        /**
         * Entry 0x1a is 26, so 2131689472 + 26 = 2131689498; its partner on the next line, 0x4e,
         * is 78, giving 2131689550, exactly 52 higher, the same gap as every pair in this first
         * block.
         */
        public static int menu_7f0f001a = 2131689498;
        public static int menu_7f0f004e = 2131689550;
        public static int menu_7f0f001b = 2131689499;
        public static int menu_7f0f004f = 2131689551;
        public static int menu_7f0f001c = 2131689500;
        public static int menu_7f0f0050 = 2131689552;
        public static int menu_7f0f001d = 2131689501;
        public static int menu_7f0f0051 = 2131689553;
        public static int menu_7f0f001e = 2131689502;
        public static int menu_7f0f0052 = 2131689554;
        public static int menu_7f0f001f = 2131689503;
        public static int menu_7f0f0053 = 2131689555;
        public static int menu_7f0f0020 = 2131689504;
        public static int menu_7f0f0054 = 2131689556;
        public static int menu_7f0f0021 = 2131689505;
        public static int menu_7f0f0055 = 2131689557;
        public static int menu_7f0f0022 = 2131689506;
        public static int menu_7f0f0056 = 2131689558;
        public static int menu_7f0f0023 = 2131689507;
        public static int menu_7f0f0057 = 2131689559;
        public static int menu_7f0f0024 = 2131689508;
        public static int menu_7f0f0058 = 2131689560;
        public static int menu_7f0f0025 = 2131689509;
        public static int menu_7f0f0059 = 2131689561;
        public static int menu_7f0f0026 = 2131689510;
        public static int menu_7f0f005a = 2131689562;
        public static int menu_7f0f0027 = 2131689511;
        public static int menu_7f0f005b = 2131689563;
        public static int menu_7f0f0028 = 2131689512;
        public static int menu_7f0f005c = 2131689564;
        public static int menu_7f0f0029 = 2131689513;
        public static int menu_7f0f005d = 2131689565;
        public static int menu_7f0f002a = 2131689514;
        public static int menu_7f0f005e = 2131689566;
        public static int menu_7f0f002b = 2131689515;
        public static int menu_7f0f005f = 2131689567;
        public static int menu_7f0f002c = 2131689516;
        public static int menu_7f0f0060 = 2131689568;
        public static int menu_7f0f002d = 2131689517;
        public static int menu_7f0f0061 = 2131689569;
        public static int menu_7f0f002e = 2131689518;
        public static int menu_7f0f0062 = 2131689570;
        public static int menu_7f0f002f = 2131689519;
        public static int menu_7f0f0063 = 2131689571;
        public static int menu_7f0f0030 = 2131689520;
        public static int menu_7f0f0064 = 2131689572;
        public static int menu_7f0f0031 = 2131689521;
        public static int menu_7f0f0065 = 2131689573;
        /**
         * Two unpaired entries sit between the interleaved blocks: 0x32 (2131689522) and 0x33
         * (2131689523).
         */
        public static int menu_7f0f0032 = 2131689522;
        public static int menu_7f0f0033 = 2131689523;
        /**
         * Entry 0 equals the range base itself, 2131689472, the smallest menu value; from here
         * each pair is 0x34 (52) apart, as with 0x00 and 0x34.
         */
        public static int menu_7f0f0000 = 2131689472;
        public static int menu_7f0f0034 = 2131689524;
        public static int menu_7f0f0001 = 2131689473;
        public static int menu_7f0f0035 = 2131689525;
        public static int menu_7f0f0002 = 2131689474;
        public static int menu_7f0f0036 = 2131689526;
        public static int menu_7f0f0003 = 2131689475;
        public static int menu_7f0f0037 = 2131689527;
        public static int menu_7f0f0004 = 2131689476;
        public static int menu_7f0f0038 = 2131689528;
        public static int menu_7f0f0005 = 2131689477;
        public static int menu_7f0f0039 = 2131689529;
        public static int menu_7f0f0006 = 2131689478;
        public static int menu_7f0f003a = 2131689530;
        public static int menu_7f0f0007 = 2131689479;
        public static int menu_7f0f003b = 2131689531;
        public static int menu_7f0f0008 = 2131689480;
        public static int menu_7f0f003c = 2131689532;
        public static int menu_7f0f0009 = 2131689481;
        public static int menu_7f0f003d = 2131689533;
        public static int menu_7f0f000a = 2131689482;
        public static int menu_7f0f003e = 2131689534;
        public static int menu_7f0f000b = 2131689483;
        public static int menu_7f0f003f = 2131689535;
        public static int menu_7f0f000c = 2131689484;
        public static int menu_7f0f0040 = 2131689536;
        public static int menu_7f0f000d = 2131689485;
        public static int menu_7f0f0041 = 2131689537;
        public static int menu_7f0f000e = 2131689486;
        public static int menu_7f0f0042 = 2131689538;
        public static int menu_7f0f000f = 2131689487;
        public static int menu_7f0f0043 = 2131689539;
        public static int menu_7f0f0010 = 2131689488;
        public static int menu_7f0f0044 = 2131689540;
        public static int menu_7f0f0011 = 2131689489;
        public static int menu_7f0f0045 = 2131689541;
        public static int menu_7f0f0012 = 2131689490;
        public static int menu_7f0f0046 = 2131689542;
        public static int menu_7f0f0013 = 2131689491;
        public static int menu_7f0f0047 = 2131689543;
        public static int menu_7f0f0014 = 2131689492;
        public static int menu_7f0f0048 = 2131689544;
        public static int menu_7f0f0015 = 2131689493;
        public static int menu_7f0f0049 = 2131689545;
        public static int menu_7f0f0016 = 2131689494;
        public static int menu_7f0f004a = 2131689546;
        public static int menu_7f0f0017 = 2131689495;
        public static int menu_7f0f004b = 2131689547;
        public static int menu_7f0f0018 = 2131689496;
        public static int menu_7f0f004c = 2131689548;
        public static int menu_7f0f0019 = 2131689497;
        public static int menu_7f0f004d = 2131689549;

        /**
         * Private so MenuIds stays a static holder and is not instantiated outside ResourceIds.
         */
        private MenuIds() {}
    }

    /**
     * Mipmap identifiers in the 0x7f11 range, base 0x7f110000 = 2131820544.
     */
    public static final class MipmapIds {
        /**
         * Entry 4 gives 2131820544 + 4 = 2131820548.
         */
        public static int mipmap_7f110004 = 2131820548;

        /**
         * Private so no MipmapIds object is created outside ResourceIds.
         */
        private MipmapIds() {}
    }

    /**
     * String identifiers in the 0x7f12 range, base 2131886080. The fields are declared six at a
     * time, each line of a group taken from a different ascending run, so the order on the page
     * does not follow value order.
     */
    public static final class StringIds {
        /**
         * Entry 0x4b is 75, so 2131886080 + 75 = 2131886155. The next field in the same run,
         * string_7f12004d, is declared six lines later.
         */
        public static int string_7f12004b = 2131886155;
        public static int string_7f1200b0 = 2131886256;
        public static int string_7f120182 = 2131886466;
        public static int string_7f120231 = 2131886641;
        public static int string_7f120270 = 2131886704;
        public static int string_7f1202ad = 2131886765;
        public static int string_7f12004d = 2131886157;
        public static int string_7f1200b1 = 2131886257;
        public static int string_7f120183 = 2131886467;
        public static int string_7f120232 = 2131886642;
        public static int string_7f120271 = 2131886705;
        public static int string_7f1202ae = 2131886766;
        public static int string_7f120050 = 2131886160;
        public static int string_7f1200b2 = 2131886258;
        public static int string_7f120185 = 2131886469;
        public static int string_7f120233 = 2131886643;
        public static int string_7f120272 = 2131886706;
        public static int string_7f1202af = 2131886767;
        public static int string_7f12007a = 2131886202;
        public static int string_7f1200b3 = 2131886259;
        public static int string_7f120188 = 2131886472;
        public static int string_7f120235 = 2131886645;
        public static int string_7f120273 = 2131886707;
        public static int string_7f1202b0 = 2131886768;
        public static int string_7f12007b = 2131886203;
        public static int string_7f1200b4 = 2131886260;
        public static int string_7f120189 = 2131886473;
        public static int string_7f120236 = 2131886646;
        public static int string_7f120274 = 2131886708;
        public static int string_7f1202b1 = 2131886769;
        public static int string_7f12007c = 2131886204;
        public static int string_7f1200b5 = 2131886261;
        public static int string_7f12018a = 2131886474;
        public static int string_7f120238 = 2131886648;
        public static int string_7f120275 = 2131886709;
        public static int string_7f1202b2 = 2131886770;
        public static int string_7f12007d = 2131886205;
        public static int string_7f1200b6 = 2131886262;
        public static int string_7f12018b = 2131886475;
        public static int string_7f12023a = 2131886650;
        public static int string_7f120276 = 2131886710;
        public static int string_7f1202b3 = 2131886771;
        public static int string_7f12007e = 2131886206;
        public static int string_7f1200b7 = 2131886263;
        public static int string_7f12018c = 2131886476;
        public static int string_7f12023b = 2131886651;
        public static int string_7f120277 = 2131886711;
        public static int string_7f1202bc = 2131886780;
        public static int string_7f12007f = 2131886207;
        public static int string_7f1200b8 = 2131886264;
        public static int string_7f12018d = 2131886477;
        public static int string_7f12023c = 2131886652;
        public static int string_7f120278 = 2131886712;
        public static int string_7f1202bd = 2131886781;
        public static int string_7f120080 = 2131886208;
        public static int string_7f1200b9 = 2131886265;
        public static int string_7f12018f = 2131886479;
        public static int string_7f12023e = 2131886654;
        public static int string_7f120279 = 2131886713;
        public static int string_7f1202be = 2131886782;
        public static int string_7f120082 = 2131886210;
        public static int string_7f1200ba = 2131886266;
        public static int string_7f120190 = 2131886480;
        public static int string_7f12023f = 2131886655;
        public static int string_7f12027a = 2131886714;
        public static int string_7f1202bf = 2131886783;
        public static int string_7f120083 = 2131886211;
        public static int string_7f1200bb = 2131886267;
        public static int string_7f120191 = 2131886481;
        public static int string_7f120240 = 2131886656;
        public static int string_7f12027b = 2131886715;
        public static int string_7f1202c0 = 2131886784;
        public static int string_7f120084 = 2131886212;
        public static int string_7f1200bc = 2131886268;
        public static int string_7f120192 = 2131886482;
        public static int string_7f120241 = 2131886657;
        public static int string_7f12027c = 2131886716;
        public static int string_7f1202c1 = 2131886785;
        public static int string_7f120085 = 2131886213;
        public static int string_7f1200bd = 2131886269;
        public static int string_7f120193 = 2131886483;
        public static int string_7f120247 = 2131886663;
        public static int string_7f12027d = 2131886717;
        public static int string_7f1202c2 = 2131886786;
        public static int string_7f120086 = 2131886214;
        public static int string_7f1200f5 = 2131886325;
        public static int string_7f120194 = 2131886484;
        public static int string_7f120248 = 2131886664;
        public static int string_7f12027e = 2131886718;
        public static int string_7f1202c3 = 2131886787;
        public static int string_7f120087 = 2131886215;
        public static int string_7f1200f7 = 2131886327;
        public static int string_7f120195 = 2131886485;
        public static int string_7f120249 = 2131886665;
        public static int string_7f12027f = 2131886719;
        public static int string_7f1202c4 = 2131886788;
        public static int string_7f120088 = 2131886216;
        public static int string_7f1200f8 = 2131886328;
        public static int string_7f120196 = 2131886486;
        public static int string_7f12024a = 2131886666;
        public static int string_7f120280 = 2131886720;
        public static int string_7f1202c5 = 2131886789;
        public static int string_7f120089 = 2131886217;
        public static int string_7f1200f9 = 2131886329;
        public static int string_7f120197 = 2131886487;
        public static int string_7f12024b = 2131886667;
        public static int string_7f120281 = 2131886721;
        public static int string_7f1202c6 = 2131886790;
        public static int string_7f12008a = 2131886218;
        public static int string_7f1200fa = 2131886330;
        public static int string_7f120198 = 2131886488;
        public static int string_7f12024c = 2131886668;
        public static int string_7f120282 = 2131886722;
        public static int string_7f1202c7 = 2131886791;
        public static int string_7f12008b = 2131886219;
        public static int string_7f1200fd = 2131886333;
        public static int string_7f120199 = 2131886489;
        public static int string_7f12024d = 2131886669;
        public static int string_7f120283 = 2131886723;
        public static int string_7f1202c8 = 2131886792;
        public static int string_7f12008c = 2131886220;
        public static int string_7f1200ff = 2131886335;
        public static int string_7f12019a = 2131886490;
        public static int string_7f12024e = 2131886670;
        public static int string_7f120284 = 2131886724;
        public static int string_7f1202c9 = 2131886793;
        public static int string_7f12008d = 2131886221;
        public static int string_7f120101 = 2131886337;
        public static int string_7f12019b = 2131886491;
        public static int string_7f12024f = 2131886671;
        public static int string_7f120286 = 2131886726;
        public static int string_7f1202ca = 2131886794;
        public static int string_7f12008e = 2131886222;
        public static int string_7f120102 = 2131886338;
        public static int string_7f12019c = 2131886492;
        public static int string_7f120250 = 2131886672;
        public static int string_7f120288 = 2131886728;
        public static int string_7f1202cb = 2131886795;
        public static int string_7f12008f = 2131886223;
        public static int string_7f120103 = 2131886339;
        public static int string_7f12019d = 2131886493;
        public static int string_7f120251 = 2131886673;
        public static int string_7f120289 = 2131886729;
        public static int string_7f1202cc = 2131886796;
        public static int string_7f120090 = 2131886224;
        public static int string_7f120104 = 2131886340;
        public static int string_7f12019e = 2131886494;
        public static int string_7f120252 = 2131886674;
        public static int string_7f12028a = 2131886730;
        public static int string_7f1202cd = 2131886797;
        public static int string_7f120091 = 2131886225;
        public static int string_7f120105 = 2131886341;
        public static int string_7f12019f = 2131886495;
        public static int string_7f120253 = 2131886675;
        public static int string_7f12028b = 2131886731;
        public static int string_7f1202ce = 2131886798;
        /**
         * Starting here each group has seven fields, with a new lowest run added: 0x1b is 27,
         * giving 2131886107, the smallest string value declared.
         */
        public static int string_7f12001b = 2131886107;
        public static int string_7f120092 = 2131886226;
        public static int string_7f120109 = 2131886345;
        public static int string_7f1201a0 = 2131886496;
        public static int string_7f120254 = 2131886676;
        public static int string_7f12028c = 2131886732;
        public static int string_7f1202cf = 2131886799;
        public static int string_7f12001c = 2131886108;
        public static int string_7f120093 = 2131886227;
        public static int string_7f12010a = 2131886346;
        public static int string_7f1201a1 = 2131886497;
        public static int string_7f120255 = 2131886677;
        public static int string_7f12028e = 2131886734;
        public static int string_7f1202d0 = 2131886800;
        public static int string_7f12001d = 2131886109;
        public static int string_7f120094 = 2131886228;
        public static int string_7f12010c = 2131886348;
        public static int string_7f1201a2 = 2131886498;
        public static int string_7f120256 = 2131886678;
        public static int string_7f12028f = 2131886735;
        public static int string_7f1202d1 = 2131886801;
        public static int string_7f12001e = 2131886110;
        public static int string_7f120095 = 2131886229;
        public static int string_7f12010d = 2131886349;
        public static int string_7f1201a3 = 2131886499;
        public static int string_7f120257 = 2131886679;
        public static int string_7f120290 = 2131886736;
        public static int string_7f1202d2 = 2131886802;
        public static int string_7f12001f = 2131886111;
        public static int string_7f120096 = 2131886230;
        public static int string_7f12010e = 2131886350;
        public static int string_7f1201a4 = 2131886500;
        public static int string_7f120258 = 2131886680;
        public static int string_7f120291 = 2131886737;
        public static int string_7f1202d3 = 2131886803;
        public static int string_7f120020 = 2131886112;
        public static int string_7f12009a = 2131886234;
        public static int string_7f12010f = 2131886351;
        public static int string_7f1201a5 = 2131886501;
        public static int string_7f120259 = 2131886681;
        public static int string_7f120292 = 2131886738;
        public static int string_7f1202d4 = 2131886804;
        public static int string_7f120021 = 2131886113;
        public static int string_7f12009b = 2131886235;
        public static int string_7f12016d = 2131886445;
        public static int string_7f1201a6 = 2131886502;
        public static int string_7f12025a = 2131886682;
        public static int string_7f120293 = 2131886739;
        /**
         * Groups return to six fields here, as the run ending at 0x2d4 is exhausted; 0x22 is 34,
         * giving 2131886114.
         */
        public static int string_7f120022 = 2131886114;
        public static int string_7f12009c = 2131886236;
        public static int string_7f12016e = 2131886446;
        public static int string_7f1201a7 = 2131886503;
        public static int string_7f12025b = 2131886683;
        public static int string_7f120294 = 2131886740;
        public static int string_7f120023 = 2131886115;
        public static int string_7f12009d = 2131886237;
        public static int string_7f12016f = 2131886447;
        public static int string_7f1201e0 = 2131886560;
        public static int string_7f12025c = 2131886684;
        public static int string_7f120295 = 2131886741;
        public static int string_7f120024 = 2131886116;
        public static int string_7f12009e = 2131886238;
        public static int string_7f120170 = 2131886448;
        public static int string_7f1201fb = 2131886587;
        public static int string_7f12025d = 2131886685;
        public static int string_7f120296 = 2131886742;
        public static int string_7f120025 = 2131886117;
        public static int string_7f12009f = 2131886239;
        public static int string_7f120171 = 2131886449;
        public static int string_7f1201fc = 2131886588;
        public static int string_7f12025e = 2131886686;
        public static int string_7f120297 = 2131886743;
        public static int string_7f120026 = 2131886118;
        public static int string_7f1200a0 = 2131886240;
        public static int string_7f120172 = 2131886450;
        public static int string_7f1201fe = 2131886590;
        public static int string_7f12025f = 2131886687;
        public static int string_7f120299 = 2131886745;
        public static int string_7f12002a = 2131886122;
        public static int string_7f1200a1 = 2131886241;
        public static int string_7f120173 = 2131886451;
        public static int string_7f1201ff = 2131886591;
        public static int string_7f120260 = 2131886688;
        public static int string_7f12029a = 2131886746;
        public static int string_7f12002b = 2131886123;
        public static int string_7f1200a2 = 2131886242;
        public static int string_7f120174 = 2131886452;
        public static int string_7f120200 = 2131886592;
        public static int string_7f120261 = 2131886689;
        public static int string_7f12029b = 2131886747;
        public static int string_7f12002d = 2131886125;
        public static int string_7f1200a3 = 2131886243;
        public static int string_7f120175 = 2131886453;
        public static int string_7f120224 = 2131886628;
        public static int string_7f120262 = 2131886690;
        public static int string_7f12029c = 2131886748;
        public static int string_7f12002e = 2131886126;
        public static int string_7f1200a4 = 2131886244;
        public static int string_7f120176 = 2131886454;
        public static int string_7f120225 = 2131886629;
        public static int string_7f120263 = 2131886691;
        public static int string_7f12029d = 2131886749;
        public static int string_7f12002f = 2131886127;
        public static int string_7f1200a5 = 2131886245;
        public static int string_7f120177 = 2131886455;
        public static int string_7f120226 = 2131886630;
        public static int string_7f120264 = 2131886692;
        public static int string_7f12029f = 2131886751;
        public static int string_7f120031 = 2131886129;
        public static int string_7f1200a6 = 2131886246;
        public static int string_7f120178 = 2131886456;
        public static int string_7f120227 = 2131886631;
        public static int string_7f120265 = 2131886693;
        public static int string_7f1202a1 = 2131886753;
        public static int string_7f120032 = 2131886130;
        public static int string_7f1200a7 = 2131886247;
        public static int string_7f120179 = 2131886457;
        public static int string_7f120228 = 2131886632;
        public static int string_7f120268 = 2131886696;
        public static int string_7f1202a2 = 2131886754;
        public static int string_7f120040 = 2131886144;
        public static int string_7f1200a8 = 2131886248;
        public static int string_7f12017a = 2131886458;
        public static int string_7f120229 = 2131886633;
        public static int string_7f120269 = 2131886697;
        public static int string_7f1202a4 = 2131886756;
        public static int string_7f120041 = 2131886145;
        public static int string_7f1200a9 = 2131886249;
        public static int string_7f12017b = 2131886459;
        public static int string_7f12022a = 2131886634;
        public static int string_7f12026a = 2131886698;
        public static int string_7f1202a5 = 2131886757;
        public static int string_7f120042 = 2131886146;
        public static int string_7f1200aa = 2131886250;
        public static int string_7f12017c = 2131886460;
        public static int string_7f12022b = 2131886635;
        public static int string_7f12026b = 2131886699;
        public static int string_7f1202a6 = 2131886758;
        public static int string_7f120046 = 2131886150;
        public static int string_7f1200ac = 2131886252;
        public static int string_7f12017d = 2131886461;
        public static int string_7f12022d = 2131886637;
        public static int string_7f12026c = 2131886700;
        public static int string_7f1202a7 = 2131886759;
        public static int string_7f120048 = 2131886152;
        public static int string_7f1200ad = 2131886253;
        public static int string_7f12017e = 2131886462;
        public static int string_7f12022e = 2131886638;
        public static int string_7f12026d = 2131886701;
        public static int string_7f1202a8 = 2131886760;
        public static int string_7f120049 = 2131886153;
        public static int string_7f1200ae = 2131886254;
        public static int string_7f120180 = 2131886464;
        public static int string_7f12022f = 2131886639;
        public static int string_7f12026e = 2131886702;
        public static int string_7f1202a9 = 2131886761;
        public static int string_7f12004a = 2131886154;
        public static int string_7f1200af = 2131886255;
        public static int string_7f120181 = 2131886465;
        public static int string_7f120230 = 2131886640;
        public static int string_7f12026f = 2131886703;
        /**
         * Entry 0x2ac is 684, so 2131886080 + 684 = 2131886764.
         */
        public static int string_7f1202ac = 2131886764;

        /**
         * Private so StringIds is not instantiated outside ResourceIds.
         */
        private StringIds() {}
    }

    /**
     * Plural identifiers in the 0x7f13 range, base 2131951616. The last field is declared after a
     * higher one, so these five are not in value order.
     */
    public static final class PluralIds {
        /**
         * Entry 0xec is 236, giving 2131951616 + 236 = 2131951852.
         */
        public static int plural_7f1300ec = 2131951852;
        public static int plural_7f1300f1 = 2131951857;
        public static int plural_7f130195 = 2131952021;
        public static int plural_7f13027d = 2131952253;
        /**
         * Entry 0x248 is 584, giving 2131952200, which is below the 0x27d (2131952253) declared on
         * the line above.
         */
        public static int plural_7f130248 = 2131952200;

        /**
         * Private so PluralIds is not instantiated outside ResourceIds.
         */
        private PluralIds() {}
    }

    /**
     * Pairs of an attribute array and an index into it. Unlike the other groups, the array
     * elements start with 0x0101 instead of 0x7f, and each array name repeats the hex of its one
     * element.
     */
    public static final class StyleableIds {
        // Index of the single attribute within its attribute array.
        public static int styleable_0101014f_index;
        /**
         * With no initializer, this int defaults to 0 in Java, the position of the only element in
         * its one-element array. Being non-final, it could be reassigned, after which indexing the
         * array with it would throw ArrayIndexOutOfBoundsException for any value other than 0.
         */
        public static int styleable_01010119_index;
        /**
         * One element: 0x0101014f is 0x01010000 (16842752) plus 0x14f (335), which is 16843087.
         * The reference is non-final and the array contents can be overwritten, so every reader
         * sees such a change.
         */
        public static int[] styleable_0101014f = {16843087};
        /**
         * Same layout as the array above: 16842752 + 0x119 (281) = 16843033, read through
         * styleable_01010119_index.
         */
        public static int[] styleable_01010119 = {16843033};

        /**
         * Private so StyleableIds is not instantiated outside ResourceIds.
         */
        private StyleableIds() {}
    }

    /**
     * Style identifiers in the 0x7f15 range, base 0x7f150000 = 2132082688, declared in ascending
     * order.
     */
    public static final class StyleIds {
        /**
         * Entry 0 makes this field equal the range base, 2132082688; the next two fields add 2 and
         * 3 to it.
         */
        public static int style_7f150000 = 2132082688;
        public static int style_7f150002 = 2132082690;
        public static int style_7f150003 = 2132082691;

        /**
         * Private so StyleIds is not instantiated outside ResourceIds; like every holder here, it
         * offers only static fields.
         */
        private StyleIds() {}
    }
}
