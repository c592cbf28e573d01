/*
 * Reports whether any installed keyboard layout has the Chinese primary language. It loads user32
 * through JNA, lists the layout handles and tests the low 16 bits of each.
 */
package norterex;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

import org.jetbrains.annotations.Nullable;

/**
 Uses the <code>GetKeyboardLayoutList</code> user32.dll function to get the list of all
 keyboard layouts currently installed in the system.
 */
class KeyboardLayoutCheck {
	@Nullable
	private static short[] getKeyboardLayoutHandles(User32KeyboardLibrary lib) {
		// The first call, with a null buffer, returns the layout count used to size the array, and
		// the second call fills it.
		Pointer[] handles = new Pointer[lib.GetKeyboardLayoutList(0, null)];
		int count = lib.GetKeyboardLayoutList(handles.length, handles);
		if (count == 0) {
			return null;
		}
		short[] ids = new short[count];
		for (int i = 0; i < count; i++) {
			long handle = Pointer.nativeValue(handles[i]);
			// Keeps the low word of the handle, which holds its language identifier.
			ids[i] = (short) handle;
		}
		return ids;
	}

	public static boolean hasChineseKeyboardLayout() {
		User32KeyboardLibrary lib = Native.loadLibrary("user32", User32KeyboardLibrary.class);
		short[] handles = getKeyboardLayoutHandles(lib);
		if (handles == null) {
			return false;
		}
		boolean result = false;
		for (short langId : handles) {
			// One match makes the result true, but every handle is still checked.
			result |= LangIdUtil.isChineseLangId(langId);
		}
		return result;
	}
}
