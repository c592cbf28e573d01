/*
 * Loads kernel32 through JNA and tests whether the system default language ID is Chinese.
 */
package norterex;

import com.sun.jna.Native;

class SystemDefaultLangCheck  {

	public static boolean isSystemDefaultLangChinese() {
		Kernel32LangLibrary lib = Native.loadLibrary("kernel32", Kernel32LangLibrary.class);
		short langId = lib.GetSystemDefaultLangID();
		return LangIdUtil.isChineseLangId(langId);
	}
}
