package com.brivofen.gota.storage;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.brivofen.gota.R;
import com.brivofen.gota.vo.client.CountryDescriptor;

import java.util.Locale;

/**
 * The countries of java.util.Locale, each with its English name and its flag drawable
 * flag_<iso code in lower case>.
 */
public class CountriesManager {

	public static final CountryDescriptor[] COUNTRIES = createCountries();

	private static CountryDescriptor[] createCountries() {
		String[] codes = Locale.getISOCountries();
		CountryDescriptor[] countries = new CountryDescriptor[codes.length];
		for (int i = 0; i < codes.length; i++) {
			int flag = 0;
			try {
				flag = R.drawable.class.getField("flag_" + codes[i].toLowerCase(Locale.ENGLISH)).getInt(null);
			} catch (Exception e) {
				// no flag drawable: the country shows none
			}
			countries[i] = new CountryDescriptor(codes[i], new Locale("", codes[i]).getDisplayCountry(Locale.ENGLISH), flag);
		}
		return countries;
	}

	/**
	 * The country of the SIM card, or null when it is unknown.
	 */
	public static CountryDescriptor getCountryFromSIM(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return getCountryByISO(telephonyManager.getSimCountryIso());
	}

	/**
	 * The entry of COUNTRIES with this ISO code in any case, or null when there is none.
	 */
	public static CountryDescriptor getCountryByISO(String code) {
		for (CountryDescriptor country : COUNTRIES) {
			if (country.getCode().equalsIgnoreCase(code)) {
				return country;
			}
		}
		return null;
	}
}
