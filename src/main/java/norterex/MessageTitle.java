package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The title that the messages and the output of a background operation are shown under, e.g.
 * "Push" or "Add Comment".
 */
public final class MessageTitle {

	@NotNull
	private final String title;

	public MessageTitle(@NotNull String title) {
		this.title = title;
	}

	@NotNull
	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		return title;
	}
}
