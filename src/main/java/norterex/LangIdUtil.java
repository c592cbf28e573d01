package norterex;

class LangIdUtil {
	public static int getPrimaryLangId(short langId) {
		// The low 10 bits hold the primary language; the upper bits hold the sub-language.
		return langId & 0x3ff;
	}

	public static boolean isChineseLangId(short langId) {
		// note: mask out the sub-lang portion
		int primary = getPrimaryLangId(langId);

		// 4 is the Windows primary language id for Chinese, so all Chinese sub-languages match.
		int LANG_CHINESE = 4;
		return primary == LANG_CHINESE;
	}
}
