/*
 * Acts as a whitelist of setting and option pairs. One static method joins a setting identifier
 * and an integer option with an underscore, then checks the result against a fixed set of string
 * case labels. A listed pair comes back as the same text and any other pair yields null, so a
 * non-null result serves both as a lookup key and as proof that the pair is recognised. No state
 * is kept, and calls need no particular order.
 */
package com.torterex.wsdk.domain.camera.constants;

/**
 * Has no fields and needs no instance; it is a plain class rather than a Java enum type, and its
 * only member is the static lookup below.
 */
public class CameraSettingOptionEnum {

	/**
	 * Builds the "setting_option" key for a known setting/option pair.
	 * 
	 * @param currentSettingEnum
	 *            the setting key
	 * @param key
	 *            the option value
	 * 
	 * @return the composite key, or null if the pair is not known
	 */
	public static String createKey(String currentSettingEnum, int key) {

		// String concatenation writes the int as decimal text with no padding, and a null setting
		// becomes the text "null", so compositeKey is never null and the switch cannot throw on
		// it. For example createKey("3", 12) builds "3_12", while createKey(null, 0) builds
		// "null_0", which matches no label and returns null. The setting text is used exactly as
		// given, so "03" or " 3" produces "03_0" or " 3_0", and neither is listed.
		String compositeKey = currentSettingEnum + "_" + key;
		// A switch on a String matches only when the whole composite text is equal to a label.
		// Every case returns, so nothing falls through and the order of the groups has no effect
		// on the result. A label that duplicates one already present is a compile error, which
		// keeps each pair listed once.
		switch (compositeKey) {

		// Setting 3 accepts every option from 0 to 12 without gaps; createKey("3", 13) builds
		// "3_13", falls to the default and returns null.
		case "3_0":
			return "3_0";
		case "3_1":
			return "3_1";
		case "3_2":
			return "3_2";
		case "3_3":
			return "3_3";
		case "3_4":
			return "3_4";
		case "3_5":
			return "3_5";
		case "3_6":
			return "3_6";
		case "3_7":
			return "3_7";
		case "3_8":
			return "3_8";
		case "3_9":
			return "3_9";
		case "3_10":
			return "3_10";
		case "3_11":
			return "3_11";
		case "3_12":
			return "3_12";

		// Settings 4 and 6 accept options 0 through 4, and setting 5 accepts 0 through 6.
		case "4_0":
			return "4_0";
		case "4_1":
			return "4_1";
		case "4_2":
			return "4_2";
		case "4_3":
			return "4_3";
		case "4_4":
			return "4_4";

		case "5_0":
			return "5_0";
		case "5_1":
			return "5_1";
		case "5_2":
			return "5_2";
		case "5_3":
			return "5_3";
		case "5_4":
			return "5_4";
		case "5_5":
			return "5_5";
		case "5_6":
			return "5_6";

		case "6_0":
			return "6_0";
		case "6_1":
			return "6_1";
		case "6_2":
			return "6_2";
		case "6_3":
			return "6_3";
		case "6_4":
			return "6_4";

		// Settings 8, 10 and 12 each accept only the options 0 and 1, so any other option for
		// them, such as createKey("8", 2), returns null.
		case "8_0":
			return "8_0";
		case "8_1":
			return "8_1";

		case "10_0":
			return "10_0";
		case "10_1":
			return "10_1";

		case "11_0":
			return "11_0";
		case "11_1":
			return "11_1";
		case "11_2":
			return "11_2";
		case "11_3":
			return "11_3";
		case "11_4":
			return "11_4";
		case "11_5":
			return "11_5";
		case "11_6":
			return "11_6";
		case "11_7":
			return "11_7";

		case "12_0":
			return "12_0";
		case "12_1":
			return "12_1";

		// Setting 13 has no option 6: createKey("13", 6) builds "13_6", which has no label and so
		// returns null, while options 5, 7 and 8 are listed.
		case "13_0":
			return "13_0";
		case "13_1":
			return "13_1";
		case "13_2":
			return "13_2";
		case "13_3":
			return "13_3";
		case "13_4":
			return "13_4";
		case "13_5":
			return "13_5";
		case "13_7":
			return "13_7";
		case "13_8":
			return "13_8";

		case "14_0":
			return "14_0";
		case "14_1":
			return "14_1";
		case "14_2":
			return "14_2";
		case "14_3":
			return "14_3";
		case "14_4":
			return "14_4";

		// Setting 7 has no option 0 and accepts 1 through 4, so createKey("7", 0) returns null.
		// Its group sits after setting 14 in the list, which does not change any result.
		case "7_1":
			return "7_1";
		case "7_2":
			return "7_2";
		case "7_3":
			return "7_3";
		case "7_4":
			return "7_4";

		case "9_0":
			return "9_0";
		case "9_1":
			return "9_1";

		case "15_0":
			return "15_0";
		case "15_1":
			return "15_1";
		case "15_2":
			return "15_2";
		case "15_3":
			return "15_3";
		case "15_4":
			return "15_4";
		case "15_5":
			return "15_5";
		case "15_6":
			return "15_6";
		case "15_7":
			return "15_7";
		case "15_8":
			return "15_8";

		// Setting 18 has no option 3 and accepts 0, 1, 2 and 4.
		case "18_0":
			return "18_0";
		case "18_1":
			return "18_1";
		case "18_2":
			return "18_2";
		case "18_4":
			return "18_4";

		case "16_0":
			return "16_0";
		case "16_1":
			return "16_1";
		case "16_2":
			return "16_2";

		// Setting 19 accepts 0 through 6, while setting 23 accepts only 0 and 1.
		case "19_0":
			return "19_0";
		case "19_1":
			return "19_1";
		case "19_2":
			return "19_2";
		case "19_3":
			return "19_3";
		case "19_4":
			return "19_4";
		case "19_5":
			return "19_5";
		case "19_6":
			return "19_6";

		case "23_0":
			return "23_0";
		case "23_1":
			return "23_1";

		// Setting 26 accepts every option from 0 to 8.
		case "26_0":
			return "26_0";
		case "26_1":
			return "26_1";
		case "26_2":
			return "26_2";
		case "26_3":
			return "26_3";
		case "26_4":
			return "26_4";
		case "26_5":
			return "26_5";
		case "26_6":
			return "26_6";
		case "26_7":
			return "26_7";
		case "26_8":
			return "26_8";

		case "24_0":
			return "24_0";
		case "24_1":
			return "24_1";
		case "24_2":
			return "24_2";
		case "24_3":
			return "24_3";
		case "24_4":
			return "24_4";

		case "21_0":
			return "21_0";
		case "21_1":
			return "21_1";

		case "25_0":
			return "25_0";
		case "25_1":
			return "25_1";
		case "25_2":
			return "25_2";

		case "22_0":
			return "22_0";
		case "22_1":
			return "22_1";
		case "22_2":
			return "22_2";
		case "22_3":
			return "22_3";
		case "22_4":
			return "22_4";
		case "22_5":
			return "22_5";
		case "22_6":
			return "22_6";
		case "22_7":
			return "22_7";

		// Setting 17 accepts options 0 to 4, then 6 and 8 to 11, and leaves out 5 and 7.
		case "17_0":
			return "17_0";
		case "17_1":
			return "17_1";
		case "17_2":
			return "17_2";
		case "17_3":
			return "17_3";
		case "17_4":
			return "17_4";
		case "17_6":
			return "17_6";
		case "17_8":
			return "17_8";
		case "17_9":
			return "17_9";
		case "17_10":
			return "17_10";
		case "17_11":
			return "17_11";

		case "20_0":
			return "20_0";
		case "20_1":
			return "20_1";

		case "27_0":
			return "27_0";
		case "27_1":
			return "27_1";
		case "27_2":
			return "27_2";

		case "29_0":
			return "29_0";
		case "29_1":
			return "29_1";
		case "29_2":
			return "29_2";
		case "29_3":
			return "29_3";
		case "29_4":
			return "29_4";
		case "29_5":
			return "29_5";
		case "29_6":
			return "29_6";
		case "29_7":
			return "29_7";
		case "29_8":
			return "29_8";

		// Setting 30 takes a sparse set rather than a run from zero: only 0, 1, 2, 5, 10, 30 and
		// 60 are accepted, so createKey("30", 3) returns null. Setting 31 follows directly and
		// accepts 0 to 6.
		case "30_0":
			return "30_0";
		case "30_1":
			return "30_1";
		case "30_2":
			return "30_2";
		case "30_5":
			return "30_5";
		case "30_10":
			return "30_10";
		case "30_30":
			return "30_30";
		case "30_60":
			return "30_60";
		case "31_0":
			return "31_0";
		case "31_1":
			return "31_1";
		case "31_2":
			return "31_2";
		case "31_3":
			return "31_3";
		case "31_4":
			return "31_4";
		case "31_5":
			return "31_5";
		case "31_6":
			return "31_6";

		// Setting 32 accepts a sparse set of values up to 3601 and has no options 1 to 3. For
		// example createKey("32", 3600) returns "32_3600", and createKey("32", 2) returns null.
		case "32_0":
			return "32_0";
		case "32_4":
			return "32_4";
		case "32_5":
			return "32_5";
		case "32_10":
			return "32_10";
		case "32_15":
			return "32_15";
		case "32_20":
			return "32_20";
		case "32_30":
			return "32_30";
		case "32_60":
			return "32_60";
		case "32_120":
			return "32_120";
		case "32_300":
			return "32_300";
		case "32_1800":
			return "32_1800";
		case "32_3600":
			return "32_3600";
		case "32_3601":
			return "32_3601";

		case "33_0":
			return "33_0";
		case "33_1":
			return "33_1";

		case "34_0":
			return "34_0";
		case "34_1":
			return "34_1";

		case "35_0":
			return "35_0";
		case "35_1":
			return "35_1";
		case "35_2":
			return "35_2";
		case "35_3":
			return "35_3";
		case "35_4":
			return "35_4";
		case "35_5":
			return "35_5";
		case "35_6":
			return "35_6";
		case "35_7":
			return "35_7";

		case "36_0":
			return "36_0";
		case "36_1":
			return "36_1";

		case "37_0":
			return "37_0";
		case "37_1":
			return "37_1";
		case "37_2":
			return "37_2";
		case "37_3":
			return "37_3";
		case "37_4":
			return "37_4";

		case "38_0":
			return "38_0";
		case "38_1":
			return "38_1";
		case "38_2":
			return "38_2";

		case "39_0":
			return "39_0";
		case "39_1":
			return "39_1";
		case "39_2":
			return "39_2";
		case "39_3":
			return "39_3";
		case "39_4":
			return "39_4";
		case "39_5":
			return "39_5";
		case "39_6":
			return "39_6";
		case "39_7":
			return "39_7";
		case "39_8":
			return "39_8";

		// Setting 28 uses the same option pattern as setting 17: 0 to 4, 6, and 8 to 11.
		case "28_0":
			return "28_0";
		case "28_1":
			return "28_1";
		case "28_2":
			return "28_2";
		case "28_3":
			return "28_3";
		case "28_4":
			return "28_4";
		case "28_6":
			return "28_6";
		case "28_8":
			return "28_8";
		case "28_9":
			return "28_9";
		case "28_10":
			return "28_10";
		case "28_11":
			return "28_11";

		case "1_0":
			return "1_0";
		case "1_1":
			return "1_1";
		case "1_2":
			return "1_2";
		case "1_3":
			return "1_3";

		// Setting 2 has neither option 0 nor option 3, and after 13 it jumps to 17, so
		// createKey("2", 14) returns null.
		case "2_1":
			return "2_1";
		case "2_2":
			return "2_2";
		case "2_4":
			return "2_4";
		case "2_5":
			return "2_5";
		case "2_6":
			return "2_6";
		case "2_7":
			return "2_7";
		case "2_8":
			return "2_8";
		case "2_9":
			return "2_9";
		case "2_10":
			return "2_10";
		case "2_11":
			return "2_11";

		case "2_12":
			return "2_12";

		case "2_13":
			return "2_13";
		case "2_17":
			return "2_17";

		case "40_0":
			return "40_0";

		case "40_1":
			return "40_1";

		// Settings 41 and 44 accept exactly the same options as setting 2: 1, 2, 4 to 13, and 17.
		case "41_1":
			return "41_1";
		case "41_2":
			return "41_2";
		case "41_4":
			return "41_4";
		case "41_5":
			return "41_5";
		case "41_6":
			return "41_6";
		case "41_7":
			return "41_7";
		case "41_8":
			return "41_8";
		case "41_9":
			return "41_9";
		case "41_10":
			return "41_10";
		case "41_11":
			return "41_11";
		case "41_12":
			return "41_12";
		case "41_13":
			return "41_13";
		case "41_17":
			return "41_17";

		// Settings 42 and 45 accept every option from 0 to 12.
		case "42_0":
			return "42_0";
		case "42_1":
			return "42_1";
		case "42_2":
			return "42_2";
		case "42_3":
			return "42_3";
		case "42_4":
			return "42_4";
		case "42_5":
			return "42_5";
		case "42_6":
			return "42_6";
		case "42_7":
			return "42_7";
		case "42_8":
			return "42_8";
		case "42_9":
			return "42_9";
		case "42_10":
			return "42_10";
		case "42_11":
			return "42_11";
		case "42_12":
			return "42_12";

		case "43_0":
			return "43_0";
		case "43_1":
			return "43_1";
		case "43_2":
			return "43_2";

		case "44_1":
			return "44_1";
		case "44_2":
			return "44_2";
		case "44_4":
			return "44_4";
		case "44_5":
			return "44_5";
		case "44_6":
			return "44_6";
		case "44_7":
			return "44_7";
		case "44_8":
			return "44_8";
		case "44_9":
			return "44_9";
		case "44_10":
			return "44_10";
		case "44_11":
			return "44_11";
		case "44_12":
			return "44_12";
		case "44_13":
			return "44_13";
		case "44_17":
			return "44_17";

		case "45_0":
			return "45_0";
		case "45_1":
			return "45_1";
		case "45_2":
			return "45_2";
		case "45_3":
			return "45_3";
		case "45_4":
			return "45_4";
		case "45_5":
			return "45_5";
		case "45_6":
			return "45_6";
		case "45_7":
			return "45_7";
		case "45_8":
			return "45_8";
		case "45_9":
			return "45_9";
		case "45_10":
			return "45_10";
		case "45_11":
			return "45_11";
		case "45_12":
			return "45_12";

		case "46_0":
			return "46_0";
		case "46_1":
			return "46_1";
		case "46_2":
			return "46_2";

		case "47_0":
			return "47_0";
		case "47_1":
			return "47_1";
		case "47_2":
			return "47_2";
		case "47_3":
			return "47_3";
		case "47_4":
			return "47_4";
		case "47_5":
			return "47_5";
		case "47_6":
			return "47_6";
		case "47_7":
			return "47_7";
		case "47_8":
			return "47_8";
		case "47_9":
			return "47_9";

		case "48_0":
			return "48_0";
		case "48_1":
			return "48_1";
		case "48_2":
			return "48_2";

		// Setting 49 accepts 0, 1 and 2 and then jumps to 100, so createKey("49", 50) returns
		// null.
		case "49_0":
			return "49_0";
		case "49_1":
			return "49_1";
		case "49_2":
			return "49_2";
		case "49_100":
			return "49_100";

		case "50_0":
			return "50_0";
		case "50_1":
			return "50_1";

		case "51_0":
			return "51_0";
		case "51_1":
			return "51_1";
		case "51_2":
			return "51_2";
		case "51_3":
			return "51_3";

		case "52_0":
			return "52_0";
		case "52_1":
			return "52_1";
		case "52_2":
			return "52_2";

		case "53_0":
			return "53_0";

		case "53_1":
			return "53_1";

		case "53_2":
			return "53_2";

		case "53_3":
			return "53_3";
		case "53_5":
			return "53_5";

		case "54_0":
			return "54_0";
		case "54_1":
			return "54_1";

		case "55_0":
			return "55_0";
		case "55_1":
			return "55_1";

		case "55_2":
			return "55_2";

		case "55_3":
			return "55_3";

		case "56_0":
			return "56_0";
		case "56_1":
			return "56_1";
		case "56_2":
			return "56_2";

		case "57_0":
			return "57_0";
		case "57_1":
			return "57_1";

		case "58_0":
			return "58_0";
		case "58_1":
			return "58_1";

		// Setting 59 has no option 5 and accepts 0 to 4, 6 and 7.
		case "59_0":
			return "59_0";
		case "59_1":
			return "59_1";
		case "59_2":
			return "59_2";
		case "59_3":
			return "59_3";
		case "59_4":
			return "59_4";
		case "59_6":
			return "59_6";
		case "59_7":
			return "59_7";

		// Settings 60 and 65 share the sparse list 0, 3, 4, 8, 15 and 30.
		case "60_0":
			return "60_0";
		case "60_3":
			return "60_3";
		case "60_4":
			return "60_4";
		case "60_8":
			return "60_8";
		case "60_15":
			return "60_15";
		case "60_30":
			return "60_30";

		// Settings 61 and 66 accept 0, 1, 2 and 4, and leave out 3.
		case "61_0":
			return "61_0";
		case "61_1":
			return "61_1";
		case "61_2":
			return "61_2";
		case "61_4":
			return "61_4";

		// Settings 62 and 67 accept only the ten large values listed, from 250000 up to 2400000.
		// The int is written without separators, so createKey("62", 250000) matches "62_250000",
		// while createKey("62", 0) returns null because this setting has no small options.
		case "62_250000":
			return "62_250000";
		case "62_400000":
			return "62_400000";
		case "62_600000":
			return "62_600000";
		case "62_700000":
			return "62_700000";
		case "62_800000":
			return "62_800000";
		case "62_1000000":
			return "62_1000000";
		case "62_1200000":
			return "62_1200000";
		case "62_1600000":
			return "62_1600000";
		case "62_2000000":
			return "62_2000000";
		case "62_2400000":
			return "62_2400000";

		case "63_0":
			return "63_0";
		case "63_1":
			return "63_1";
		case "63_2":
			return "63_2";
		case "63_4":
			return "63_4";

		case "64_0":
			return "64_0";
		case "64_1":
			return "64_1";
		case "64_2":
			return "64_2";
		case "64_3":
			return "64_3";
		case "64_4":
			return "64_4";
		case "64_5":
			return "64_5";
		case "64_6":
			return "64_6";
		case "64_7":
			return "64_7";
		case "64_8":
			return "64_8";
		case "64_9":
			return "64_9";

		case "65_0":
			return "65_0";
		case "65_3":
			return "65_3";
		case "65_4":
			return "65_4";

		case "65_8":
			return "65_8";
		case "65_15":
			return "65_15";
		case "65_30":
			return "65_30";

		case "66_0":
			return "66_0";
		case "66_1":
			return "66_1";
		case "66_2":
			return "66_2";
		case "66_4":
			return "66_4";

		case "67_250000":
			return "67_250000";
		case "67_400000":
			return "67_400000";
		case "67_600000":
			return "67_600000";
		case "67_700000":
			return "67_700000";
		case "67_800000":
			return "67_800000";
		case "67_1000000":
			return "67_1000000";
		case "67_1200000":
			return "67_1200000";
		case "67_1600000":
			return "67_1600000";
		case "67_2000000":
			return "67_2000000";
		case "67_2400000":
			return "67_2400000";

		case "68_0":
			return "68_0";
		case "68_1":
			return "68_1";
		case "68_2":
			return "68_2";
		case "68_3":
			return "68_3";

		case "69_0":
			return "69_0";
		case "69_1":
			return "69_1";
		case "69_2":
			return "69_2";

		case "70_0":
			return "70_0";
		case "70_1":
			return "70_1";
		case "70_2":
			return "70_2";
		case "71_0":
			return "71_0";
		case "71_1":
			return "71_1";

		case "72_0":
			return "72_0";
		case "72_1":
			return "72_1";

		// Setting 73 has the longest unbroken run, every option from 0 to 28; createKey("73", 29)
		// returns null.
		case "73_0":
			return "73_0";
		case "73_1":
			return "73_1";
		case "73_2":
			return "73_2";
		case "73_3":
			return "73_3";
		case "73_4":
			return "73_4";
		case "73_5":
			return "73_5";
		case "73_6":
			return "73_6";
		case "73_7":
			return "73_7";
		case "73_8":
			return "73_8";
		case "73_9":
			return "73_9";
		case "73_10":
			return "73_10";
		case "73_11":
			return "73_11";
		case "73_12":
			return "73_12";
		case "73_13":
			return "73_13";
		case "73_14":
			return "73_14";
		case "73_15":
			return "73_15";
		case "73_16":
			return "73_16";
		case "73_17":
			return "73_17";
		case "73_18":
			return "73_18";
		case "73_19":
			return "73_19";
		case "73_20":
			return "73_20";
		case "73_21":
			return "73_21";
		case "73_22":
			return "73_22";
		case "73_23":
			return "73_23";
		case "73_24":
			return "73_24";
		case "73_25":
			return "73_25";
		case "73_26":
			return "73_26";
		case "73_27":
			return "73_27";
		case "73_28":
			return "73_28";
		case "74_0":
			return "74_0";
		case "74_1":
			return "74_1";

		case "75_0":
			return "75_0";
		case "75_1":
			return "75_1";
		case "75_2":
			return "75_2";
		case "75_3":
			return "75_3";
		case "75_4":
			return "75_4";

		case "76_0":
			return "76_0";
		case "76_1":
			return "76_1";
		case "76_2":
			return "76_2";
		case "76_3":
			return "76_3";
		case "76_4":
			return "76_4";

		case "77_0":
			return "77_0";
		case "77_1":
			return "77_1";

		case "78_0":
			return "78_0";
		case "78_1":
			return "78_1";

		// No label begins with "79_", so every option for setting 79 returns null, as it does for
		// setting 0 and any setting above 99.
		case "80_0":
			return "80_0";
		case "80_1":
			return "80_1";
		case "80_2":
			return "80_2";

		case "81_0":
			return "81_0";
		case "81_1":
			return "81_1";
		case "81_2":
			return "81_2";
		case "81_3":
			return "81_3";

		case "82_0":
			return "82_0";
		case "82_1":
			return "82_1";

		case "83_0":
			return "83_0";
		case "83_1":
			return "83_1";

		case "84_0":
			return "84_0";
		case "84_1":
			return "84_1";
		case "84_2":
			return "84_2";
		case "84_3":
			return "84_3";
		case "84_4":
			return "84_4";
		case "84_5":
			return "84_5";
		case "84_6":
			return "84_6";
		case "84_7":
			return "84_7";
		case "84_8":
			return "84_8";
		case "84_9":
			return "84_9";

		case "85_0":
			return "85_0";
		case "85_1":
			return "85_1";
		case "85_2":
			return "85_2";
		case "85_3":
			return "85_3";
		case "85_4":
			return "85_4";
		case "85_5":
			return "85_5";
		case "85_6":
			return "85_6";
		case "85_7":
			return "85_7";
		case "85_8":
			return "85_8";
		case "85_9":
			return "85_9";
		case "85_10":
			return "85_10";
		case "85_11":
			return "85_11";
		case "85_12":
			return "85_12";

		case "86_0":
			return "86_0";
		case "86_1":
			return "86_1";

		// Setting 87 accepts 0, 40, 70 and 100, and setting 88 accepts the multiples of ten from
		// 10 to 100. So createKey("88", 0) and createKey("88", 15) both return null.
		case "87_0":
			return "87_0";
		case "87_40":
			return "87_40";
		case "87_70":
			return "87_70";
		case "87_100":
			return "87_100";

		case "88_10":
			return "88_10";
		case "88_20":
			return "88_20";
		case "88_30":
			return "88_30";
		case "88_40":
			return "88_40";
		case "88_50":
			return "88_50";
		case "88_60":
			return "88_60";
		case "88_70":
			return "88_70";
		case "88_80":
			return "88_80";
		case "88_90":
			return "88_90";
		case "88_100":
			return "88_100";

		// Settings 89 and 92 each accept 12 through 21 and nothing below 12.
		case "89_12":
			return "89_12";
		case "89_13":
			return "89_13";
		case "89_14":
			return "89_14";
		case "89_15":
			return "89_15";
		case "89_16":
			return "89_16";
		case "89_17":
			return "89_17";
		case "89_18":
			return "89_18";
		case "89_19":
			return "89_19";
		case "89_20":
			return "89_20";
		case "89_21":
			return "89_21";

		case "90_0":
			return "90_0";
		case "90_1":
			return "90_1";

		case "91_0":
			return "91_0";
		case "91_1":
			return "91_1";
		case "91_2":
			return "91_2";

		case "92_12":
			return "92_12";
		case "92_13":
			return "92_13";
		case "92_14":
			return "92_14";
		case "92_15":
			return "92_15";
		case "92_16":
			return "92_16";
		case "92_17":
			return "92_17";
		case "92_18":
			return "92_18";
		case "92_19":
			return "92_19";
		case "92_20":
			return "92_20";
		case "92_21":
			return "92_21";

		case "93_0":
			return "93_0";
		case "93_1":
			return "93_1";

		case "94_0":
			return "94_0";
		case "94_1":
			return "94_1";

		case "96_0":
			return "96_0";
		case "96_1":
			return "96_1";

		case "97_0":
			return "97_0";
		case "97_1":
			return "97_1";
		case "97_2":
			return "97_2";
		case "97_3":
			return "97_3";
		case "97_4":
			return "97_4";
		case "97_5":
			return "97_5";

		case "98_0":
			return "98_0";
		case "98_1":
			return "98_1";

		case "99_0":
			return "99_0";
		case "99_1":
			return "99_1";

		// Setting 95 is listed after 99, a position that has no effect on matching; it accepts 0
		// through 5.
		case "95_0":
			return "95_0";
		case "95_1":
			return "95_1";
		case "95_2":
			return "95_2";
		case "95_3":
			return "95_3";
		case "95_4":
			return "95_4";
		case "95_5":
			return "95_5";

		// Any text not matched above ends up here. That covers negative options such as "3_-1",
		// unlisted settings, and setting text with padding or spaces. A null return is the only
		// signal that a pair is unknown; nothing is thrown.
		default:
			return null;
		}

	}

}
