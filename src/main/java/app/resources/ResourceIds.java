/*
 * Holds fixed integer tables: arrays of attribute ids, and int constants that each give one
 * position inside one of those arrays. A caller pairs an array with the constants that share its
 * number, so ATTRS_29 read at ATTRS_29_INDEX_13 gives the entry at position 13. Every index
 * constant's value equals the number after INDEX in its name, and every one is below the length of
 * the array it names, so a matching pair never goes out of bounds. Nothing is computed and no call
 * order is needed: the arrays are built once during class initialization, and the constants are
 * fixed at compile time.
 */
package app.resources;

// Attribute id arrays, and the position of each kept attribute inside its array.
public final class ResourceIds
{
	/**
	 * These static final ints are set from constant expressions, so javac copies their values into
	 * each class that reads them, and a changed value only reaches a caller once that caller is
	 * recompiled. Traced: ATTRS_29_INDEX_13 is 0x0000000D, which is 13, so
	 * ATTRS_29[ATTRS_29_INDEX_13] reads the fourteenth entry, 2130968768.
	 */
	public static final int ATTRS_29_INDEX_13 = 0x0000000D;
	/**
	 * Constants for different arrays are interleaved rather than grouped, which changes nothing at
	 * run time; to find all positions named in one array, search on its prefix. ATTRS_34 has 24
	 * entries and constants for positions 0 through 23, so each of its entries is named; this one
	 * selects ATTRS_34[14], 2130969424.
	 */
	public static final int ATTRS_34_INDEX_14 = 0x0000000E;
	/**
	 * The eight-digit hex form is only notation: 0x00000000 is plain 0. ATTRS_54 has three
	 * entries, and positions 0, 1 and 2 all have constants; this one selects 16843017.
	 */
	public static final int ATTRS_54_INDEX_0 = 0x00000000;
	/**
	 * ATTRS_75 has four entries, and its constants cover positions 0 through 3. This one selects
	 * ATTRS_75[2], 2130969628, the same value that sits at position 4 of ATTRS_30, which shows
	 * that a value's position depends on the array it is read from.
	 */
	public static final int ATTRS_75_INDEX_2 = 0x00000002;
	/**
	 * ATTRS_101 has 35 entries; constants here name positions 0 to 27 and 30 to 34, and no
	 * constant names positions 28 and 29, which hold 2130969631 and 2130969639. This one selects
	 * ATTRS_101[23], 2130969222.
	 */
	public static final int ATTRS_101_INDEX_23 = 0x00000017;
	/**
	 * ATTRS_120 has ten entries and all ten positions, 0 through 9, have constants. This one
	 * selects ATTRS_120[5], 2130968667.
	 */
	public static final int ATTRS_120_INDEX_5 = 0x00000005;
	/**
	 * ATTRS_132 has 72 entries. Constants here cover positions 0 to 59 and 62 to 71; no constant
	 * names positions 60 and 61, which hold 2130969631 and 2130969639. This one selects
	 * ATTRS_132[20], 2130968916.
	 */
	public static final int ATTRS_132_INDEX_20 = 0x00000014;
	/**
	 * ATTRS_133 has three entries, and this selects 2130969025. An index is only valid with its
	 * own array: ATTRS_132_INDEX_71 is the last valid position of ATTRS_132, but used on the
	 * three-entry ATTRS_133 it throws ArrayIndexOutOfBoundsException.
	 */
	public static final int ATTRS_133_INDEX_1 = 0x00000001;
	public static final int ATTRS_29_INDEX_14 = 0x0000000E;
	public static final int ATTRS_34_INDEX_15 = 0x0000000F;
	public static final int ATTRS_54_INDEX_1 = 0x00000001;
	public static final int ATTRS_75_INDEX_3 = 0x00000003;
	public static final int ATTRS_101_INDEX_24 = 0x00000018;
	public static final int ATTRS_120_INDEX_6 = 0x00000006;
	public static final int ATTRS_132_INDEX_21 = 0x00000015;
	public static final int ATTRS_133_INDEX_2 = 0x00000002;
	public static final int ATTRS_29_INDEX_15 = 0x0000000F;
	public static final int ATTRS_34_INDEX_16 = 0x00000010;
	public static final int ATTRS_54_INDEX_2 = 0x00000002;
	/**
	 * ATTRS_85 and ATTRS_86 both have constants for positions 0, 1 and 2, and the two arrays
	 * differ only in their first entry, 16843958 against 16842804. So INDEX_1 and INDEX_2 of
	 * either reach equal values, 16844159 and 2130969338, while INDEX_0 reaches different ones.
	 */
	public static final int ATTRS_85_INDEX_0 = 0x00000000;
	public static final int ATTRS_101_INDEX_25 = 0x00000019;
	public static final int ATTRS_120_INDEX_7 = 0x00000007;
	public static final int ATTRS_132_INDEX_22 = 0x00000016;
	public static final int ATTRS_29_INDEX_16 = 0x00000010;
	public static final int ATTRS_34_INDEX_17 = 0x00000011;
	/**
	 * ATTRS_76 has ten entries; constants here cover positions 1 to 4 and 6 to 9. No constant
	 * names position 0, holding 16843277, or position 5, holding 2130969503. This one selects
	 * ATTRS_76[1], 2130968935.
	 */
	public static final int ATTRS_76_INDEX_1 = 0x00000001;
	public static final int ATTRS_85_INDEX_1 = 0x00000001;
	public static final int ATTRS_101_INDEX_26 = 0x0000001A;
	public static final int ATTRS_120_INDEX_8 = 0x00000008;
	public static final int ATTRS_132_INDEX_23 = 0x00000017;
	public static final int ATTRS_29_INDEX_17 = 0x00000011;
	public static final int ATTRS_34_INDEX_18 = 0x00000012;
	public static final int ATTRS_76_INDEX_2 = 0x00000002;
	public static final int ATTRS_85_INDEX_2 = 0x00000002;
	public static final int ATTRS_101_INDEX_27 = 0x0000001B;
	public static final int ATTRS_120_INDEX_9 = 0x00000009;
	public static final int ATTRS_132_INDEX_24 = 0x00000018;
	public static final int ATTRS_29_INDEX_18 = 0x00000012;
	public static final int ATTRS_34_INDEX_19 = 0x00000013;
	public static final int ATTRS_76_INDEX_3 = 0x00000003;
	/**
	 * For ATTRS_101 the named positions jump from 27 to 30, so the constant for position 30 is not
	 * one more than the previous constant for this array. It selects ATTRS_101[30], 2130969736.
	 */
	public static final int ATTRS_101_INDEX_30 = 0x0000001E;
	public static final int ATTRS_132_INDEX_25 = 0x00000019;
	public static final int ATTRS_29_INDEX_19 = 0x00000013;
	public static final int ATTRS_34_INDEX_20 = 0x00000014;
	public static final int ATTRS_76_INDEX_4 = 0x00000004;
	public static final int ATTRS_86_INDEX_0 = 0x00000000;
	public static final int ATTRS_101_INDEX_31 = 0x0000001F;
	public static final int ATTRS_132_INDEX_26 = 0x0000001A;
	public static final int ATTRS_29_INDEX_20 = 0x00000014;
	public static final int ATTRS_34_INDEX_21 = 0x00000015;
	public static final int ATTRS_76_INDEX_6 = 0x00000006;
	public static final int ATTRS_86_INDEX_1 = 0x00000001;
	public static final int ATTRS_101_INDEX_32 = 0x00000020;
	public static final int ATTRS_132_INDEX_27 = 0x0000001B;
	public static final int ATTRS_29_INDEX_21 = 0x00000015;
	public static final int ATTRS_34_INDEX_22 = 0x00000016;
	public static final int ATTRS_76_INDEX_7 = 0x00000007;
	public static final int ATTRS_86_INDEX_2 = 0x00000002;
	public static final int ATTRS_101_INDEX_33 = 0x00000021;
	public static final int ATTRS_132_INDEX_28 = 0x0000001C;
	public static final int ATTRS_29_INDEX_22 = 0x00000016;
	public static final int ATTRS_34_INDEX_23 = 0x00000017;
	public static final int ATTRS_76_INDEX_8 = 0x00000008;
	public static final int ATTRS_101_INDEX_34 = 0x00000022;
	public static final int ATTRS_132_INDEX_29 = 0x0000001D;
	/**
	 * ATTRS_24 has 24 entries; constants here cover positions 0 to 21 and 23, and none names
	 * position 22, which holds 2130969639. This one selects ATTRS_24[0], 16843039.
	 */
	public static final int ATTRS_24_INDEX_0 = 0x00000000;
	public static final int ATTRS_29_INDEX_23 = 0x00000017;
	public static final int ATTRS_76_INDEX_9 = 0x00000009;
	public static final int ATTRS_132_INDEX_30 = 0x0000001E;
	public static final int ATTRS_24_INDEX_1 = 0x00000001;
	public static final int ATTRS_29_INDEX_24 = 0x00000018;
	/**
	 * ATTRS_35 has two entries and both are named; this selects 2130969260.
	 */
	public static final int ATTRS_35_INDEX_0 = 0x00000000;
	/**
	 * ATTRS_88 has five entries and positions 0 through 4 all have constants; this one selects
	 * 2130969363.
	 */
	public static final int ATTRS_88_INDEX_0 = 0x00000000;
	public static final int ATTRS_132_INDEX_31 = 0x0000001F;
	public static final int ATTRS_24_INDEX_2 = 0x00000002;
	public static final int ATTRS_29_INDEX_25 = 0x00000019;
	public static final int ATTRS_35_INDEX_1 = 0x00000001;
	/**
	 * ATTRS_77 has ten entries, all named. Its first four values, 16843191 to 16843194, also sit
	 * at positions 1 to 4 of ATTRS_74, so ATTRS_77_INDEX_0, which is 0, and ATTRS_74_INDEX_1,
	 * which is 1, reach the same value through different arrays.
	 */
	public static final int ATTRS_77_INDEX_0 = 0x00000000;
	public static final int ATTRS_88_INDEX_1 = 0x00000001;
	/**
	 * ATTRS_127 has a single entry, 2130969985, so 0 is its only valid position; the same value is
	 * also the last entry of ATTRS_79 and of ATTRS_82.
	 */
	public static final int ATTRS_127_INDEX_0 = 0x00000000;
	public static final int ATTRS_132_INDEX_32 = 0x00000020;
	public static final int ATTRS_24_INDEX_3 = 0x00000003;
	public static final int ATTRS_29_INDEX_26 = 0x0000001A;
	public static final int ATTRS_77_INDEX_1 = 0x00000001;
	public static final int ATTRS_88_INDEX_2 = 0x00000002;
	public static final int ATTRS_132_INDEX_33 = 0x00000021;
	public static final int ATTRS_24_INDEX_4 = 0x00000004;
	public static final int ATTRS_29_INDEX_27 = 0x0000001B;
	public static final int ATTRS_77_INDEX_2 = 0x00000002;
	public static final int ATTRS_88_INDEX_3 = 0x00000003;
	public static final int ATTRS_132_INDEX_34 = 0x00000022;
	public static final int ATTRS_24_INDEX_5 = 0x00000005;
	public static final int ATTRS_29_INDEX_28 = 0x0000001C;
	public static final int ATTRS_77_INDEX_3 = 0x00000003;
	public static final int ATTRS_88_INDEX_4 = 0x00000004;
	public static final int ATTRS_132_INDEX_35 = 0x00000023;
	public static final int ATTRS_24_INDEX_6 = 0x00000006;
	public static final int ATTRS_29_INDEX_29 = 0x0000001D;
	public static final int ATTRS_77_INDEX_4 = 0x00000004;
	/**
	 * ATTRS_107 holds one entry, 2130969401, which is also ATTRS_33[1].
	 */
	public static final int ATTRS_107_INDEX_0 = 0x00000000;
	/**
	 * ATTRS_130 has sixteen entries. Constants here cover positions 0 to 10, 12 and 14; none names
	 * position 11, 13 or 15, which hold 16844165, 2130969122 and 2130969868. This one selects
	 * 16842901.
	 */
	public static final int ATTRS_130_INDEX_0 = 0x00000000;
	public static final int ATTRS_132_INDEX_36 = 0x00000024;
	public static final int ATTRS_24_INDEX_7 = 0x00000007;
	public static final int ATTRS_29_INDEX_30 = 0x0000001E;
	public static final int ATTRS_77_INDEX_5 = 0x00000005;
	public static final int ATTRS_130_INDEX_1 = 0x00000001;
	public static final int ATTRS_132_INDEX_37 = 0x00000025;
	public static final int ATTRS_24_INDEX_8 = 0x00000008;
	public static final int ATTRS_29_INDEX_31 = 0x0000001F;
	public static final int ATTRS_77_INDEX_6 = 0x00000006;
	public static final int ATTRS_130_INDEX_2 = 0x00000002;
	public static final int ATTRS_132_INDEX_38 = 0x00000026;
	public static final int ATTRS_24_INDEX_9 = 0x00000009;
	public static final int ATTRS_29_INDEX_32 = 0x00000020;
	public static final int ATTRS_77_INDEX_7 = 0x00000007;
	public static final int ATTRS_130_INDEX_3 = 0x00000003;
	public static final int ATTRS_132_INDEX_39 = 0x00000027;
	public static final int ATTRS_24_INDEX_10 = 0x0000000A;
	public static final int ATTRS_29_INDEX_33 = 0x00000021;
	public static final int ATTRS_77_INDEX_8 = 0x00000008;
	public static final int ATTRS_130_INDEX_4 = 0x00000004;
	public static final int ATTRS_132_INDEX_40 = 0x00000028;
	public static final int ATTRS_24_INDEX_11 = 0x0000000B;
	public static final int ATTRS_29_INDEX_34 = 0x00000022;
	public static final int ATTRS_77_INDEX_9 = 0x00000009;
	/**
	 * ATTRS_111 has a single entry, 2130969185, so this 0 is its only valid position.
	 */
	public static final int ATTRS_111_INDEX_0 = 0x00000000;
	public static final int ATTRS_130_INDEX_5 = 0x00000005;
	public static final int ATTRS_132_INDEX_41 = 0x00000029;
	public static final int ATTRS_24_INDEX_12 = 0x0000000C;
	public static final int ATTRS_29_INDEX_35 = 0x00000023;
	/**
	 * ATTRS_73 has six entries and positions 0 through 5 are all named; this one selects 16843296.
	 */
	public static final int ATTRS_73_INDEX_0 = 0x00000000;
	public static final int ATTRS_130_INDEX_6 = 0x00000006;
	public static final int ATTRS_132_INDEX_42 = 0x0000002A;
	public static final int ATTRS_24_INDEX_13 = 0x0000000D;
	public static final int ATTRS_29_INDEX_36 = 0x00000024;
	public static final int ATTRS_73_INDEX_1 = 0x00000001;
	/**
	 * ATTRS_78 has thirteen entries. Constants here cover positions 0 to 7, 11 and 12; none names
	 * positions 8, 9 and 10, which hold 2130969631, 2130969639 and 2130969698. This one selects
	 * 16843237.
	 */
	public static final int ATTRS_78_INDEX_0 = 0x00000000;
	/**
	 * ATTRS_112 has a single entry, 2130968685.
	 */
	public static final int ATTRS_112_INDEX_0 = 0x00000000;
	public static final int ATTRS_130_INDEX_7 = 0x00000007;
	public static final int ATTRS_132_INDEX_43 = 0x0000002B;
	public static final int ATTRS_24_INDEX_14 = 0x0000000E;
	public static final int ATTRS_29_INDEX_37 = 0x00000025;
	public static final int ATTRS_73_INDEX_2 = 0x00000002;
	public static final int ATTRS_78_INDEX_1 = 0x00000001;
	public static final int ATTRS_130_INDEX_8 = 0x00000008;
	public static final int ATTRS_132_INDEX_44 = 0x0000002C;
	public static final int ATTRS_24_INDEX_15 = 0x0000000F;
	/**
	 * For ATTRS_29 the named positions go from 37 straight to 39; position 38 holds 2130969639 and
	 * has no constant. This one selects ATTRS_29[39], 2130969649.
	 */
	public static final int ATTRS_29_INDEX_39 = 0x00000027;
	public static final int ATTRS_73_INDEX_3 = 0x00000003;
	public static final int ATTRS_78_INDEX_2 = 0x00000002;
	public static final int ATTRS_130_INDEX_9 = 0x00000009;
	public static final int ATTRS_132_INDEX_45 = 0x0000002D;
	public static final int ATTRS_24_INDEX_16 = 0x00000010;
	public static final int ATTRS_29_INDEX_40 = 0x00000028;
	/**
	 * ATTRS_48 has two entries, both named. ATTRS_50 is a separate one-entry array whose only
	 * value equals ATTRS_48[0], 2130968678, so either pair reads the same value.
	 */
	public static final int ATTRS_48_INDEX_0 = 0x00000000;
	public static final int ATTRS_73_INDEX_4 = 0x00000004;
	public static final int ATTRS_78_INDEX_3 = 0x00000003;
	public static final int ATTRS_130_INDEX_10 = 0x0000000A;
	public static final int ATTRS_132_INDEX_46 = 0x0000002E;
	public static final int ATTRS_24_INDEX_17 = 0x00000011;
	public static final int ATTRS_29_INDEX_41 = 0x00000029;
	public static final int ATTRS_48_INDEX_1 = 0x00000001;
	public static final int ATTRS_73_INDEX_5 = 0x00000005;
	public static final int ATTRS_78_INDEX_4 = 0x00000004;
	/**
	 * ATTRS_115 has ten entries and positions 0 through 9 all have constants; this one selects
	 * 2130968903.
	 */
	public static final int ATTRS_115_INDEX_0 = 0x00000000;
	public static final int ATTRS_130_INDEX_12 = 0x0000000C;
	public static final int ATTRS_132_INDEX_47 = 0x0000002F;
	public static final int ATTRS_24_INDEX_18 = 0x00000012;
	public static final int ATTRS_78_INDEX_5 = 0x00000005;
	public static final int ATTRS_115_INDEX_1 = 0x00000001;
	public static final int ATTRS_130_INDEX_14 = 0x0000000E;
	public static final int ATTRS_132_INDEX_48 = 0x00000030;
	public static final int ATTRS_24_INDEX_19 = 0x00000013;
	/**
	 * ATTRS_49 has seventeen entries. Constants here cover positions 0 to 12, 15 and 16; none
	 * names positions 13 and 14, which hold 2130969631 and 2130969639. This one selects 16842766.
	 */
	public static final int ATTRS_49_INDEX_0 = 0x00000000;
	/**
	 * ATTRS_74 has 22 entries. Constants here cover positions 0 to 16 and 19 to 21; none names
	 * positions 17 and 18, which hold 2130969631 and 2130969639. This one selects 16842964.
	 */
	public static final int ATTRS_74_INDEX_0 = 0x00000000;
	public static final int ATTRS_78_INDEX_6 = 0x00000006;
	public static final int ATTRS_101_INDEX_0 = 0x00000000;
	public static final int ATTRS_115_INDEX_2 = 0x00000002;
	public static final int ATTRS_132_INDEX_49 = 0x00000031;
	public static final int ATTRS_24_INDEX_20 = 0x00000014;
	public static final int ATTRS_49_INDEX_1 = 0x00000001;
	public static final int ATTRS_74_INDEX_1 = 0x00000001;
	public static final int ATTRS_78_INDEX_7 = 0x00000007;
	public static final int ATTRS_101_INDEX_1 = 0x00000001;
	public static final int ATTRS_115_INDEX_3 = 0x00000003;
	/**
	 * ATTRS_131 has a single entry, 2130969863.
	 */
	public static final int ATTRS_131_INDEX_0 = 0x00000000;
	public static final int ATTRS_132_INDEX_50 = 0x00000032;
	public static final int ATTRS_24_INDEX_21 = 0x00000015;
	/**
	 * ATTRS_32 has two entries, both named; this one selects 2130968806.
	 */
	public static final int ATTRS_32_INDEX_0 = 0x00000000;
	public static final int ATTRS_49_INDEX_2 = 0x00000002;
	public static final int ATTRS_74_INDEX_2 = 0x00000002;
	/**
	 * Selects ATTRS_78[11], 2130969733, and the next ATTRS_78 constant selects position 12,
	 * 2130969734, the last entry. The same pair also closes ATTRS_74 at positions 20 and 21.
	 */
	public static final int ATTRS_78_INDEX_11 = 0x0000000B;
	public static final int ATTRS_101_INDEX_2 = 0x00000002;
	public static final int ATTRS_115_INDEX_4 = 0x00000004;
	public static final int ATTRS_132_INDEX_51 = 0x00000033;
	public static final int ATTRS_24_INDEX_23 = 0x00000017;
	public static final int ATTRS_32_INDEX_1 = 0x00000001;
	public static final int ATTRS_49_INDEX_3 = 0x00000003;
	public static final int ATTRS_74_INDEX_3 = 0x00000003;
	public static final int ATTRS_78_INDEX_12 = 0x0000000C;
	public static final int ATTRS_101_INDEX_3 = 0x00000003;
	public static final int ATTRS_115_INDEX_5 = 0x00000005;
	public static final int ATTRS_132_INDEX_0 = 0x00000000;
	public static final int ATTRS_132_INDEX_52 = 0x00000034;
	public static final int ATTRS_49_INDEX_4 = 0x00000004;
	public static final int ATTRS_74_INDEX_4 = 0x00000004;
	public static final int ATTRS_101_INDEX_4 = 0x00000004;
	public static final int ATTRS_115_INDEX_6 = 0x00000006;
	public static final int ATTRS_132_INDEX_1 = 0x00000001;
	public static final int ATTRS_132_INDEX_53 = 0x00000035;
	/**
	 * ATTRS_33 has three entries and positions 0, 1 and 2 all have constants; this one selects
	 * 2130968807.
	 */
	public static final int ATTRS_33_INDEX_0 = 0x00000000;
	public static final int ATTRS_49_INDEX_5 = 0x00000005;
	public static final int ATTRS_74_INDEX_5 = 0x00000005;
	public static final int ATTRS_79_INDEX_0 = 0x00000000;
	public static final int ATTRS_101_INDEX_5 = 0x00000005;
	public static final int ATTRS_115_INDEX_7 = 0x00000007;
	public static final int ATTRS_132_INDEX_2 = 0x00000002;
	public static final int ATTRS_132_INDEX_54 = 0x00000036;
	public static final int ATTRS_33_INDEX_1 = 0x00000001;
	public static final int ATTRS_49_INDEX_6 = 0x00000006;
	public static final int ATTRS_74_INDEX_6 = 0x00000006;
	public static final int ATTRS_79_INDEX_1 = 0x00000001;
	public static final int ATTRS_101_INDEX_6 = 0x00000006;
	public static final int ATTRS_115_INDEX_8 = 0x00000008;
	public static final int ATTRS_132_INDEX_3 = 0x00000003;
	public static final int ATTRS_132_INDEX_55 = 0x00000037;
	/**
	 * This is the only constant here for ATTRS_27, which has thirteen entries, so it names just
	 * one position: ATTRS_27[3], 2130968731.
	 */
	public static final int ATTRS_27_INDEX_3 = 0x00000003;
	public static final int ATTRS_33_INDEX_2 = 0x00000002;
	public static final int ATTRS_49_INDEX_7 = 0x00000007;
	public static final int ATTRS_74_INDEX_7 = 0x00000007;
	public static final int ATTRS_79_INDEX_2 = 0x00000002;
	public static final int ATTRS_101_INDEX_7 = 0x00000007;
	public static final int ATTRS_115_INDEX_9 = 0x00000009;
	public static final int ATTRS_132_INDEX_4 = 0x00000004;
	public static final int ATTRS_132_INDEX_56 = 0x00000038;
	/**
	 * ATTRS_11 has nine entries and positions 0 through 8 all have constants; this one selects
	 * 16842964.
	 */
	public static final int ATTRS_11_INDEX_0 = 0x00000000;
	public static final int ATTRS_49_INDEX_8 = 0x00000008;
	public static final int ATTRS_74_INDEX_8 = 0x00000008;
	public static final int ATTRS_79_INDEX_3 = 0x00000003;
	public static final int ATTRS_101_INDEX_8 = 0x00000008;
	public static final int ATTRS_132_INDEX_5 = 0x00000005;
	public static final int ATTRS_132_INDEX_57 = 0x00000039;
	public static final int ATTRS_11_INDEX_1 = 0x00000001;
	public static final int ATTRS_34_INDEX_0 = 0x00000000;
	public static final int ATTRS_49_INDEX_9 = 0x00000009;
	public static final int ATTRS_74_INDEX_9 = 0x00000009;
	public static final int ATTRS_79_INDEX_4 = 0x00000004;
	public static final int ATTRS_101_INDEX_9 = 0x00000009;
	public static final int ATTRS_132_INDEX_6 = 0x00000006;
	public static final int ATTRS_132_INDEX_58 = 0x0000003A;
	public static final int ATTRS_11_INDEX_2 = 0x00000002;
	public static final int ATTRS_29_INDEX_0 = 0x00000000;
	public static final int ATTRS_34_INDEX_1 = 0x00000001;
	public static final int ATTRS_49_INDEX_10 = 0x0000000A;
	public static final int ATTRS_74_INDEX_10 = 0x0000000A;
	public static final int ATTRS_79_INDEX_6 = 0x00000006;
	public static final int ATTRS_101_INDEX_10 = 0x0000000A;
	/**
	 * ATTRS_117 has eight entries, and constants here name only positions 2 through 6. This one
	 * selects ATTRS_117[2], 16843840.
	 */
	public static final int ATTRS_117_INDEX_2 = 0x00000002;
	public static final int ATTRS_132_INDEX_7 = 0x00000007;
	public static final int ATTRS_132_INDEX_59 = 0x0000003B;
	public static final int ATTRS_11_INDEX_3 = 0x00000003;
	public static final int ATTRS_29_INDEX_1 = 0x00000001;
	public static final int ATTRS_34_INDEX_2 = 0x00000002;
	public static final int ATTRS_49_INDEX_11 = 0x0000000B;
	public static final int ATTRS_74_INDEX_11 = 0x0000000B;
	public static final int ATTRS_79_INDEX_7 = 0x00000007;
	public static final int ATTRS_101_INDEX_11 = 0x0000000B;
	public static final int ATTRS_117_INDEX_3 = 0x00000003;
	public static final int ATTRS_132_INDEX_8 = 0x00000008;
	public static final int ATTRS_132_INDEX_62 = 0x0000003E;
	public static final int ATTRS_11_INDEX_4 = 0x00000004;
	public static final int ATTRS_29_INDEX_2 = 0x00000002;
	public static final int ATTRS_34_INDEX_3 = 0x00000003;
	public static final int ATTRS_49_INDEX_12 = 0x0000000C;
	public static final int ATTRS_74_INDEX_12 = 0x0000000C;
	public static final int ATTRS_79_INDEX_8 = 0x00000008;
	public static final int ATTRS_101_INDEX_12 = 0x0000000C;
	public static final int ATTRS_117_INDEX_4 = 0x00000004;
	public static final int ATTRS_132_INDEX_9 = 0x00000009;
	public static final int ATTRS_132_INDEX_63 = 0x0000003F;
	public static final int ATTRS_11_INDEX_5 = 0x00000005;
	public static final int ATTRS_29_INDEX_3 = 0x00000003;
	public static final int ATTRS_34_INDEX_4 = 0x00000004;
	/**
	 * After position 12, the next ATTRS_49 constant is 15, so the two values between have no
	 * constant. This selects ATTRS_49[15], 2130969649.
	 */
	public static final int ATTRS_49_INDEX_15 = 0x0000000F;
	public static final int ATTRS_74_INDEX_13 = 0x0000000D;
	public static final int ATTRS_79_INDEX_9 = 0x00000009;
	public static final int ATTRS_101_INDEX_13 = 0x0000000D;
	public static final int ATTRS_117_INDEX_5 = 0x00000005;
	public static final int ATTRS_132_INDEX_10 = 0x0000000A;
	public static final int ATTRS_132_INDEX_64 = 0x00000040;
	public static final int ATTRS_11_INDEX_6 = 0x00000006;
	public static final int ATTRS_29_INDEX_4 = 0x00000004;
	public static final int ATTRS_34_INDEX_5 = 0x00000005;
	public static final int ATTRS_49_INDEX_16 = 0x00000010;
	public static final int ATTRS_74_INDEX_14 = 0x0000000E;
	public static final int ATTRS_79_INDEX_10 = 0x0000000A;
	public static final int ATTRS_101_INDEX_14 = 0x0000000E;
	public static final int ATTRS_117_INDEX_6 = 0x00000006;
	public static final int ATTRS_132_INDEX_11 = 0x0000000B;
	public static final int ATTRS_132_INDEX_65 = 0x00000041;
	public static final int ATTRS_11_INDEX_7 = 0x00000007;
	public static final int ATTRS_29_INDEX_5 = 0x00000005;
	public static final int ATTRS_34_INDEX_6 = 0x00000006;
	public static final int ATTRS_74_INDEX_15 = 0x0000000F;
	public static final int ATTRS_101_INDEX_15 = 0x0000000F;
	public static final int ATTRS_132_INDEX_12 = 0x0000000C;
	public static final int ATTRS_132_INDEX_66 = 0x00000042;
	public static final int ATTRS_11_INDEX_8 = 0x00000008;
	public static final int ATTRS_29_INDEX_6 = 0x00000006;
	public static final int ATTRS_34_INDEX_7 = 0x00000007;
	/**
	 * ATTRS_50 has a single entry, so 0 is its only valid position.
	 */
	public static final int ATTRS_50_INDEX_0 = 0x00000000;
	public static final int ATTRS_74_INDEX_16 = 0x00000010;
	public static final int ATTRS_101_INDEX_16 = 0x00000010;
	public static final int ATTRS_132_INDEX_13 = 0x0000000D;
	public static final int ATTRS_132_INDEX_67 = 0x00000043;
	public static final int ATTRS_29_INDEX_7 = 0x00000007;
	public static final int ATTRS_34_INDEX_8 = 0x00000008;
	/**
	 * For ATTRS_74 the named positions jump from 16 to 19. This one selects ATTRS_74[19],
	 * 2130969733, the same value that ATTRS_78_INDEX_11 reaches in ATTRS_78.
	 */
	public static final int ATTRS_74_INDEX_19 = 0x00000013;
	public static final int ATTRS_101_INDEX_17 = 0x00000011;
	public static final int ATTRS_132_INDEX_14 = 0x0000000E;
	public static final int ATTRS_132_INDEX_68 = 0x00000044;
	public static final int ATTRS_29_INDEX_8 = 0x00000008;
	public static final int ATTRS_34_INDEX_9 = 0x00000009;
	/**
	 * ATTRS_51 has two entries, both named; this one selects 2130969223.
	 */
	public static final int ATTRS_51_INDEX_0 = 0x00000000;
	public static final int ATTRS_74_INDEX_20 = 0x00000014;
	/**
	 * ATTRS_82 has two entries, 2130968728 and 2130969985, both named; both values also appear in
	 * ATTRS_79, at positions 5 and 10.
	 */
	public static final int ATTRS_82_INDEX_0 = 0x00000000;
	public static final int ATTRS_101_INDEX_18 = 0x00000012;
	public static final int ATTRS_120_INDEX_0 = 0x00000000;
	public static final int ATTRS_132_INDEX_15 = 0x0000000F;
	public static final int ATTRS_132_INDEX_69 = 0x00000045;
	/**
	 * ATTRS_13 has three entries and positions 0, 1 and 2 all have constants; this one selects
	 * 2130969329.
	 */
	public static final int ATTRS_13_INDEX_0 = 0x00000000;
	public static final int ATTRS_29_INDEX_9 = 0x00000009;
	public static final int ATTRS_34_INDEX_10 = 0x0000000A;
	public static final int ATTRS_51_INDEX_1 = 0x00000001;
	public static final int ATTRS_74_INDEX_21 = 0x00000015;
	public static final int ATTRS_82_INDEX_1 = 0x00000001;
	public static final int ATTRS_101_INDEX_19 = 0x00000013;
	public static final int ATTRS_120_INDEX_1 = 0x00000001;
	public static final int ATTRS_132_INDEX_16 = 0x00000010;
	public static final int ATTRS_132_INDEX_70 = 0x00000046;
	public static final int ATTRS_13_INDEX_1 = 0x00000001;
	public static final int ATTRS_29_INDEX_10 = 0x0000000A;
	public static final int ATTRS_34_INDEX_11 = 0x0000000B;
	public static final int ATTRS_101_INDEX_20 = 0x00000014;
	public static final int ATTRS_120_INDEX_2 = 0x00000002;
	public static final int ATTRS_132_INDEX_17 = 0x00000011;
	public static final int ATTRS_132_INDEX_71 = 0x00000047;
	public static final int ATTRS_13_INDEX_2 = 0x00000002;
	public static final int ATTRS_29_INDEX_11 = 0x0000000B;
	public static final int ATTRS_34_INDEX_12 = 0x0000000C;
	public static final int ATTRS_75_INDEX_0 = 0x00000000;
	/**
	 * ATTRS_83 has two entries, 2130969631 and 2130969639, both named. That pair also appears in
	 * ATTRS_49, ATTRS_74, ATTRS_78, ATTRS_101 and ATTRS_132, where no constant here names its
	 * positions.
	 */
	public static final int ATTRS_83_INDEX_0 = 0x00000000;
	public static final int ATTRS_101_INDEX_21 = 0x00000015;
	public static final int ATTRS_120_INDEX_3 = 0x00000003;
	public static final int ATTRS_132_INDEX_18 = 0x00000012;
	public static final int ATTRS_29_INDEX_12 = 0x0000000C;
	public static final int ATTRS_34_INDEX_13 = 0x0000000D;
	public static final int ATTRS_75_INDEX_1 = 0x00000001;
	public static final int ATTRS_83_INDEX_1 = 0x00000001;
	public static final int ATTRS_101_INDEX_22 = 0x00000016;
	public static final int ATTRS_120_INDEX_4 = 0x00000004;
	public static final int ATTRS_132_INDEX_19 = 0x00000013;
	/**
	 * Selects ATTRS_133[0], 16842804; ATTRS_86 starts with the same value, but the two arrays
	 * differ after that.
	 */
	public static final int ATTRS_133_INDEX_0 = 0x00000000;
	/**
	 * Each array initializer runs once, in the static initializer, when the class is first
	 * initialized. The final modifier fixes only the reference: the elements can still be written,
	 * and any write is seen by every reader of the field. ATTRS_1 has 29 entries in ascending
	 * order, and no index constant here names any of its positions.
	 */
	public static final int[] ATTRS_1 = new int[]
	{
		2130968657, 2130968664, 2130968665, 2130968885,
		2130968886, 2130968887, 2130968888, 2130968889,
		2130968890, 2130968929, 2130968960, 2130968961,
		2130969009, 2130969138, 2130969146, 2130969152,
		2130969153, 2130969157, 2130969177, 2130969212,
		2130969362, 2130969497, 2130969557, 2130969577,
		2130969578, 2130969741, 2130969745, 2130969912,
		2130969926
	};
	/**
	 * ATTRS_2 holds one value, 16842931, which is also the first entry of ATTRS_43, ATTRS_68 and
	 * ATTRS_101.
	 */
	public static final int[] ATTRS_2 = new int[]
	{
		16842931
	};
	/**
	 * ATTRS_3 holds one value, 16843071, which is also the first entry of ATTRS_27.
	 */
	public static final int[] ATTRS_3 = new int[]
	{
		16843071
	};
	/**
	 * ATTRS_4 has length 0: a loop over it runs zero times, and reading any index throws
	 * ArrayIndexOutOfBoundsException. No index constant here refers to it. ATTRS_14 is also empty
	 * but is a distinct object, so comparing the two with == gives false.
	 */
	public static final int[] ATTRS_4 = new int[]
	{

	};
	/**
	 * ATTRS_5 has six entries, and five of them, all except 2130968817, also occur in ATTRS_1, in
	 * the same relative order.
	 */
	public static final int[] ATTRS_5 = new int[]
	{
		2130968657, 2130968664, 2130968817, 2130969138,
		2130969745, 2130969926
	};
	public static final int[] ATTRS_6 = new int[]
	{
		2130969042, 2130969183
	};
	public static final int[] ATTRS_7 = new int[]
	{
		16842994, 2130968721, 2130968724, 2130969350,
		2130969351, 2130969492, 2130969653, 2130969661
	};
	/**
	 * ATTRS_8 and ATTRS_123 have identical contents but are separate array objects: Arrays.equals
	 * on them returns true, == returns false, and writing an element of one leaves the other
	 * unchanged.
	 */
	public static final int[] ATTRS_8 = new int[]
	{
		16843036, 16843156, 16843157, 16843158,
		16843532, 16843533
	};
	/**
	 * 16843161 is the second entry here, and the first entry of both ATTRS_10 and ATTRS_124, so it
	 * sits at a different position depending on the array.
	 */
	public static final int[] ATTRS_9 = new int[]
	{
		16842960, 16843161
	};
	public static final int[] ATTRS_10 = new int[]
	{
		16843161, 16843849, 16843850, 16843851
	};
	/**
	 * ATTRS_11 has nine entries, all named by constants. Its value at position 3, 2130969009,
	 * occurs in many other arrays too, among them ATTRS_46, ATTRS_47, ATTRS_49, ATTRS_74,
	 * ATTRS_101 and ATTRS_120.
	 */
	public static final int[] ATTRS_11 = new int[]
	{
		16842964, 16843919, 16844096, 2130969009,
		2130969043, 2130969333, 2130969334, 2130969335,
		2130969705
	};
	public static final int[] ATTRS_12 = new int[]
	{
		2130969696, 2130969697, 2130969701, 2130969702
	};
	public static final int[] ATTRS_13 = new int[]
	{
		2130969329, 2130969330, 2130969331
	};
	/**
	 * ATTRS_14 is empty, like ATTRS_4, and any index read on it throws.
	 */
	public static final int[] ATTRS_14 = new int[]
	{

	};
	public static final int[] ATTRS_15 = new int[]
	{
		16843033, 2130969684, 2130969909, 2130969910
	};
	public static final int[] ATTRS_16 = new int[]
	{
		16843074, 2130969895, 2130969896, 2130969897
	};
	public static final int[] ATTRS_17 = new int[]
	{
		16842804, 16843117, 16843118, 16843119,
		16843120, 16843666, 16843667
	};
	public static final int[] ATTRS_18 = new int[]
	{
		16842804, 2130968651, 2130968652, 2130968653,
		2130968654, 2130968655, 2130968988, 2130968989,
		2130968990, 2130968991, 2130968993, 2130968994,
		2130968995, 2130968996, 2130969013, 2130969077,
		2130969113, 2130969122, 2130969250, 2130969338,
		2130969813, 2130969868
	};
	/**
	 * ATTRS_19 has 127 entries in ascending order, and no index constant here names any of its
	 * positions.
	 */
	public static final int[] ATTRS_19 = new int[]
	{
		16842839, 16842926, 2130968579, 2130968580,
		2130968581, 2130968582, 2130968583, 2130968584,
		2130968585, 2130968586, 2130968587, 2130968588,
		2130968589, 2130968590, 2130968591, 2130968593,
		2130968594, 2130968595, 2130968596, 2130968597,
		2130968598, 2130968599, 2130968600, 2130968601,
		2130968602, 2130968603, 2130968604, 2130968605,
		2130968606, 2130968607, 2130968608, 2130968609,
		2130968610, 2130968611, 2130968616, 2130968623,
		2130968624, 2130968625, 2130968626, 2130968649,
		2130968694, 2130968713, 2130968714, 2130968715,
		2130968716, 2130968717, 2130968726, 2130968727,
		2130968754, 2130968765, 2130968830, 2130968831,
		2130968832, 2130968834, 2130968835, 2130968836,
		2130968837, 2130968856, 2130968858, 2130968869,
		2130968900, 2130968951, 2130968956, 2130968957,
		2130968963, 2130968968, 2130969000, 2130969001,
		2130969005, 2130969006, 2130969008, 2130969152,
		2130969171, 2130969346, 2130969347, 2130969348,
		2130969349, 2130969352, 2130969353, 2130969354,
		2130969355, 2130969356, 2130969357, 2130969358,
		2130969359, 2130969360, 2130969527, 2130969528,
		2130969529, 2130969556, 2130969558, 2130969585,
		2130969587, 2130969588, 2130969589, 2130969618,
		2130969624, 2130969626, 2130969627, 2130969672,
		2130969673, 2130969775, 2130969836, 2130969838,
		2130969839, 2130969840, 2130969842, 2130969843,
		2130969844, 2130969845, 2130969856, 2130969857,
		2130969929, 2130969930, 2130969932, 2130969933,
		2130969990, 2130970005, 2130970006, 2130970007,
		2130970008, 2130970009, 2130970010, 2130970011,
		2130970012, 2130970013, 2130970014
	};
	public static final int[] ATTRS_20 = new int[]
	{
		2130968658, 2130968668, 2130968669, 2130968671,
		2130968672, 2130968673, 2130969154, 2130969155,
		2130969421, 2130969505, 2130969988, 2130969989
	};
	public static final int[] ATTRS_21 = new int[]
	{
		16843065, 2130969143, 2130969178, 2130969436,
		2130969645, 2130969647, 2130969941, 2130969944,
		2130969949
	};
	public static final int[] ATTRS_22 = new int[]
	{
		2130968621, 2130968666, 2130969009, 2130969061,
		2130969062, 2130969063, 2130969064, 2130969065,
		2130969066, 2130969067, 2130969147, 2130969430,
		2130969496, 2130969520, 2130969522, 2130969523,
		2130969599
	};
	public static final int[] ATTRS_23 = new int[]
	{
		16843072, 2130968875, 2130969206
	};
	/**
	 * ATTRS_24 has 24 entries; its last, at position 23, is 2130969644, reached through
	 * ATTRS_24_INDEX_23.
	 */
	public static final int[] ATTRS_24 = new int[]
	{
		16843039, 16843040, 16843840, 2130968666,
		2130968680, 2130968681, 2130968682, 2130968683,
		2130968684, 2130968686, 2130968687, 2130968688,
		2130968689, 2130969130, 2130969367, 2130969368,
		2130969369, 2130969520, 2130969522, 2130969523,
		2130969526, 2130969631, 2130969639, 2130969644
	};
	public static final int[] ATTRS_25 = new int[]
	{
		2130968631
	};
	public static final int[] ATTRS_26 = new int[]
	{
		2130969584, 2130969642
	};
	/**
	 * ATTRS_27 has thirteen entries, of which only position 3 has a constant. Its first entry
	 * equals the single value of ATTRS_3.
	 */
	public static final int[] ATTRS_27 = new int[]
	{
		16843071, 16843072, 2130968730, 2130968731,
		2130968732, 2130968734, 2130968735, 2130968736,
		2130968891, 2130968892, 2130968894, 2130968895,
		2130968897
	};
	public static final int[] ATTRS_28 = new int[]
	{
		16843016, 2130968751, 2130968752, 2130968753
	};
	/**
	 * ATTRS_29 has 42 entries, so ATTRS_29_INDEX_41 names its last one, 2130969873, and any
	 * position above 41 throws.
	 */
	public static final int[] ATTRS_29 = new int[]
	{
		16842804, 16842901, 16842904, 16842923,
		16843039, 16843087, 16843237, 2130968757,
		2130968758, 2130968762, 2130968763, 2130968766,
		2130968767, 2130968768, 2130968770, 2130968771,
		2130968772, 2130968773, 2130968774, 2130968775,
		2130968776, 2130968781, 2130968782, 2130968783,
		2130968785, 2130968810, 2130968811, 2130968812,
		2130968813, 2130968814, 2130968815, 2130968816,
		2130969027, 2130969144, 2130969158, 2130969163,
		2130969602, 2130969631, 2130969639, 2130969649,
		2130969858, 2130969873
	};
	public static final int[] ATTRS_30 = new int[]
	{
		2130968756, 2130968777, 2130968778, 2130968779,
		2130969628, 2130969662, 2130969664
	};
	public static final int[] ATTRS_31 = new int[]
	{
		2130969179, 2130969181, 2130969182
	};
	public static final int[] ATTRS_32 = new int[]
	{
		2130968806, 2130968809
	};
	public static final int[] ATTRS_33 = new int[]
	{
		2130968807, 2130969401, 2130969629
	};
	/**
	 * ATTRS_34 has 24 entries, and each position from 0 to 23 has a constant.
	 */
	public static final int[] ATTRS_34 = new int[]
	{
		2130968821, 2130968822, 2130968823, 2130968898,
		2130969045, 2130969046, 2130969047, 2130969048,
		2130969049, 2130969050, 2130969051, 2130969052,
		2130969060, 2130969124, 2130969424, 2130969612,
		2130969614, 2130969706, 2130969912, 2130969914,
		2130969915, 2130969922, 2130969925, 2130969928
	};
	public static final int[] ATTRS_35 = new int[]
	{
		2130969260, 2130969261
	};
	public static final int[] ATTRS_36 = new int[]
	{
		16843173, 16843551, 16844359, 2130968632,
		2130969235
	};
	public static final int[] ATTRS_37 = new int[]
	{
		16843015, 2130968718, 2130968728, 2130968729
	};
	/**
	 * ATTRS_38 has 124 entries and ATTRS_41 has 122; they share long runs of equal values, but
	 * positions are not aligned between them. No index constant here names positions in either.
	 */
	public static final int[] ATTRS_38 = new int[]
	{
		16842948, 16842960, 16842972, 16842996,
		16842997, 16842999, 16843000, 16843001,
		16843002, 16843039, 16843040, 16843071,
		16843072, 16843551, 16843552, 16843553,
		16843554, 16843555, 16843556, 16843557,
		16843558, 16843559, 16843560, 16843701,
		16843702, 16843770, 16843840, 2130968636,
		2130968639, 2130968675, 2130968676, 2130968677,
		2130968749, 2130968880, 2130968881, 2130968987,
		2130969093, 2130969094, 2130969095, 2130969096,
		2130969097, 2130969098, 2130969099, 2130969100,
		2130969101, 2130969102, 2130969103, 2130969104,
		2130969105, 2130969107, 2130969108, 2130969109,
		2130969110, 2130969111, 2130969134, 2130969265,
		2130969266, 2130969267, 2130969268, 2130969269,
		2130969270, 2130969271, 2130969272, 2130969273,
		2130969274, 2130969275, 2130969276, 2130969277,
		2130969278, 2130969279, 2130969280, 2130969281,
		2130969282, 2130969283, 2130969284, 2130969285,
		2130969286, 2130969287, 2130969288, 2130969289,
		2130969290, 2130969291, 2130969292, 2130969293,
		2130969294, 2130969295, 2130969296, 2130969297,
		2130969298, 2130969299, 2130969300, 2130969301,
		2130969302, 2130969303, 2130969304, 2130969305,
		2130969306, 2130969307, 2130969308, 2130969309,
		2130969310, 2130969312, 2130969313, 2130969314,
		2130969315, 2130969316, 2130969317, 2130969318,
		2130969319, 2130969320, 2130969324, 2130969332,
		2130969486, 2130969487, 2130969535, 2130969543,
		2130969549, 2130969579, 2130969580, 2130969581,
		2130969952, 2130969954, 2130969956, 2130969995
	};
	public static final int[] ATTRS_39 = new int[]
	{
		16842948, 16842965, 16842966, 16842967,
		16842968, 16842969, 16842972, 16842996,
		16842997, 16842998, 16842999, 16843000,
		16843001, 16843002, 16843039, 16843040,
		16843071, 16843072, 16843699, 16843700,
		16843701, 16843702, 16843840, 16844091,
		16844092, 2130968675, 2130968676, 2130968677,
		2130968749, 2130968798, 2130968799, 2130968800,
		2130968801, 2130968802, 2130968877, 2130968880,
		2130968881, 2130969093, 2130969094, 2130969095,
		2130969096, 2130969097, 2130969098, 2130969099,
		2130969100, 2130969101, 2130969102, 2130969103,
		2130969104, 2130969105, 2130969107, 2130969108,
		2130969109, 2130969110, 2130969111, 2130969134,
		2130969254, 2130969265, 2130969266, 2130969267,
		2130969268, 2130969269, 2130969270, 2130969271,
		2130969272, 2130969273, 2130969274, 2130969275,
		2130969276, 2130969277, 2130969278, 2130969279,
		2130969280, 2130969281, 2130969282, 2130969283,
		2130969284, 2130969285, 2130969286, 2130969287,
		2130969288, 2130969289, 2130969290, 2130969291,
		2130969292, 2130969293, 2130969294, 2130969295,
		2130969296, 2130969297, 2130969298, 2130969299,
		2130969300, 2130969301, 2130969302, 2130969303,
		2130969304, 2130969305, 2130969306, 2130969307,
		2130969308, 2130969309, 2130969310, 2130969312,
		2130969313, 2130969314, 2130969315, 2130969316,
		2130969317, 2130969318, 2130969319, 2130969320,
		2130969324, 2130969325, 2130969332
	};
	public static final int[] ATTRS_40 = new int[]
	{
		2130968883, 2130969548
	};
	public static final int[] ATTRS_41 = new int[]
	{
		16842948, 16842960, 16842972, 16842996,
		16842997, 16842999, 16843000, 16843001,
		16843002, 16843039, 16843040, 16843071,
		16843072, 16843189, 16843190, 16843551,
		16843552, 16843553, 16843554, 16843555,
		16843556, 16843557, 16843558, 16843559,
		16843560, 16843701, 16843702, 16843770,
		16843840, 2130968636, 2130968639, 2130968675,
		2130968676, 2130968677, 2130968749, 2130968876,
		2130968880, 2130968881, 2130968949, 2130968987,
		2130969093, 2130969094, 2130969095, 2130969096,
		2130969097, 2130969098, 2130969099, 2130969100,
		2130969101, 2130969102, 2130969103, 2130969104,
		2130969105, 2130969107, 2130969108, 2130969109,
		2130969110, 2130969111, 2130969134, 2130969265,
		2130969266, 2130969267, 2130969268, 2130969269,
		2130969270, 2130969271, 2130969272, 2130969273,
		2130969274, 2130969275, 2130969276, 2130969277,
		2130969278, 2130969279, 2130969280, 2130969281,
		2130969282, 2130969284, 2130969285, 2130969286,
		2130969287, 2130969288, 2130969289, 2130969290,
		2130969291, 2130969292, 2130969293, 2130969294,
		2130969295, 2130969296, 2130969297, 2130969298,
		2130969299, 2130969300, 2130969301, 2130969302,
		2130969303, 2130969304, 2130969305, 2130969307,
		2130969308, 2130969309, 2130969310, 2130969312,
		2130969313, 2130969314, 2130969315, 2130969316,
		2130969317, 2130969318, 2130969319, 2130969320,
		2130969324, 2130969332, 2130969486, 2130969487,
		2130969535, 2130969543, 2130969549, 2130969581,
		2130969954, 2130969956
	};
	public static final int[] ATTRS_42 = new int[]
	{
		2130969234, 2130969704
	};
	public static final int[] ATTRS_43 = new int[]
	{
		16842931, 2130969257, 2130969258, 2130969259,
		2130969311, 2130969322, 2130969323
	};
	public static final int[] ATTRS_44 = new int[]
	{
		2130968647, 2130968923, 2130968924, 2130968925,
		2130968926, 2130968927, 2130968928, 2130968930,
		2130968931, 2130968932, 2130969432
	};
	public static final int[] ATTRS_45 = new int[]
	{
		2130968645, 2130968646, 2130968674, 2130968829,
		2130968992, 2130969129, 2130969671, 2130969880
	};
	public static final int[] ATTRS_46 = new int[]
	{
		2130969009
	};
	public static final int[] ATTRS_47 = new int[]
	{
		2130968820, 2130969009, 2130969053, 2130969054,
		2130969144, 2130969649, 2130969654
	};
	public static final int[] ATTRS_48 = new int[]
	{
		2130968678, 2130968679
	};
	public static final int[] ATTRS_49 = new int[]
	{
		16842766, 2130968666, 2130968667, 2130968693,
		2130969009, 2130969027, 2130969068, 2130969069,
		2130969144, 2130969156, 2130969423, 2130969574,
		2130969602, 2130969631, 2130969639, 2130969649,
		2130969982
	};
	public static final int[] ATTRS_50 = new int[]
	{
		2130968678
	};
	public static final int[] ATTRS_51 = new int[]
	{
		2130969223, 2130969344
	};
	public static final int[] ATTRS_52 = new int[]
	{
		2130969114, 2130969115, 2130969116, 2130969117,
		2130969118, 2130969119, 2130969120
	};
	public static final int[] ATTRS_53 = new int[]
	{
		16844082, 16844083, 16844095, 16844143,
		16844144, 2130969112, 2130969121, 2130969122,
		2130969123, 2130969961
	};
	/**
	 * ATTRS_54 has three entries, each named by a constant.
	 */
	public static final int[] ATTRS_54 = new int[]
	{
		16843017, 16843264, 2130969126
	};
	/**
	 * ATTRS_56 has ATTRS_55's values without its middle entry, 16842960, so 16842961 sits at
	 * position 2 here and at position 1 in ATTRS_56.
	 */
	public static final int[] ATTRS_55 = new int[]
	{
		16842755, 16842960, 16842961
	};
	public static final int[] ATTRS_56 = new int[]
	{
		16842755, 16842961
	};
	public static final int[] ATTRS_57 = new int[]
	{
		16843165, 16843166, 16843169, 16843170,
		16843171, 16843172, 16843265, 16843275,
		16844048, 16844049, 16844050, 16844051
	};
	public static final int[] ATTRS_58 = new int[]
	{
		16843173, 16844052
	};
	public static final int[] ATTRS_59 = new int[]
	{
		2130968634, 2130968690, 2130968712, 2130968899,
		2130968920, 2130969172, 2130969173, 2130969174,
		2130969175, 2130969518, 2130969604, 2130969605,
		2130969609, 2130969997
	};
	public static final int[] ATTRS_60 = new int[]
	{
		2130969367, 2130969368, 2130969369, 2130969520,
		2130969522, 2130969523, 2130969526
	};
	public static final int[] ATTRS_61 = new int[]
	{
		16843551, 16843552, 16843553, 16843554,
		16843555, 16843556, 16843557, 16843558,
		16843559, 16843560, 16843770, 16843840,
		2130968922, 2130969128, 2130969486, 2130969488,
		2130969952, 2130969954, 2130969956
	};
	/**
	 * ATTRS_62 and ATTRS_64 each have 21 entries and agree in positions 0 to 15, but from position
	 * 16 they differ: ATTRS_62[16] is 2130969999, while ATTRS_64[16] is 2130969998.
	 */
	public static final int[] ATTRS_62 = new int[]
	{
		16843551, 16843554, 16843555, 16843556,
		16843557, 16843558, 16843559, 16843560,
		16843770, 16843840, 2130968922, 2130969128,
		2130969486, 2130969488, 2130969954, 2130969956,
		2130969999, 2130970000, 2130970001, 2130970002,
		2130970003
	};
	public static final int[] ATTRS_63 = new int[]
	{
		2130968922, 2130968987, 2130969128, 2130969232,
		2130969488, 2130969535, 2130969537, 2130969538,
		2130969539, 2130969540, 2130969665, 2130969954
	};
	public static final int[] ATTRS_64 = new int[]
	{
		16843551, 16843554, 16843555, 16843556,
		16843557, 16843558, 16843559, 16843560,
		16843770, 16843840, 2130968922, 2130969128,
		2130969486, 2130969488, 2130969954, 2130969956,
		2130969998, 2130969999, 2130970000, 2130970001,
		2130970002
	};
	public static final int[] ATTRS_65 = new int[]
	{
		2130969128, 2130969488, 2130969489, 2130969490,
		2130969507, 2130969509, 2130969510, 2130969958,
		2130969959, 2130969960, 2130969992, 2130969993,
		2130969994
	};
	public static final int[] ATTRS_66 = new int[]
	{
		16842948, 16842996, 16842997, 16842999,
		16843000, 16843001, 16843002, 16843701,
		16843702, 2130968675, 2130968676, 2130968677,
		2130968749, 2130968880, 2130968881, 2130969134,
		2130969265, 2130969266, 2130969267, 2130969268,
		2130969269, 2130969270, 2130969271, 2130969272,
		2130969273, 2130969274, 2130969275, 2130969276,
		2130969277, 2130969278, 2130969279, 2130969280,
		2130969281, 2130969282, 2130969283, 2130969284,
		2130969285, 2130969286, 2130969287, 2130969288,
		2130969289, 2130969290, 2130969291, 2130969292,
		2130969293, 2130969294, 2130969295, 2130969296,
		2130969297, 2130969298, 2130969300, 2130969301,
		2130969302, 2130969303, 2130969304, 2130969305,
		2130969306, 2130969307, 2130969308, 2130969309,
		2130969310, 2130969312, 2130969313, 2130969314,
		2130969315, 2130969316, 2130969317, 2130969318,
		2130969319, 2130969320, 2130969324, 2130969332,
		2130969422, 2130969427, 2130969435, 2130969439
	};
	public static final int[] ATTRS_67 = new int[]
	{
		16842927, 16842948, 16843046, 16843047,
		16843048, 2130968961, 2130968966, 2130969428,
		2130969648
	};
	public static final int[] ATTRS_68 = new int[]
	{
		16842931, 16842996, 16842997, 16843137
	};
	public static final int[] ATTRS_69 = new int[]
	{
		2130969176, 2130969180
	};
	public static final int[] ATTRS_70 = new int[]
	{
		16843436, 16843437
	};
	public static final int[] ATTRS_71 = new int[]
	{
		2130968659, 2130968660, 2130968661, 2130968662
	};
	public static final int[] ATTRS_72 = new int[]
	{
		2130969373, 2130969374, 2130969375, 2130969376,
		2130969377, 2130969378
	};
	public static final int[] ATTRS_73 = new int[]
	{
		16843296, 16843916, 2130969657, 2130969658,
		2130969659, 2130969660
	};
	/**
	 * ATTRS_74 has 22 entries; index constants here name all but positions 17 and 18.
	 */
	public static final int[] ATTRS_74 = new int[]
	{
		16842964, 16843191, 16843192, 16843193,
		16843194, 16843237, 2130968666, 2130968667,
		2130968908, 2130969009, 2130969157, 2130969159,
		2130969160, 2130969161, 2130969164, 2130969165,
		2130969602, 2130969631, 2130969639, 2130969733,
		2130969734, 2130969927
	};
	public static final int[] ATTRS_75 = new int[]
	{
		16842766, 2130968755, 2130969628, 2130969664
	};
	/**
	 * ATTRS_76 has ten entries; index constants here name all but positions 0 and 5.
	 */
	public static final int[] ATTRS_76 = new int[]
	{
		16843277, 2130968935, 2130968936, 2130968937,
		2130968938, 2130969503, 2130969586, 2130970015,
		2130970016, 2130970017
	};
	public static final int[] ATTRS_77 = new int[]
	{
		16843191, 16843192, 16843193, 16843194,
		2130969204, 2130969216, 2130969217, 2130969224,
		2130969225, 2130969229
	};
	/**
	 * ATTRS_78 has thirteen entries; index constants here name all but positions 8, 9 and 10.
	 */
	public static final int[] ATTRS_78 = new int[]
	{
		16843237, 2130968733, 2130968757, 2130968759,
		2130968760, 2130968761, 2130968762, 2130969602,
		2130969631, 2130969639, 2130969698, 2130969733,
		2130969734
	};
	/**
	 * ATTRS_79 has eleven entries; constants here name positions 0 to 4 and 6 to 10, so position
	 * 5, holding 2130968728, has none.
	 */
	public static final int[] ATTRS_79 = new int[]
	{
		16843015, 2130968718, 2130968720, 2130968722,
		2130968723, 2130968728, 2130968748, 2130968764,
		2130969031, 2130969038, 2130969985
	};
	public static final int[] ATTRS_80 = new int[]
	{
		2130969699, 2130969700
	};
	public static final int[] ATTRS_81 = new int[]
	{
		2130968962, 2130968964, 2130968965, 2130968967,
		2130969251
	};
	public static final int[] ATTRS_82 = new int[]
	{
		2130968728, 2130969985
	};
	public static final int[] ATTRS_83 = new int[]
	{
		2130969631, 2130969639
	};
	public static final int[] ATTRS_84 = new int[]
	{
		2130969883, 2130969884, 2130969885, 2130969945,
		2130969946, 2130969947
	};
	public static final int[] ATTRS_85 = new int[]
	{
		16843958, 16844159, 2130969338
	};
	public static final int[] ATTRS_86 = new int[]
	{
		16842804, 16844159, 2130969338
	};
	public static final int[] ATTRS_87 = new int[]
	{
		2130968808, 2130969233
	};
	public static final int[] ATTRS_88 = new int[]
	{
		2130969363, 2130969365, 2130969496, 2130969742,
		2130969913
	};
	public static final int[] ATTRS_89 = new int[]
	{
		16842766, 16842960, 16843156, 16843230,
		16843231, 16843232
	};
	public static final int[] ATTRS_90 = new int[]
	{
		16842754, 16842766, 16842960, 16843014,
		16843156, 16843230, 16843231, 16843233,
		16843234, 16843235, 16843236, 16843237,
		16843375, 2130968592, 2130968612, 2130968614,
		2130968633, 2130968884, 2130969164, 2130969165,
		2130969506, 2130969646, 2130969935
	};
	public static final int[] ATTRS_91 = new int[]
	{
		16842926, 16843052, 16843053, 16843054,
		16843055, 16843056, 16843057, 2130969573,
		2130969735
	};
	public static final int[] ATTRS_92 = new int[]
	{
		2130969440, 2130969441, 2130969442, 2130969443,
		2130969444, 2130969445
	};
	public static final int[] ATTRS_93 = new int[]
	{
		2130968636, 2130968639, 2130968987, 2130969485,
		2130969487, 2130969535, 2130969579, 2130969580,
		2130969581, 2130969954
	};
	public static final int[] ATTRS_94 = new int[]
	{
		2130969508, 2130969511
	};
	public static final int[] ATTRS_95 = new int[]
	{
		2130968642, 2130968921, 2130969254, 2130969446,
		2130969486, 2130969650
	};
	public static final int[] ATTRS_96 = new int[]
	{
		2130968939, 2130969255
	};
	public static final int[] ATTRS_97 = new int[]
	{
		2130969810, 2130969811, 2130969812
	};
	public static final int[] ATTRS_98 = new int[]
	{
		16843093, 16843097, 16843173, 2130969366,
		2130969631
	};
	public static final int[] ATTRS_99 = new int[]
	{
		2130968666, 2130969009, 2130969202, 2130969203,
		2130969208, 2130969209, 2130969213, 2130969214,
		2130969215, 2130969227, 2130969228, 2130969229,
		2130969238, 2130969429
	};
	public static final int[] ATTRS_100 = new int[]
	{
		2130969137, 2130969211, 2130969431, 2130969520,
		2130969526
	};
	/**
	 * ATTRS_101 has 35 entries, so ATTRS_101_INDEX_34 names its last one, 2130969936.
	 */
	public static final int[] ATTRS_101 = new int[]
	{
		16842931, 16842964, 16842973, 16843039,
		2130968696, 2130968964, 2130968965, 2130968998,
		2130969009, 2130969137, 2130969203, 2130969205,
		2130969207, 2130969208, 2130969209, 2130969210,
		2130969215, 2130969216, 2130969217, 2130969218,
		2130969219, 2130969220, 2130969221, 2130969222,
		2130969226, 2130969229, 2130969230, 2130969429,
		2130969631, 2130969639, 2130969736, 2130969737,
		2130969738, 2130969739, 2130969936
	};
	public static final int[] ATTRS_102 = new int[]
	{
		2130968805, 2130969808
	};
	public static final int[] ATTRS_103 = new int[]
	{
		2130968648, 2130968984, 2130968985, 2130968986,
		2130969336, 2130969418, 2130969426, 2130969491,
		2130969501, 2130969513, 2130969603, 2130969679,
		2130969680, 2130969681, 2130969682, 2130969683,
		2130969937, 2130969938, 2130969939
	};
	public static final int[] ATTRS_104 = new int[]
	{
		16843126, 16843465, 2130969517
	};
	public static final int[] ATTRS_105 = new int[]
	{
		2130969695
	};
	public static final int[] ATTRS_106 = new int[]
	{
		16842972, 16843551, 2130969299, 2130969486,
		2130969995
	};
	public static final int[] ATTRS_107 = new int[]
	{
		2130969401
	};
	public static final int[] ATTRS_108 = new int[]
	{
		2130969437, 2130969987
	};
	public static final int[] ATTRS_109 = new int[]
	{
		2130969519, 2130969525
	};
	public static final int[] ATTRS_110 = new int[]
	{
		16842948, 16842987, 16842993, 2130969070,
		2130969071, 2130969072, 2130969073, 2130969074,
		2130969256, 2130969601, 2130969670, 2130969685
	};
	public static final int[] ATTRS_111 = new int[]
	{
		2130969185
	};
	public static final int[] ATTRS_112 = new int[]
	{
		2130968685
	};
	public static final int[] ATTRS_113 = new int[]
	{
		16842804, 16843087, 16843088, 2130968940,
		2130968943, 2130969009, 2130969125, 2130969145,
		2130969496, 2130969733, 2130969734, 2130969911
	};
	public static final int[] ATTRS_114 = new int[]
	{
		16842804, 16842970, 16843039, 16843087,
		16843088, 16843296, 16843364, 2130968637,
		2130968638, 2130968650, 2130968810, 2130968874,
		2130968942, 2130969132, 2130969137, 2130969145,
		2130969166, 2130969253, 2130969582, 2130969583,
		2130969615, 2130969616, 2130969617, 2130969740,
		2130969767, 2130969984, 2130969996
	};
	/**
	 * ATTRS_115 has ten entries, all named. Its values run upward from 2130968903 to 2130968913,
	 * skipping 2130968908, which appears instead at position 8 of ATTRS_74.
	 */
	public static final int[] ATTRS_115 = new int[]
	{
		2130968903, 2130968904, 2130968905, 2130968906,
		2130968907, 2130968909, 2130968910, 2130968911,
		2130968912, 2130968913
	};
	public static final int[] ATTRS_116 = new int[]
	{
		2130968891, 2130968892, 2130968893, 2130968894,
		2130968895, 2130968896, 2130968897, 2130969631,
		2130969639, 2130969733, 2130969734
	};
	/**
	 * ATTRS_117 has eight entries; constants here name only positions 2 to 6, so its first two and
	 * last entries have none.
	 */
	public static final int[] ATTRS_117 = new int[]
	{
		16843039, 16843040, 16843840, 2130968666,
		2130968680, 2130968902, 2130969631, 2130969639
	};
	public static final int[] ATTRS_118 = new int[]
	{
		16842766, 16842788, 16843078, 16843486,
		16843487, 2130969135, 2130969136, 2130969236,
		2130969237, 2130969438, 2130969881, 2130969882,
		2130969886, 2130969887, 2130969888, 2130969892,
		2130969893, 2130969894, 2130969898, 2130969941,
		2130969942, 2130969943, 2130969948
	};
	public static final int[] ATTRS_119 = new int[]
	{
		2130969667, 2130969668, 2130969669
	};
	public static final int[] ATTRS_120 = new int[]
	{
		16843039, 2130968613, 2130968640, 2130968663,
		2130968666, 2130968667, 2130969009, 2130969419,
		2130969631, 2130969639
	};
	public static final int[] ATTRS_121 = new int[]
	{
		16842930, 16843126, 16843131, 16843362,
		2130969557
	};
	public static final int[] ATTRS_122 = new int[]
	{
		16842960, 2130968882
	};
	/**
	 * ATTRS_123 repeats the contents of ATTRS_8 in a separate object; the two arrays are not
	 * linked to each other.
	 */
	public static final int[] ATTRS_123 = new int[]
	{
		16843036, 16843156, 16843157, 16843158,
		16843532, 16843533
	};
	/**
	 * ATTRS_124 holds one value, 16843161, which also appears in ATTRS_9 and ATTRS_10.
	 */
	public static final int[] ATTRS_124 = new int[]
	{
		16843161
	};
	public static final int[] ATTRS_125 = new int[]
	{
		2130968944
	};
	public static final int[] ATTRS_126 = new int[]
	{
		16843044, 16843045, 16843074, 2130969652,
		2130969678, 2130969771, 2130969772, 2130969776,
		2130969889, 2130969890, 2130969891, 2130969940,
		2130969950, 2130969951
	};
	public static final int[] ATTRS_127 = new int[]
	{
		2130969985
	};
	public static final int[] ATTRS_128 = new int[]
	{
		16842754, 16842994, 16843087
	};
	public static final int[] ATTRS_129 = new int[]
	{
		2130969779, 2130969780, 2130969781, 2130969782,
		2130969783, 2130969784, 2130969785, 2130969786,
		2130969787, 2130969788, 2130969789, 2130969790,
		2130969791, 2130969792, 2130969793, 2130969794,
		2130969795, 2130969796, 2130969797, 2130969798,
		2130969799, 2130969800, 2130969802, 2130969803,
		2130969805, 2130969806, 2130969807
	};
	/**
	 * ATTRS_130 has sixteen entries. Its last four values, 2130969113, 2130969122, 2130969813 and
	 * 2130969868, also end ATTRS_18 in the same order.
	 */
	public static final int[] ATTRS_130 = new int[]
	{
		16842901, 16842902, 16842903, 16842904,
		16842906, 16842907, 16843105, 16843106,
		16843107, 16843108, 16843692, 16844165,
		2130969113, 2130969122, 2130969813, 2130969868
	};
	public static final int[] ATTRS_131 = new int[]
	{
		2130969863
	};
	/**
	 * ATTRS_132 has 72 entries, the most of any array that has index constants here;
	 * ATTRS_132_INDEX_71 names its last entry, 2130969765.
	 */
	public static final int[] ATTRS_132 = new int[]
	{
		16842766, 16842906, 16843039, 16843071,
		16843088, 16843095, 16843098, 2130968701,
		2130968702, 2130968703, 2130968704, 2130968705,
		2130968706, 2130968707, 2130968708, 2130968709,
		2130968710, 2130968711, 2130968914, 2130968915,
		2130968916, 2130968917, 2130968918, 2130968919,
		2130969017, 2130969018, 2130969019, 2130969020,
		2130969021, 2130969022, 2130969023, 2130969024,
		2130969032, 2130969033, 2130969034, 2130969035,
		2130969036, 2130969037, 2130969039, 2130969040,
		2130969044, 2130969139, 2130969140, 2130969141,
		2130969142, 2130969148, 2130969149, 2130969150,
		2130969151, 2130969530, 2130969531, 2130969532,
		2130969533, 2130969534, 2130969545, 2130969546,
		2130969547, 2130969570, 2130969571, 2130969572,
		2130969631, 2130969639, 2130969688, 2130969689,
		2130969690, 2130969691, 2130969692, 2130969693,
		2130969694, 2130969763, 2130969764, 2130969765
	};
	public static final int[] ATTRS_133 = new int[]
	{
		16842804, 2130969025, 2130969026
	};
	public static final int[] ATTRS_134 = new int[]
	{
		16842927, 16843072, 2130968719, 2130968818,
		2130968819, 2130968885, 2130968886, 2130968887,
		2130968888, 2130968889, 2130968890, 2130969362,
		2130969364, 2130969420, 2130969429, 2130969494,
		2130969495, 2130969557, 2130969741, 2130969743,
		2130969744, 2130969912, 2130969916, 2130969917,
		2130969918, 2130969919, 2130969920, 2130969921,
		2130969923, 2130969924
	};
	public static final int[] ATTRS_135 = new int[]
	{
		16842804, 16842904, 16842965, 16842998,
		16843071, 16843072, 16843087, 2130968666
	};
	public static final int[] ATTRS_136 = new int[]
	{
		16843552, 16843553, 16843554, 16843555,
		16843556, 16843557, 16843558, 16843559,
		16843560, 16843770, 16843840, 2130969952
	};
	public static final int[] ATTRS_137 = new int[]
	{
		16842960, 2130968656, 2130968878, 2130968879,
		2130969003, 2130969255, 2130969483, 2130969535,
		2130969686, 2130969953, 2130969955
	};
	public static final int[] ATTRS_138 = new int[]
	{
		2130968882, 2130969595, 2130969596, 2130969597,
		2130969598
	};
	public static final int[] ATTRS_139 = new int[]
	{
		16842752, 16842970, 2130969521, 2130969524,
		2130969878
	};
	public static final int[] ATTRS_140 = new int[]
	{
		16842964, 2130968666, 2130968667
	};
	public static final int[] ATTRS_141 = new int[]
	{
		16842948
	};
	/**
	 * ATTRS_142 has three entries and no index constants. Its first value, 16842960, also appears
	 * in ATTRS_9, ATTRS_55, ATTRS_122 and others, at varying positions.
	 */
	public static final int[] ATTRS_142 = new int[]
	{
		16842960, 16842994, 16842995
	};
}
