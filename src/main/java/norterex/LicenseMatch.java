package norterex;

/**
 * Which licence offer applies to the current operating system: whether the system is set up for
 * the region of the regional offer, whether its user interface language is Chinese, and which
 * of the system's signals led there.
 */
public final class LicenseMatch {

	/** The user's location is set to the region. */
	public static final int GEO_LOCATION = 1;
	/** The system's user interface language is Chinese. */
	public static final int SYSTEM_UI_LANGUAGE = 1 << 1;
	/** The system's default language is Chinese. */
	public static final int SYSTEM_DEFAULT_LANGUAGE = 1 << 2;
	/** The user's interface language is Chinese. */
	public static final int USER_UI_LANGUAGE = 1 << 3;
	/** A Chinese keyboard layout is installed. */
	public static final int KEYBOARD_LAYOUT = 1 << 4;
	/** The Java default locale is Chinese. */
	public static final int LOCALE_LANGUAGE = 1 << 5;
	/** The Java default locale's country is the region. */
	public static final int LOCALE_COUNTRY = 1 << 6;
	/** The default time zone lies in the region. */
	public static final int TIME_ZONE = 1 << 7;

	private final int signals;
	private final boolean match;
	private final boolean chineseLanguage;

	/**
	 * @param signals         the {@code GEO_LOCATION ... TIME_ZONE} flags that were found
	 * @param match           whether the regional offer applies
	 * @param chineseLanguage whether texts are to be shown in Chinese
	 */
	public LicenseMatch(int signals, boolean match, boolean chineseLanguage) {
		this.signals = signals;
		this.match = match;
		this.chineseLanguage = chineseLanguage;
	}

	public boolean isMatch() {
		return match;
	}

	public boolean isChineseLanguage() {
		return chineseLanguage;
	}

	/**
	 * The signals found, as flags; 0 when none was found. The update check sends it along so
	 * that the offer's detection can be told apart.
	 */
	public int getUpdateCheckHash() {
		return signals;
	}

	@Override
	public String toString() {
		return "LicenseMatch[match=" + match + ", chinese=" + chineseLanguage + ", signals=" + signals + "]";
	}
}
