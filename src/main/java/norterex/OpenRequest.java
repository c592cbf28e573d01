package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The last request to open a repository location in the log view: where, at which commit and with
 * which options.
 */
final class OpenRequest {

	@NotNull
	final ModelKey location;
	@Nullable
	final TextSource2 selection;
	@NotNull
	final ResultPair mode;

	OpenRequest(@NotNull ModelKey location, @Nullable TextSource2 selection, @NotNull ResultPair mode) {
		this.location = location;
		this.selection = selection;
		this.mode = mode;
	}
}
