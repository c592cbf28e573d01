package com.miratra.q.swt.win;

import com.sun.jna.platform.win32.Shell32;
import com.sun.jna.platform.win32.WinUser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts a program through the Windows shell (ShellExecute of shell32) from a 64-bit process, so
 * that a program which asks for elevation in its manifest gets the elevation prompt.
 */
public final class ShellExecute64 {

	private ShellExecute64() {
	}

	/**
	 * Opens file with the given parameters in workDir; returns whether the shell started it (a
	 * result above 32, as ShellExecute documents).
	 */
	public static boolean shellExecute(@NotNull String file, @Nullable String parameters, @Nullable String workDir) {
		final long result = Shell32.INSTANCE.ShellExecute(null, "open", file, parameters == null || parameters.isEmpty() ? null : parameters, workDir, WinUser.SW_SHOWNORMAL).longValue();
		return result > 32;
	}
}
