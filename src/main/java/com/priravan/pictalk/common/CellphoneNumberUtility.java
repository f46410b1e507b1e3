package com.priravan.pictalk.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber;
import com.priravan.pictalk.R;
import com.priravan.pictalk.data.ContactData;
import com.priravan.pictalk.db.THSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CellphoneNumberUtility {

	/**
	 * Each constant carries an ISO 3166 alpha-2 code, a dialing code, a string resource for its
	 * name and a sort priority. Declaration order matters because every lookup in this class scans
	 * values() and keeps the first match. Several constants share a dialing code, for example "1",
	 * "7", "262" and "590".
	 */
	public enum CountryType {
		// top country
		CountryCA("CA", "1", R.string.country_canada, 1), CountryUS("US", "1",
				R.string.country_usa, 2), CountryKR("KR", "82",
				R.string.country_korea_republic, 3), CountryJP("JP", "81",
				R.string.country_japan, 4), CountryCN("CN", "86",
				R.string.country_china, 5), CountryHK("HK", "852",
				R.string.country_hong_kong, 6), CountryAU("AU", "61",
				R.string.country_australia, 7), CountryGB("GB", "44",
				R.string.country_united_kingdom, 8), CountryDE("DE", "49",
				R.string.country_germany, 9), CountryFR("FR", "33",
				R.string.country_france, 10), CountryES("ES", "34",
				R.string.country_spain, 11),

		/**
		 * Priorities 1 to 14 fix this block's order at the head of every sorted list. Constants
		 * below use the three-argument constructor and get 999.
		 */
		CountryTW("TW", "886", R.string.country_taiwan, 12), CountryMY("MY",
				"60", R.string.country_malaysia, 13), CountrySG("SG", "65",
				R.string.country_singapore, 14),

		// all country
		CountryAD("AD", "376", R.string.country_andorra), CountryAE("AE", "971",
				R.string.country_uae), CountryAF("AF", "93",
				R.string.country_afghanistan), CountryAG("AG", "1268",
				R.string.country_antigua_and_barbuda), CountryAL("AL", "355",
				R.string.country_albania), CountryAM("AM", "374",
				R.string.country_armenia), CountryAN("AN", "599",
				R.string.country_netherlands_antilles), CountryAO("AO", "244",
				R.string.country_angola), CountryAR("AR", "54",
				R.string.country_argentina), CountryAS("AS", "1684",
				R.string.country_american_samoa), CountryAT("AT", "43",
				R.string.country_austria), CountryAW("AW", "297",
				R.string.country_aruba), CountryAZ("AZ", "994",
				R.string.country_azerbaijan), CountryBA("BA", "387",
				R.string.country_bosnia_and_herzegovina), CountryBB("BB", "1246",
				R.string.country_barbados), CountryBD("BD", "880",
				R.string.country_bangladesh), CountryBE("BE", "32",
				R.string.country_belgium), CountryBF("BF", "226",
				R.string.country_burkina_faso), CountryBG("BG", "359",
				R.string.country_bulgaria), CountryBH("BH", "973",
				R.string.country_bahrain), CountryBI("BI", "257",
				R.string.country_burundi), CountryBJ("BJ", "229",
				R.string.country_benin), CountryBL("BL", "590",
				R.string.country_saint_barthelemy), CountryBM("BM", "440",
				R.string.country_bermuda), CountryBN("BN", "673",
				R.string.country_brunei), CountryBO("BO", "591",
				R.string.country_bolivia), CountryBR("BR", "55",
				R.string.country_brazil), CountryBS("BS", "1242",
				R.string.country_bahamas), CountryBT("BT", "975",
				R.string.country_bhutan), CountryBW("BW", "267",
				R.string.country_botswana), CountryBY("BY", "375",
				R.string.country_belarus), CountryBZ("BZ", "501",
				R.string.country_belize), CountryCD("CD", "243",
				R.string.country_democratic_republic_of_the_congo), CountryCF(
				"CF", "236", R.string.country_central_african_republic), CountryCG(
				"CG", "242", R.string.country_republic_of_the_congo), CountryCH(
				"CH", "41", R.string.country_switzerland), CountryCI("CI",
				"225", R.string.country_cote_d_ivoire), CountryCK("CK", "682",
				R.string.country_cook_islands), CountryCL("CL", "56",
				R.string.country_chile), CountryCM("CM", "237",
				R.string.country_cameroon), CountryCO("CO", "57",
				R.string.country_colombia), CountryCR("CR", "506",
				R.string.country_costa_rica), CountryCU("CU", "53",
				R.string.country_cuba), CountryCV("CV", "238",
				R.string.country_cape_verde), CountryCY("CY", "357",
				R.string.country_cyprus), CountryCZ("CZ", "420",
				R.string.country_czech), CountryDJ("DJ", "253",
				R.string.country_djibouti), CountryDK("DK", "45",
				R.string.country_denmark), CountryDM("DM", "766",
				R.string.country_dominica), CountryDO("DO", "1809",
				R.string.country_dominican_republic), CountryDZ("DZ", "213",
				R.string.country_algeria), CountryEC("EC", "593",
				R.string.country_ecuador), CountryEE("EE", "372",
				R.string.country_estonia), CountryEG("EG", "20",
				R.string.country_egypt), CountryER("ER", "291",
				R.string.country_eritrea), CountryET("ET", "251",
				R.string.country_ethiopia), CountryFI("FI", "358",
				R.string.country_finland), CountryFJ("FJ", "679",
				R.string.country_fiji), CountryFM("FM", "691",
				R.string.country_micronesia), CountryFO("FO", "298",
				R.string.country_faroe_islands), CountryGA("GA", "241",
				R.string.country_gabon), CountryGD("GD", "472",
				R.string.country_grenada), CountryGE("GE", "995",
				R.string.country_georgia), CountryGF("GF", "594",
				R.string.country_french_guiana), CountryGH("GH", "233",
				R.string.country_ghana), CountryGL("GL", "299",
				R.string.country_greenland), CountryGM("GM", "220",
				R.string.country_gambia), CountryGN("GN", "224",
				R.string.country_guinea), CountryGP("GP", "590",
				R.string.country_guadeloupe), CountryGQ("GQ", "240",
				R.string.country_equatorial_guinea), CountryGR("GR", "30",
				R.string.country_greece), CountryGT("GT", "502",
				R.string.country_guatemala), CountryGU("GU", "670",
				R.string.country_guam), CountryGW("GW", "245",
				R.string.country_guinea_bissau), CountryGY("GY", "592",
				R.string.country_guyana), CountryHN("HN", "504",
				R.string.country_honduras), CountryHR("HR", "385",
				R.string.country_croatia), CountryHT("HT", "509",
				R.string.country_haiti), CountryHU("HU", "36",
				R.string.country_hungary), CountryID("ID", "62",
				R.string.country_indonesia), CountryIE("IE", "353",
				R.string.country_ireland), CountryIL("IL", "972",
				R.string.country_israel), CountryIN("IN", "91",
				R.string.country_india), CountryIQ("IQ", "964",
				R.string.country_iraq), CountryIR("IR", "98",
				R.string.country_iran), CountryIS("IS", "354",
				R.string.country_iceland), CountryIT("IT", "39",
				R.string.country_italy), CountryJM("JM", "875",
				R.string.country_jamaica), CountryJO("JO", "962",
				R.string.country_jordan), CountryKE("KE", "254",
				R.string.country_kenya), CountryKG("KG", "996",
				R.string.country_kyrgizstan), CountryKH("KH", "855",
				R.string.country_cambodia), CountryKI("KI", "686",
				R.string.country_kiribati), CountryKM("KM", "269",
				R.string.country_comoros), CountryKN("KN", "868",
				R.string.country_saint_kitts_and_nevis), CountryKS("KS", "383",
				R.string.country_kosovo), CountryKW("KW", "965",
				R.string.country_kuwait), CountryKZ("KZ", "7",
				R.string.country_kazakhstan), CountryLA("LA", "856",
				R.string.country_laos), CountryLB("LB", "961",
				R.string.country_lebanon), CountryLC("LC", "757",
				R.string.country_saint_lucia), CountryLI("LI", "423",
				R.string.country_liechtenstein), CountryLK("LK", "94",
				R.string.country_srilanka), CountryLR("LR", "231",
				R.string.country_liberia), CountryLS("LS", "266",
				R.string.country_lesotho), CountryLT("LT", "370",
				R.string.country_lithuania), CountryLU("LU", "352",
				R.string.country_luxembourg), CountryLV("LV", "371",
				R.string.country_latvia), CountryLY("LY", "218",
				R.string.country_libya), CountryMA("MA", "212",
				R.string.country_morocco), CountryMC("MC", "377",
				R.string.country_monaco), CountryMD("MD", "373",
				R.string.country_moldova), CountryME("ME", "382",
				R.string.country_montenegro), CountryMF("MF", "590",
				R.string.country_saint_martin), CountryMG("MG", "261",
				R.string.country_madagascar), CountryMH("MH", "692",
				R.string.country_marshall_islands), CountryMK("MK", "389",
				R.string.country_macedonia), CountryML("ML", "223",
				R.string.country_mali), CountryMM("MM", "95",
				R.string.country_myanmar), CountryMN("MN", "976",
				R.string.country_monglia), CountryMO("MO", "853",
				R.string.country_macao), CountryMP("MP", "669",
				R.string.country_northern_mariana_islands), CountryMQ("MQ",
				"596", R.string.country_martinique), CountryMT("MT", "356",
				R.string.country_malta), CountryMU("MU", "230",
				R.string.country_mauritius), CountryMV("MV", "960",
				R.string.country_maldives), CountryMW("MW", "265",
				R.string.country_malawi), CountryMX("MX", "52",
				R.string.country_mexico), CountryMZ("MZ", "258",
				R.string.country_mozambique), CountryNA("NA", "264",
				R.string.country_namibia), CountryNE("NE", "227",
				R.string.country_niger), CountryNG("NG", "234",
				R.string.country_nigeria), CountryNI("NI", "505",
				R.string.country_nicaragua), CountryNL("NL", "31",
				R.string.country_netherlands), CountryNO("NO", "47",
				R.string.country_norway), CountryNP("NP", "977",
				R.string.country_nepal), CountryNR("NR", "674",
				R.string.country_nauru), CountryNU("NU", "683",
				R.string.country_niue), CountryNZ("NZ", "64",
				R.string.country_new_zealand), CountryOM("OM", "968",
				R.string.country_oman), CountryPA("PA", "507",
				R.string.country_panama), CountryPE("PE", "51",
				R.string.country_peru), CountryPG("PG", "675",
				R.string.country_papua_new_guinea), CountryPH("PH", "63",
				R.string.country_philippines), CountryPK("PK", "92",
				R.string.country_pakistan), CountryPL("PL", "48",
				R.string.country_poland), CountryPR("PR", "1787",
				R.string.country_puerto_rico), CountryPS("PS", "970",
				R.string.country_palestinian), CountryPT("PT", "351",
				R.string.country_portugal), CountryPW("PW", "680",
				R.string.country_palau), CountryPY("PY", "595",
				R.string.country_paraguay), CountryQA("QA", "974",
				R.string.country_qatar), CountryRE("RE", "262",
				R.string.country_reunion), CountryRO("RO", "40",
				R.string.country_rumania), CountryRS("RS", "381",
				R.string.country_serbia), CountryRU("RU", "7",
				R.string.country_russia), CountryRW("RW", "250",
				R.string.country_rwanda), CountrySA("SA", "966",
				R.string.country_saudi_arabia), CountrySB("SB", "677",
				R.string.country_solomon_islands), CountrySC("SC", "248",
				R.string.country_seychelles), CountrySD("SD", "249",
				R.string.country_sudan), CountrySE("SE", "46",
				R.string.country_sweden), CountrySI("SI", "386",
				R.string.country_slovenia), CountrySK("SK", "421",
				R.string.country_slovakia), CountrySL("SL", "232",
				R.string.country_sierra_leone), CountrySM("SM", "378",
				R.string.country_san_marino), CountrySN("SN", "221",
				R.string.country_senegal), CountrySO("SO", "252",
				R.string.country_somalia), CountrySR("SR", "597",
				R.string.country_suriname), CountrySS("SS", "211",
				R.string.country_south_sudan), CountryST("ST", "239",
				R.string.country_sao_tome_and_principe), CountrySV("SV", "503",
				R.string.country_el_salvador), CountrySY("SY", "963",
				R.string.country_syria), CountrySZ("SZ", "268",
				R.string.country_swaziland), CountryTD("TD", "235",
				R.string.country_chad), CountryTG("TG", "228",
				R.string.country_togo), CountryTH("TH", "66",
				R.string.country_thailand), CountryTJ("TJ", "992",
				R.string.country_tajikistan), CountryTM("TM", "993",
				R.string.country_turukmenistan), CountryTN("TN", "216",
				R.string.country_tunisia), CountryTO("TO", "676",
				R.string.country_tonga), CountryTP("TP", "670",
				R.string.country_east_timor), CountryTR("TR", "90",
				R.string.country_turkey), CountryTT("TT", "867",
				R.string.country_trinidad_and_tobago), CountryTV("TV", "688",
				R.string.country_tuvalu), CountryTZ("TZ", "255",
				R.string.country_tanzania), CountryUA("UA", "380",
				R.string.country_ukraine), CountryUG("UG", "256",
				R.string.country_uganda), CountryUM("UM", "1",
				R.string.country_us_minor_outlying_islands), CountryUY("UY",
				"598", R.string.country_uruguay), CountryUZ("UZ", "998",
				R.string.country_uzbekistan), CountryVA("VA", "379",
				R.string.country_vatican), CountryVE("VE", "58",
				R.string.country_venezuela), CountryVI("VI", "339",
				R.string.country_us_virgin_islands), CountryVN("VN", "84",
				R.string.country_vietnam), CountryVU("VU", "678",
				R.string.country_vanuatu), CountryWS("WS", "685",
				R.string.country_samoa), CountryYE("YE", "967",
				R.string.country_yemen), CountryYT("YT", "262",
				R.string.country_mayotte), CountryZA("ZA", "27",
				R.string.country_south_afica_republic), CountryZM("ZM", "260",
				R.string.country_zambia), CountryZW("ZW", "263",
				R.string.country_zimbabwe);

		public final static int ORDER_BY_COUNTRYCODE = 0;
		public final static int ORDER_BY_ISO_3166_CODE = 1;
		public final static int ORDER_BY_NATIONALNAME = 2;

		private final String iso3166Code;
		private final String countryNumber;
		private final int nationalStringCode;
		private final int priority;

		private CountryType(String iso3166Code, String countryNumber,
				int stringCode, int priority) {
			this.iso3166Code = iso3166Code;
			this.countryNumber = countryNumber;
			this.nationalStringCode = stringCode;
			this.priority = priority;
		}

		/**
		 * Default priority 999 sorts these countries after all prioritised ones.
		 */
		private CountryType(String iso3166Code, String countryNumber,
				int stringCode) {
			this.iso3166Code = iso3166Code;
			this.countryNumber = countryNumber;
			this.nationalStringCode = stringCode;
			this.priority = 999;
		}

		public String getIso3166Code() {
			return this.iso3166Code;
		}

		public String getCountryNumber() {
			return this.countryNumber;
		}

		public String getNationalNameCode(Context context) {
			return context.getString(this.nationalStringCode);
		}

		public String getNationalName(Context context) {
			String value = getNationalNameCode(context);
			int lastSpilt;
			String retVal;

			// The resource text must contain a space. Everything from the last space on is
			// dropped, so "A B C" becomes "A B". With no space, lastIndexOf gives -1 and substring
			// throws.
			lastSpilt = value.lastIndexOf(" ");
			retVal = value.substring(0, lastSpilt);

			return retVal;
		}

		public int getPriority() {
			return this.priority;
		}

		/**
		 * position is a 0-based ordinal. Negative values are clamped to 0, and values past the end
		 * fall back to the first constant, so this never returns null.
		 */
		public static CountryType getCountryType(int position) {
			CountryType result;
			CountryType[] typeArr;

			result = null;

			if (position < 0) {
				position = 0;
			}

			typeArr = values();

			try {
				result = typeArr[position];
			} catch (Exception e) {
				// out of range falls back to the first country
				result = typeArr[0];
			}

			return result;
		}
	}

	public final static int INDEX_BY_COUNTRY_NUMBER = 0x01;
	public final static int INDEX_BY_ISO_3166_CODE = 0x02;
	/**
	 * Shared library instance used by every parse and format call in this class.
	 */
	public static PhoneNumberUtil mPhoneUtil = PhoneNumberUtil.getInstance();

	public static int getCountryTypeLength() {
		return CountryType.values().length;
	}

	/**
	 * Indexes here are 1-based, so index 1 is the first constant. Index 0 becomes -1 and is
	 * clamped, so it also gives CountryCA.
	 */
	public static CountryType getCountryType(int index) {
		return CountryType.getCountryType(index - 1);
	}

	/**
	 * An unknown number therefore yields CountryCA rather than null.
	 */
	public static CountryType getCountryType(String countryNumber) {
		int idx;

		idx = CellphoneNumberUtility.getCountryIndex(
				CellphoneNumberUtility.INDEX_BY_COUNTRY_NUMBER, countryNumber);

		return CellphoneNumberUtility.getCountryType(idx);
	}

	public static String getIso3166Code(int index) {
		return CellphoneNumberUtility.getCountryType(index).getIso3166Code();
	}

	public static String getCountryNumber(int index) {
		return CellphoneNumberUtility.getCountryType(index).getCountryNumber();
	}

	/**
	 * Returns the 1-based position of the first constant whose number or ISO code equals param,
	 * ignoring case. No match, an empty param or an unknown type all give 1, the same as a match
	 * on CountryCA. Shared numbers resolve to the earliest constant, so "1" gives CountryCA and
	 * "7" gives CountryKZ.
	 */
	public static int getCountryIndex(int type, String param) {
		int retVal;
		CountryType countryType;
		String temp;

		retVal = 1;

		if (StringUtility.isNotNullOrEmpty(param)) {
			for (int i = 0; i < CountryType.values().length; i++) {
				countryType = CountryType.getCountryType(i);
				temp = null;

				switch (type) {
				case INDEX_BY_COUNTRY_NUMBER: {
					temp = countryType.getCountryNumber();
				}
					break;
				case INDEX_BY_ISO_3166_CODE: {
					temp = countryType.getIso3166Code();
				}
					break;
				}

				if (param.equalsIgnoreCase(temp)) {
					retVal = i + 1;
					break;
				}
			}
		}

		return retVal;
	}

	/**
	 * Returns "" rather than null when the network country is unknown or not in CountryType.
	 * Otherwise the dialing code is returned, prefixed with "+" when asked.
	 */
	public static String getCountryCode(Context context, boolean includePlusChar) {
		String iso3166AlphaCode;
		String countryCode;

		countryCode = "";

		iso3166AlphaCode = CellphoneNumberUtility
				.getIso3166AlphaCodeByMCC(context);

		if (StringUtility.isNotNullOrEmpty(iso3166AlphaCode)) {
			countryCode = CellphoneNumberUtility
					.getCountryCodeByIso3166AlphaCode(iso3166AlphaCode);
			if (StringUtility.isNotNullOrEmpty(countryCode)) {
				if (includePlusChar) {
					countryCode = "+" + countryCode;
				}
			} else {
				countryCode = "";
			}
		}
		return countryCode;
	}

	/**
	 * Returns null when the line number or countryCode is empty. With useOrigin the line number is
	 * returned unchanged. Otherwise the leading country digits are stripped and the rest is
	 * formatted nationally as digits only.
	 */
	public static String getMyPhoneNumber(Context context, String countryCode,
			boolean useOrigin) {
		String finalNum;
		TelephonyManager mTelephonyMgr;
		String origPhoneNumber, cellphoneOnlyNumber, countryCodeWithoutPlusChar, iso3661AlphaCode;

		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		finalNum = null;
		origPhoneNumber = mTelephonyMgr.getLine1Number();

		if (StringUtility.isNullOrEmpty(origPhoneNumber)
				|| StringUtility.isNullOrEmpty(countryCode)) {
			return null;
		}

		if (useOrigin) {
			// original
			finalNum = origPhoneNumber;
		} else {
			countryCodeWithoutPlusChar = Utility.getOnlyNumber(countryCode);
			// Shared codes resolve to the first constant, so "1" yields "CA".
			iso3661AlphaCode = getIso3166AlphaCodeByCountryCode(countryCodeWithoutPlusChar);
			cellphoneOnlyNumber = Utility.getOnlyNumber(origPhoneNumber);

			try {
				// Only a leading match is removed. Digits "821012345678" with code "+82" become
				// "1012345678", and a number not starting with the code passes on unchanged.
				if (cellphoneOnlyNumber.startsWith(countryCodeWithoutPlusChar)) {
					cellphoneOnlyNumber = cellphoneOnlyNumber
							.substring(countryCodeWithoutPlusChar.length());
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// user's local phone number for the user interface
			finalNum = CellphoneNumberUtility.getPhoneNumberNationalFormat(
					iso3661AlphaCode, cellphoneOnlyNumber, true);
		}

		return finalNum;
	}

	public static String pickOutCountryCode(String cellphone, boolean withPlus) {
		String foundCode, cType, onlyNumber, code;

		foundCode = null;

		// Null, empty, or fewer than six characters yields null. The length test counts the string
		// as given, with separators and '+' included.
		if (StringUtility.isNullOrEmpty(cellphone) || cellphone.length() < 6) {
			return foundCode;
		}

		onlyNumber = Utility.getOnlyNumber(cellphone);

		for (int i = 0; i < CountryType.values().length; i++) {
			CountryType countryType = CountryType.getCountryType(i);

			cType = null;

			code = countryType.getCountryNumber();
			// Matching is by prefix in declaration order and stops at the first hit, so a shorter
			// code declared earlier wins over a longer one that starts with it. For example,
			// digits "18095551234" match CountryCA's "1" before CountryDO's "1809" is reached,
			// giving "+1".
			if (code.equals(onlyNumber.substring(0, code.length()))) {
				if (withPlus == true) {
					cType = "+" + countryType.getCountryNumber();
				} else {
					cType = countryType.getCountryNumber();
				}
				foundCode = cType;
				break;
			}
		}
		return foundCode;
	}

	public static String getIso3166AlphaCodeByCountryCode(String countryCode) {
		String iso3166AlphaCode;
		String onlyNumber;
		CountryType countryType;

		iso3166AlphaCode = null;

		if (StringUtility.isNotNullOrEmpty(countryCode)) {
			onlyNumber = Utility.getOnlyNumber(countryCode);

			for (int i = 0; i < CountryType.values().length; i++) {
				countryType = CountryType.getCountryType(i);

				if (onlyNumber.equalsIgnoreCase(countryType.getCountryNumber())) {
					iso3166AlphaCode = countryType.getIso3166Code();
					break;
				}
			}
		}

		return iso3166AlphaCode;
	}

	public static String getCountryCodeByIso3166AlphaCode(
			String iso3166AlphaCode) {
		String countryCode;
		CountryType countryType;

		countryCode = null;

		if (StringUtility.isNotNullOrEmpty(iso3166AlphaCode)) {
			for (int i = 0; i < CountryType.values().length; i++) {
				countryType = CountryType.getCountryType(i);

				if (iso3166AlphaCode.equalsIgnoreCase(countryType
						.getIso3166Code())) {
					countryCode = countryType.getCountryNumber();
					break;
				}
			}
		}

		return countryCode;
	}

	public static String getCountryNameByIso3166AlphaCode(Context context,
			String iso3166AlphaCode) {
		String countryName;
		CountryType countryType;

		countryName = null;

		if (StringUtility.isNotNullOrEmpty(iso3166AlphaCode)) {
			for (int i = 0; i < CountryType.values().length; i++) {
				countryType = CountryType.getCountryType(i);

				if (iso3166AlphaCode.equalsIgnoreCase(countryType
						.getIso3166Code())) {
					countryName = countryType.getNationalName(context);
					break;
				}
			}
		}

		return countryName;
	}

	/**
	 * Uses the network country ISO, upper-cased. Any exception, including a null ISO string
	 * reaching toUpperCase, leaves the result null.
	 */
	public static String getIso3166AlphaCodeByMCC(Context context) {
		String retVal;
		TelephonyManager telMgr;

		retVal = null;

		try {
			telMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			retVal = telMgr.getNetworkCountryIso().toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;
	}

	public static boolean isValidPhoneNumber(String iso3166AlphaCode,
			String phoneNumber) {
		boolean retVal;
		Phonenumber.PhoneNumber numberProto;

		retVal = false;

		if (StringUtility.isNullOrEmpty(iso3166AlphaCode)
				|| StringUtility.isNullOrEmpty(phoneNumber)) {
			return retVal;
		}

		try {
			numberProto = mPhoneUtil.parse(phoneNumber, iso3166AlphaCode);

			if (numberProto == null) {
				return retVal;
			}

			retVal = mPhoneUtil.isValidNumber(numberProto);
		} catch (NumberParseException e) {
			retVal = false;
			e.printStackTrace();
		}

		return retVal;
	}

	public static boolean isMobilePhoneNumber(String iso3166AlphaCode,
			String phoneNumber) {
		boolean retVal;
		Phonenumber.PhoneNumber numberProto;
		PhoneNumberUtil.PhoneNumberType type;

		retVal = false;

		if (StringUtility.isNullOrEmpty(iso3166AlphaCode)
				|| StringUtility.isNullOrEmpty(phoneNumber)) {
			return retVal;
		}

		try {
			numberProto = mPhoneUtil.parse(phoneNumber, iso3166AlphaCode);
			if (numberProto == null) {
				return retVal;
			}
			type = mPhoneUtil.getNumberType(numberProto);

			// FIXED_LINE_OR_MOBILE counts as mobile because the library reports it where the
			// number alone cannot tell the two apart.
			if (type == PhoneNumberUtil.PhoneNumberType.MOBILE
					|| type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE) {
				retVal = true;
			}
		} catch (NumberParseException e) {
			retVal = false;
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Returns null for empty input and the input unchanged when it cannot be parsed. Otherwise it
	 * returns the national format, reduced to digits when onlyNumber is set.
	 */
	public static String getPhoneNumberNationalFormat(String iso3166AlphaCode,
			String phoneNumber, boolean onlyNumber) {
		String retVal, retNumber;
		Phonenumber.PhoneNumber numberProto;

		retVal = null;

		if (StringUtility.isNullOrEmpty(iso3166AlphaCode)
				|| StringUtility.isNullOrEmpty(phoneNumber)) {
			return retVal;
		}

		try {
			numberProto = mPhoneUtil.parse(phoneNumber, iso3166AlphaCode);

			retNumber = mPhoneUtil.format(numberProto,
					PhoneNumberFormat.NATIONAL);

			if (onlyNumber) {
				retVal = Utility.getOnlyNumber(retNumber);
			} else {
				retVal = retNumber;
			}
		} catch (NumberParseException e) {
			// unparsable numbers are returned unchanged
			retVal = phoneNumber;
		}

		return retVal;
	}

	public static String getPhoneNumberNationalFormat(String phoneNumber) {
		String retVal, localPhone;
		String countryCode, iso3166Code;

		retVal = null;
		localPhone = null;
		countryCode = null;
		iso3166Code = null;

		if (StringUtility.isNullOrEmpty(phoneNumber)) {
			return retVal;
		}

		// Falls back to the input when no country code is recognised at its start.
		retVal = phoneNumber;

		countryCode = pickOutCountryCode(phoneNumber, true);

		if (!StringUtility.isNullOrEmpty(countryCode)) {
			iso3166Code = getIso3166AlphaCodeByCountryCode(countryCode);
			if (!StringUtility.isNullOrEmpty(iso3166Code)) {
				localPhone = getPhoneNumberNationalFormat(iso3166Code,
						phoneNumber, true);
				retVal = localPhone;
			}
		}

		return retVal;
	}

	public static String getPhoneNumberInternationalFormat(
			String iso3166AlphaCode, String phoneNumber) {
		String retVal;
		Phonenumber.PhoneNumber numberProto;

		retVal = null;

		if (StringUtility.isNullOrEmpty(iso3166AlphaCode)
				|| StringUtility.isNullOrEmpty(phoneNumber)) {
			return retVal;
		}

		try {
			numberProto = mPhoneUtil.parse(phoneNumber, iso3166AlphaCode);

			retVal = mPhoneUtil.format(numberProto,
					PhoneNumberFormat.INTERNATIONAL);
		} catch (NumberParseException e) {
			// unparsable numbers are returned unchanged
			retVal = phoneNumber;
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Unlike the other formatters, a parse failure yields null here. Without the plus sign,
	 * "+821012345678" becomes "821012345678".
	 */
	public static String getPhoneNumberE164Format(String iso3166AlphaCode,
			String phoneNumber, boolean includePlusChar) {
		String retVal;
		Phonenumber.PhoneNumber numberProto;

		retVal = null;

		if (StringUtility.isNullOrEmpty(iso3166AlphaCode)
				|| StringUtility.isNullOrEmpty(phoneNumber)) {
			return retVal;
		}

		try {
			numberProto = mPhoneUtil.parse(phoneNumber, iso3166AlphaCode);

			if (includePlusChar) {
				retVal = mPhoneUtil.format(numberProto, PhoneNumberFormat.E164);
			} else {
				retVal = Utility.getOnlyNumber(mPhoneUtil.format(numberProto,
						PhoneNumberFormat.E164));
			}
		} catch (NumberParseException e) {
			retVal = null;
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Builds and sorts a fresh list on every call.
	 */
	private static List<CountryType> getCountryList(final Context context,
			final int orderType) {

		Comparator<CountryType> comparator;

		comparator = new Comparator<CountryType>() {
			@Override
			public int compare(CountryType lhs, CountryType rhs) {
				int compareTo;

				// Priority always decides first, so the top block keeps its fixed order whatever
				// orderType is. orderType only orders countries of equal priority. Comparison is
				// plain String.compareTo, not locale-aware, so by country code "1809" sorts before
				// "20".
				if (lhs.getPriority() == rhs.getPriority()) {
					switch (orderType) {
					case CountryType.ORDER_BY_COUNTRYCODE: {
						compareTo = lhs.getCountryNumber().compareTo(
								rhs.getCountryNumber());
					}
						break;
					case CountryType.ORDER_BY_ISO_3166_CODE: {
						compareTo = lhs.getIso3166Code().compareTo(
								rhs.getIso3166Code());
					}
						break;
					case CountryType.ORDER_BY_NATIONALNAME:
					default: {
						// This compares the full resource text, not the shortened name from
						// getNationalName.
						compareTo = lhs
								.getNationalNameCode(context)
								.compareTo(rhs.getNationalNameCode(context)); // compare
																				// string
					}
						break;
					}
				} else
					compareTo = Integer.valueOf(lhs.getPriority()).compareTo(
							Integer.valueOf(rhs.getPriority())); // compare
																	// integer

				return compareTo;
			}
		};

		CountryType[] countries;
		Vector<CountryType> orderedContries;

		countries = CountryType.values();

		orderedContries = new Vector<CountryType>();

		for (int i = 0; i < countries.length; i++) {
			orderedContries.add(countries[i]);
		}
		Collections.sort(orderedContries, comparator);

		return orderedContries;
	}

	/**
	 * Entries are the full resource texts, in the same order that the ByOrdered getters index.
	 */
	public static String[] getNationalNameArrayByOrdered(Context context) {
		List<CountryType> orderedContries;
		String[] returnList;
		int i;

		i = 0;
		orderedContries = CellphoneNumberUtility.getCountryList(context,
				CountryType.ORDER_BY_NATIONALNAME);
		returnList = new String[orderedContries.size()];

		Iterator<CountryType> iter = orderedContries.iterator();
		while (iter.hasNext()) {
			returnList[i++] = iter.next().getNationalNameCode(context);
		}

		return returnList;
	}

	/**
	 * i is a position in the sorted list, not an enum ordinal. It matches the array from
	 * getNationalNameArrayByOrdered for the same context, and must lie in 0..size-1 or get throws.
	 * Each call sorts the whole list again.
	 */
	public static String getCountryNumberByOrdered(Context context, int i) {
		return CellphoneNumberUtility
				.getCountryList(context, CountryType.ORDER_BY_NATIONALNAME)
				.get(i).getCountryNumber();
	}

	public static String getNationalNameCodeByOrdered(Context context, int i) {
		return CellphoneNumberUtility
				.getCountryList(context, CountryType.ORDER_BY_NATIONALNAME)
				.get(i).getNationalNameCode(context);
	}

	public static String getNationalNameByOrdered(Context context, int i) {
		return CellphoneNumberUtility
				.getCountryList(context, CountryType.ORDER_BY_NATIONALNAME)
				.get(i).getNationalName(context);
	}

	/**
	 * Counts all contacts, with or without numbers. -1 means the query gave no cursor, and 0 also
	 * covers any exception.
	 */
	public static int getContactCount(Context context) {
		ContentResolver cr;
		Cursor cur;
		String[] projection;
		String sortOrder;
		int ret;

		cr = null;
		cur = null;
		projection = null;
		ret = 0;

		try {
			cr = context.getContentResolver();
			projection = new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
					ContactsContract.Contacts.HAS_PHONE_NUMBER, };
			sortOrder = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
					+ " COLLATE LOCALIZED ASC";

			cur = cr.query(ContactsContract.Contacts.CONTENT_URI, projection,
					null, null, sortOrder);
			if (cur == null) {
				Log.d("CellphoneNumberUtility", "doWork(), cursor is null");
				return -1;
			}

			ret = cur.getCount();
		} catch (Exception e) {
			e.printStackTrace();

			ret = 0;
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
				cur = null;
			}
		}

		return ret;
	}

	/**
	 * Lists only contacts flagged with a phone number and accepted by procContacts. Null means no
	 * cursor or an exception, and any partial list is then discarded.
	 */
	public static ArrayList<ContactData> getContactData(Context context) {
		ContentResolver cr;
		Cursor cur;
		String[] projection;
		String sortOrder;
		ArrayList<ContactData> contactDataList;
		ContactData contactData;
		String contactID, name, hasPhone;
		Integer total;

		contactDataList = null;
		cr = null;
		cur = null;
		projection = null;
		total = 0;

		try {
			contactDataList = new ArrayList<ContactData>();
			cr = context.getContentResolver();
			projection = new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
					ContactsContract.Contacts.HAS_PHONE_NUMBER, };
			sortOrder = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
					+ " COLLATE LOCALIZED ASC";

			cur = cr.query(ContactsContract.Contacts.CONTENT_URI, projection,
					null, null, sortOrder);
			if (cur == null) {
				Log.d("CellphoneNumberUtility", "doWork(), cursor is null");
				return null;
			}

			total = cur.getCount();
			Log.d("CellphoneNumberUtility", "doWork(), total(" + total + ")");
			while (cur.moveToNext()) {
				contactID = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));
				name = cur
						.getString(cur
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY));
				hasPhone = cur
						.getString(cur
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				Log.d("CellPhoneNumber", "id : " + contactID + " name : "
						+ name);

				if (Integer.parseInt(hasPhone) == 1) {
					contactData = CellphoneNumberUtility.procContacts(context,
							contactID, name);
					if (contactData != null) {
						// found the contact
						contactDataList.add(contactData);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			contactDataList = null;
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
				cur = null;
			}
		}

		return contactDataList;
	}

	/**
	 * Writes one row per contact. The cellphone flag is true only when procContacts returned data,
	 * and other contacts are stored with an empty number. Returns 0 on success and also when
	 * pictalk is null, and -1 on a missing cursor or an exception. Rows already passed to
	 * addPhoneDataUq are not undone here.
	 */
	public static int getContactDataToDB(Context context,
			THSQLiteOpenHelper pictalk) {
		ContentResolver cr;
		Cursor cur;
		String[] projection;
		String sortOrder;
		String contactID, name, hasPhone;
		Integer total;
		SQLiteDatabase db;
		int ret;

		ret = 0;
		cr = null;
		cur = null;
		projection = null;
		total = 0;
		db = null;

		if (pictalk != null) {
			db = pictalk.getWritableDatabase();
		} else {
			return ret;
		}

		try {
			cr = context.getContentResolver();
			projection = new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
					ContactsContract.Contacts.HAS_PHONE_NUMBER, };
			sortOrder = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
					+ " COLLATE LOCALIZED ASC";

			cur = cr.query(ContactsContract.Contacts.CONTENT_URI, projection,
					null, null, sortOrder);

			if (cur == null) {
				Log.d("CellphoneNumberUtility",
						"doWork(), cursor is null");
				return -1;
			}

			total = cur.getCount();
			Log.d("CellphoneNumberUtility", "doWork(), total(" + total
					+ ")");
			while (cur.moveToNext()) {
				contactID = cur.getString(cur
						.getColumnIndex(ContactsContract.Contacts._ID));
				name = cur
						.getString(cur
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY));
				hasPhone = cur
						.getString(cur
								.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

				Log.d("CellPhoneNumber", "id : " + contactID + " name : "
						+ name);

				if (Integer.parseInt(hasPhone) == 1) {
					ContactData contactData;

					contactData = procContacts(context, contactID, name);

					if (contactData != null) {
						contactData.setCellphone(true);
						pictalk.addPhoneDataUq(contactData, db);
					} else {
						// no usable cellphone number, stored without a number
						contactData = new ContactData();
						contactData.setId(contactID);
						contactData.setUserName(name);
						contactData.setPhoneNumber("");
						contactData.setCellphone(false);
						pictalk.addPhoneDataUq(contactData, db);
					}
				} else {
					// no phone number, stored without a number
					ContactData contactData = new ContactData();
					contactData.setId(contactID);
					contactData.setUserName(name);
					contactData.setPhoneNumber("");
					contactData.setCellphone(false);
					pictalk.addPhoneDataUq(contactData, db);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
				cur = null;
			}
		}

		return ret;
	}

	/**
	 * Returns the number as country digits plus national digits, with no '+'. It returns null when
	 * the digit count is out of range, no country code is recognised after '+', or the number is
	 * not mobile.
	 */
	public static String getGlobalPhoneNum(Context context, String number,
			String myCountryCode, String iso3166AlphaCode) {
		boolean phoneNumberValid = false;
		String onlyNumber = Utility.getOnlyNumber(number);
		String globalityNumber = null;

		// Only 7 to 14 digits are accepted, and anything else returns null before any parsing.
		if (onlyNumber.length() < 7 || onlyNumber.length() > 14) {
			return globalityNumber;
		}

		if (number.startsWith("+")) {
			String ContactCountryCode = CellphoneNumberUtility.pickOutCountryCode(number, false);
			
			if(StringUtility.isNotNullOrEmpty(ContactCountryCode)) {
				onlyNumber = Utility.deleteFirstZero(onlyNumber.substring(ContactCountryCode.length()));
				number = ContactCountryCode + onlyNumber;
				// The mobile check uses the region of the code picked from the number.
				if(CellphoneNumberUtility.isMobilePhoneNumber(getIso3166AlphaCodeByCountryCode(ContactCountryCode), onlyNumber)) {
					globalityNumber = number;
				}
			}
		} else {
			// without '+' but myCountryCode exists
			if(StringUtility.isNotNullOrEmpty(myCountryCode)) {
				onlyNumber = Utility.deleteFirstZero(onlyNumber);
				phoneNumberValid = CellphoneNumberUtility.isMobilePhoneNumber(iso3166AlphaCode, onlyNumber);
				if(phoneNumberValid) {
					number = CellphoneNumberUtility.getPhoneNumberE164Format(iso3166AlphaCode, onlyNumber, false);
					globalityNumber = number;
				}
			}
		}
		return globalityNumber;
	}
	
	public static ContactData procContacts(Context context, String contactID,
			String name) {
		ContentResolver cr;
		Cursor phoneCursor;
		String number, onlyNumber;
		String[] projectionPhone;

		phoneCursor = null;
		cr = null;
		projectionPhone = new String[] {
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE };

		ContactData contactData = new ContactData();

		try {
			cr = context.getContentResolver();
			phoneCursor = cr
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							projectionPhone,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ "=?", new String[] { contactID }, null);
			if (phoneCursor == null) {
				Log.d("CellphoneNumberUtility",
						"procContacts(), phoneCursor is null");
				return null;
			}

			// Every phone row of the contact is visited, and each accepted row overwrites the
			// number set by the row before, so the last accepted row decides the result. Some rows
			// are skipped and leave the stored number alone: empty rows, rows with fewer than 7 or
			// more than 14 digits, and valid numbers that are not mobile.
			while (phoneCursor.moveToNext()) {
				number = phoneCursor.getString(phoneCursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if (StringUtility.isNullOrEmpty(number) == true) {
					continue;
				}

				onlyNumber = Utility.getOnlyNumber(number);

				if (onlyNumber.length() < 7 || onlyNumber.length() > 14) {
					continue;
				}
				
				// get attribute
				contactData.setId(contactID);
				// Id and name are set only once a row passes the length test. If no row does, the
				// number stays unset and null is returned below.
				contactData.setUserName(name.trim());
				
				// get number
				String phoneNumber;
				if (number.startsWith("+")) {
					String ContactCountryCode = CellphoneNumberUtility
							.pickOutCountryCode(number, false);
					String ContactIso3166AlphaCode;
					// Validity and mobile checks here use the region of the code picked from the
					// number itself.
					if (StringUtility.isNotNullOrEmpty(ContactCountryCode)) {
						ContactIso3166AlphaCode = CellphoneNumberUtility
								.getIso3166AlphaCodeByCountryCode(ContactCountryCode);

						onlyNumber = Utility.deleteFirstZero(onlyNumber
								.substring(ContactCountryCode.length()));
						// The stored form is country digits followed by national digits, with no
						// '+'. For example, code "82" and national digits "1012345678" give
						// "821012345678".
						number = ContactCountryCode + onlyNumber;
						if(CellphoneNumberUtility.isValidPhoneNumber(
								ContactIso3166AlphaCode, onlyNumber)) { // valid phone number
							if (CellphoneNumberUtility.isMobilePhoneNumber(
									ContactIso3166AlphaCode, onlyNumber)) { // valid cellphone number
								phoneNumber = number;
							} else {
								continue;
							}
						} else { // invalid phone number
							// An invalid number still stores a non-empty text, the
							// contact_invalidformat string. The contact is then returned with that
							// text as its number, and it replaces any earlier accepted number.
							phoneNumber = context.getString(R.string.contact_invalidformat);
						}
					} else { // without country code
						phoneNumber = context.getString(R.string.contact_invalidformat);
					}					
				} else {
					// without '+' use my country code
					String myCountryCode = CellphoneNumberUtility
							.getCountryCode(context, false);
					if (StringUtility.isNotNullOrEmpty(myCountryCode)) {
						String ContactCountryCode = myCountryCode;
						String ContactIso3166AlphaCode;

						ContactIso3166AlphaCode = CellphoneNumberUtility
								.getIso3166AlphaCodeByCountryCode(ContactCountryCode);

						onlyNumber = Utility.deleteFirstZero(onlyNumber);
						if(CellphoneNumberUtility.isValidPhoneNumber(
								ContactIso3166AlphaCode, onlyNumber)) { // valid phone number
							if (CellphoneNumberUtility.isMobilePhoneNumber(
									ContactIso3166AlphaCode, onlyNumber)) { // valid cellphone number
								number = CellphoneNumberUtility.getPhoneNumberE164Format(ContactIso3166AlphaCode, onlyNumber, false);
								phoneNumber = number;
							} else {
								continue;
							}
						} else { // invalid phone number
							phoneNumber = context.getString(R.string.contact_invalidformat);
						}
					} else { // without country code
						phoneNumber = context.getString(R.string.contact_invalidformat);
					}					
				}
				contactData.setPhoneNumber(phoneNumber);
			}
		} catch (Exception e) {
			e.printStackTrace();

			contactData = null;
		} finally {
			if (phoneCursor != null && !phoneCursor.isClosed()) {
				phoneCursor.close();
				phoneCursor = null;
			}
		}

		// Null is returned when no row left a non-empty number or when any exception occurred.
		if (contactData != null
				&& contactData.getPhoneNumber() != null
				&& !contactData.getPhoneNumber().equals("")) {
			return contactData;
		}

		return null;
	}
}
