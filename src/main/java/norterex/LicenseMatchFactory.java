package norterex;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the licence offer that applies to an operating system. On Windows the user's location,
 * the interface and default languages and the installed keyboard layouts are asked from the
 * system; elsewhere the Java default locale and time zone are used.
 */
public final class LicenseMatchFactory {

	private static final List<String> REGION_TIME_ZONES = Arrays.asList(
			"Asia/Shanghai", "Asia/Chongqing", "Asia/Chungking", "Asia/Harbin", "Asia/Urumqi", "Asia/Kashgar", "PRC");

	private LicenseMatchFactory() {
	}

	/**
	 * The Windows checks go through native calls, which may fail with an error when the libraries
	 * cannot be loaded; the caller then treats the system as not matching.
	 */
	@NotNull
	public static LicenseMatch match(@NotNull OsKind os) {
		int signals = 0;
		final Locale locale = Locale.getDefault();
		if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
			signals |= LicenseMatch.LOCALE_LANGUAGE;
		}
		if (Locale.CHINA.getCountry().equals(locale.getCountry())) {
			signals |= LicenseMatch.LOCALE_COUNTRY;
		}
		if (REGION_TIME_ZONES.contains(TimeZone.getDefault().getID())) {
			signals |= LicenseMatch.TIME_ZONE;
		}

		if (os == OsKind.windows) {
			if (GeoIdCheck.isChinaGeoId()) {
				signals |= LicenseMatch.GEO_LOCATION;
			}
			if (SystemUiLanguageCheck.isSystemUiLanguageChinese()) {
				signals |= LicenseMatch.SYSTEM_UI_LANGUAGE;
			}
			if (SystemDefaultLangCheck.isSystemDefaultLangChinese()) {
				signals |= LicenseMatch.SYSTEM_DEFAULT_LANGUAGE;
			}
			if (UserUiLanguageCheck.isUserUiLangChinese()) {
				signals |= LicenseMatch.USER_UI_LANGUAGE;
			}
			if (KeyboardLayoutCheck.hasChineseKeyboardLayout()) {
				signals |= LicenseMatch.KEYBOARD_LAYOUT;
			}
			// The location decides, or a Chinese interface of both the system and the user; a
			// keyboard layout or default language alone does not.
			final boolean match = (signals & LicenseMatch.GEO_LOCATION) != 0
					|| (signals & LicenseMatch.SYSTEM_UI_LANGUAGE) != 0 && (signals & LicenseMatch.USER_UI_LANGUAGE) != 0;
			final boolean chinese = (signals & LicenseMatch.USER_UI_LANGUAGE) != 0;
			return new LicenseMatch(signals, match, chinese);
		}

		// Without system calls, a Chinese locale of the region or a time zone of the region
		// together with a Chinese locale decide.
		final boolean chinese = (signals & LicenseMatch.LOCALE_LANGUAGE) != 0;
		final boolean match = chinese && ((signals & LicenseMatch.LOCALE_COUNTRY) != 0 || (signals & LicenseMatch.TIME_ZONE) != 0);
		return new LicenseMatch(signals, match, chinese);
	}
}
