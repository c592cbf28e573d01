package norterex;

import com.sun.jna.win32.StdCallLibrary;

/**
 * JNA mapping for the kernel32 system UI language call.
 */
interface Kernel32UiLanguageLibrary extends StdCallLibrary {
	/**
	 Determines the default user interface language for the system.
	 */
	short GetSystemDefaultUILanguage();
}
