/*
 * LineSeparatorProvider that returns whatever separator it was constructed with, possibly null, as
 * a fixed default.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class LineSeparatorHolder implements LineSeparatorProvider {
	public LineSeparatorHolder(
		@Nullable LineSeparator lineSeparator
	) {
		this.lineSeparator = lineSeparator;
	}

	// overrides

	@Override
	public LineSeparator getLineSeparator() {
		return lineSeparator;
	}

	// state

	private final LineSeparator lineSeparator;
}
