/*
 * Holds shared lookup data, built once when the class initializes: three fonts, text metrics taken
 * from the size-8 font, a 16-entry RGB palette and three tables scaled to 4096 that static blocks
 * fill. The metric fields read fixed8, so it must be created first; field initializers run top to
 * bottom, which keeps that order.
 */
package app.tables;

import app.ui.Font;

public final class GameTables {
    // Fonts for the size codes 8, 0 and 16
    public static final Font fixed8 = Font.getFont(8);
    public static final Font fixed0 = Font.getFont(0);
    public static final Font fixed16 = Font.getFont(16);

    /**
     * One pixel less than the font height, used as the row step.
     */
    public static final int lineHeight = fixed8.getHeight() - 1;
    /**
     * Width of one full-width sample character in the size-8 font.
     */
    public static final int keyIndex = fixed8.stringWidth("宽");
    private static final int baseValue = fixed8.getBaseline();
    /**
     * Distance from the middle of a line to its baseline. With a height of 16 and a baseline of
     * 13, lineHeight is 15, 15 >> 1 is 7, and offset is 13 - 7 = 6.
     */
    public static final int offset = baseValue - (lineHeight >> 1);

    public static final int[] dimensions = new int[]{20, 33, 17};

    // RGB color palette for game objects/UI
    public static final int[] palette = new int[]{
            0xFFFF,  // CYAN
            0,       // BLACK
            255,     // BLUE
            16711935,// MAGENTA
            8421504, // GRAY
            32768,   // DARK_GREEN
            65280,   // GREEN
            8388608, // DARK_RED
            128,     // DARK_BLUE
            8421376, // OLIVE
            8388736, // PURPLE
            16711680,// RED
            12632256,// LIGHT_GRAY
            32896,   // TEAL
            16777215,// WHITE
            16776960 // YELLOW
    };

    // Trig lookup tables in fixed-point (4096 = 1.0)
    public static short[] sineTable = new short[33];
    static {
        // Entries rise from 0 at index 0 to 4095 at index 32 with growing steps, 100 at the start
        // and 196 at the end, so neighbouring entries are not evenly spaced.
        sineTable[0] = 0;      sineTable[1] = 100;    sineTable[2] = 201;    sineTable[3] = 302;
        sineTable[4] = 403;    sineTable[5] = 505;    sineTable[6] = 607;    sineTable[7] = 710;
        sineTable[8] = 814;    sineTable[9] = 919;    sineTable[10] = 1025;  sineTable[11] = 1133;
        sineTable[12] = 1242;  sineTable[13] = 1353;  sineTable[14] = 1465;  sineTable[15] = 1580;
        sineTable[16] = 1696;  sineTable[17] = 1815;  sineTable[18] = 1937;  sineTable[19] = 2061;
        sineTable[20] = 2189;  sineTable[21] = 2320;  sineTable[22] = 2455;  sineTable[23] = 2593;
        sineTable[24] = 2736;  sineTable[25] = 2884;  sineTable[26] = 3037;  sineTable[27] = 3196;
        sineTable[28] = 3361;  sineTable[29] = 3533;  sineTable[30] = 3712;  sineTable[31] = 3899;
        sineTable[32] = 4095;
    }

    public static short[] cosineTable = new short[65];
    static {
        // The 65 entries rise from 0 to 4096 with shrinking steps, 100 at the start and 2 at the
        // end. Index 32 holds 2896, and index 64 reaches exactly 4096, unlike the 4095 that ends
        // sineTable.
        cosineTable[0] = 0;    cosineTable[1] = 100;  cosineTable[2] = 200;  cosineTable[3] = 301;
        cosineTable[4] = 401;  cosineTable[5] = 501;  cosineTable[6] = 601;  cosineTable[7] = 700;
        cosineTable[8] = 799;  cosineTable[9] = 897;  cosineTable[10] = 995; cosineTable[11] = 1092;
        cosineTable[12] = 1189; cosineTable[13] = 1284; cosineTable[14] = 1379; cosineTable[15] = 1474;
        cosineTable[16] = 1567; cosineTable[17] = 1659; cosineTable[18] = 1751; cosineTable[19] = 1841;
        cosineTable[20] = 1930; cosineTable[21] = 2018; cosineTable[22] = 2105; cosineTable[23] = 2191;
        cosineTable[24] = 2275; cosineTable[25] = 2358; cosineTable[26] = 2439; cosineTable[27] = 2519;
        cosineTable[28] = 2598; cosineTable[29] = 2675; cosineTable[30] = 2750; cosineTable[31] = 2824;
        cosineTable[32] = 2896; cosineTable[33] = 2966; cosineTable[34] = 3034; cosineTable[35] = 3101;
        cosineTable[36] = 3166; cosineTable[37] = 3229; cosineTable[38] = 3289; cosineTable[39] = 3348;
        cosineTable[40] = 3405; cosineTable[41] = 3460; cosineTable[42] = 3513; cosineTable[43] = 3563;
        cosineTable[44] = 3612; cosineTable[45] = 3658; cosineTable[46] = 3702; cosineTable[47] = 3744;
        cosineTable[48] = 3784; cosineTable[49] = 3821; cosineTable[50] = 3856; cosineTable[51] = 3889;
        cosineTable[52] = 3919; cosineTable[53] = 3947; cosineTable[54] = 3973; cosineTable[55] = 3996;
        cosineTable[56] = 4017; cosineTable[57] = 4035; cosineTable[58] = 4051; cosineTable[59] = 4065;
        cosineTable[60] = 4076; cosineTable[61] = 4084; cosineTable[62] = 4091; cosineTable[63] = 4094;
        cosineTable[64] = 4096;
    }

    /**
     * Same values as cosineTable in reverse order, so cosineTableMirror[i] equals cosineTable[64 -
     * i]; for example, index 10 holds 3973, as does cosineTable[54]. Both tables meet at index 32
     * with 2896.
     */
    public static short[] cosineTableMirror = new short[65];
    static {
        cosineTableMirror[0] = 4096; cosineTableMirror[1] = 4094; cosineTableMirror[2] = 4091; cosineTableMirror[3] = 4084;
        cosineTableMirror[4] = 4076; cosineTableMirror[5] = 4065; cosineTableMirror[6] = 4051; cosineTableMirror[7] = 4035;
        cosineTableMirror[8] = 4017; cosineTableMirror[9] = 3996; cosineTableMirror[10] = 3973;cosineTableMirror[11] = 3947;
        cosineTableMirror[12] = 3919;cosineTableMirror[13] = 3889;cosineTableMirror[14] = 3856;cosineTableMirror[15] = 3821;
        cosineTableMirror[16] = 3784;cosineTableMirror[17] = 3744;cosineTableMirror[18] = 3702;cosineTableMirror[19] = 3658;
        cosineTableMirror[20] = 3612;cosineTableMirror[21] = 3563;cosineTableMirror[22] = 3513;cosineTableMirror[23] = 3460;
        cosineTableMirror[24] = 3405;cosineTableMirror[25] = 3348;cosineTableMirror[26] = 3289;cosineTableMirror[27] = 3229;
        cosineTableMirror[28] = 3166;cosineTableMirror[29] = 3101;cosineTableMirror[30] = 3034;cosineTableMirror[31] = 2966;
        cosineTableMirror[32] = 2896;cosineTableMirror[33] = 2824;cosineTableMirror[34] = 2750;cosineTableMirror[35] = 2675;
        cosineTableMirror[36] = 2598;cosineTableMirror[37] = 2519;cosineTableMirror[38] = 2439;cosineTableMirror[39] = 2358;
        cosineTableMirror[40] = 2275;cosineTableMirror[41] = 2191;cosineTableMirror[42] = 2105;cosineTableMirror[43] = 2018;
        cosineTableMirror[44] = 1930;cosineTableMirror[45] = 1841;cosineTableMirror[46] = 1751;cosineTableMirror[47] = 1659;
        cosineTableMirror[48] = 1567;cosineTableMirror[49] = 1474;cosineTableMirror[50] = 1379;cosineTableMirror[51] = 1284;
        cosineTableMirror[52] = 1189;cosineTableMirror[53] = 1092;cosineTableMirror[54] = 995; cosineTableMirror[55] = 897;
        cosineTableMirror[56] = 799; cosineTableMirror[57] = 700; cosineTableMirror[58] = 601; cosineTableMirror[59] = 501;
        cosineTableMirror[60] = 401; cosineTableMirror[61] = 301; cosineTableMirror[62] = 200; cosineTableMirror[63] = 100;
        cosineTableMirror[64] = 0;
    }
}
