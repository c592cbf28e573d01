package norterex;

import com.sun.jna.win32.StdCallLibrary;

/**
 * JNA mapping for the kernel32 user UI language call.
 */
interface Kernel32UserLangLibrary extends StdCallLibrary {

    /**
     Determines the default user interface language for the current user.
     */
    short GetUserDefaultUILanguage();
}
