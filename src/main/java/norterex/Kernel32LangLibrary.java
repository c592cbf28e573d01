package norterex;

import com.sun.jna.win32.StdCallLibrary;

/**
 * JNA mapping for the kernel32 default language id call.
 */
interface Kernel32LangLibrary extends StdCallLibrary {

	/**
	 Determines the language identifier of the default language of the system.
	 */
	short GetSystemDefaultLangID();
}
