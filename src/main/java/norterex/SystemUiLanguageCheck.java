package norterex;

import com.sun.jna.Native;

/**
 Uses the GetSystemDefaultUILanguage function to determine the current system UI language.
 */
class SystemUiLanguageCheck  {

	public static boolean isSystemUiLanguageChinese() {
		// Loads kernel32 through JNA on every call; works only on Windows.
		Kernel32UiLanguageLibrary lib = Native.loadLibrary("kernel32", Kernel32UiLanguageLibrary.class);
		short langId = lib.GetSystemDefaultUILanguage();
		return LangIdUtil.isChineseLangId(langId);
	}
}
