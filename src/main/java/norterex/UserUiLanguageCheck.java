/*
 * Loads kernel32 through JNA and tests whether the current user's default UI language ID is
 * Chinese.
 */
package norterex;

import com.sun.jna.Native;

class UserUiLanguageCheck  {

  public static boolean isUserUiLangChinese() {
    Kernel32UserLangLibrary lib = Native.loadLibrary("kernel32", Kernel32UserLangLibrary.class);
    short langId = lib.GetUserDefaultUILanguage();
    return LangIdUtil.isChineseLangId(langId);
  }
}
