/*
 * Wraps a listener and consumes git rebase's "Rebasing (n/m)" stderr lines as progress; every
 * other stderr line goes to the delegate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class RebaseProgressHandler extends DelegatingCommandListener {
	private final ProgressMonitor progress;
	/**
	 * Total from the first accepted progress line; 0 until one is seen.
	 */
	private int lastTotal;

	public RebaseProgressHandler(CommandListener delegate, ProgressMonitor progress) {
		super(delegate);
		this.progress = progress;
	}

	@Override
	public void printStderr(@NotNull String line) {
		if (parseProgress(line))
			return;

		super.printStderr(line);
	}

	private boolean parseProgress(String line) {
		String prefix = "Rebasing (";
		if (!line.startsWith(prefix))
			return false;

		// The search starts one character past the prefix, so at least one character must come
		// before the slash.
		int slashIdx = line.indexOf('/', prefix.length() + 1);
		if (slashIdx < 0)
			return false;

		int clamp = line.indexOf(')', slashIdx + 1);
		// The closing parenthesis must be the last character, so lines with trailing text pass
		// through to the delegate.
		if (clamp != line.length() - 1)
			return false;

		String commitNumStr = line.substring(prefix.length(), slashIdx);
		String totalNumStr = line.substring(slashIdx + 1, clamp);

		try {
			int commitNum = Integer.parseInt(commitNumStr);
			int totalNum = Integer.parseInt(totalNumStr);

			if (commitNum < 1)
				return false;

			if (totalNum < commitNum)
				return false;

			// Once a total is known, a line with a different total is not counted as progress and
			// is printed instead.
			if (lastTotal > 0 && lastTotal != totalNum)
				return false;

			lastTotal = totalNum;
			// Reports completed commits: "Rebasing (3/7)" sets progress 2 of 7.
			progress.setProgress(commitNum - 1, totalNum);
		} catch (NumberFormatException e) {
			Log.warn("Could not parse line: " + line);
			return false;
		}

		return true;
	}
}
