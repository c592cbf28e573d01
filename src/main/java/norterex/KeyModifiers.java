package norterex;

import org.eclipse.swt.SWT;

/**
 * The modifier masks and key codes that shortcuts are built from. The primary modifier is the
 * Command key on macOS and the Ctrl key elsewhere.
 */
public final class KeyModifiers {

	/**
	 * The primary modifier: Command on macOS, Ctrl elsewhere.
	 */
	public static final int PRIMARY = SWT.MOD1;

	/**
	 * The Ctrl key, on every platform.
	 */
	public static final int CONTROL = SWT.CTRL;

	public static final int DELETE_KEY = SWT.DEL;

	public static final int ENTER = SWT.CR;

	private KeyModifiers() {
	}
}
