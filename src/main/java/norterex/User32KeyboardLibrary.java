package norterex;

import com.sun.jna.Pointer;
import com.sun.jna.win32.StdCallLibrary;

/**
 * JNA mapping for the user32 keyboard layout list call, using stdcall.
 */
interface User32KeyboardLibrary extends StdCallLibrary {

	/**
	 Retrieves the active input locale identifiers (formerly called keyboard layout handles) corresponding to the current set of input locales in the system.
	 The function copies the identifiers to the buffer pointed to by the <i>handles</i> parameter.

	 @param nBuff           Specifies the maximum number of handles that the buffer can hold.
	 If this value is zero, the function returns the number of input locales currently in the system.
	 @param handles OUT: Pointer to the buffer that receives the array of input locale identifiers.
	 If set to null, the function returns the number of input locales currently in the system.
	 @return If the function succeeds, the return value is the number of input locale identifiers copied to the buffer.
	 <p/>
	 If the function succeeds but the <i>nBuff</i> parameter is zero, the return value is the number of input locales in the system.
	 <p/>
	 If the function fails, the return value is zero, and the buffer pointed to by the <i>handles</i> parameter is unmodified.
	 */
	int GetKeyboardLayoutList(int nBuff, Pointer[] handles);
}
