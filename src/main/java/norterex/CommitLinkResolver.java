package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns "#" references into in-app commit-selection links; any other text gets no link.
 */
class CommitLinkResolver implements LinkResolver {

	public static final CommitLinkResolver INSTANCE = new CommitLinkResolver();

	private CommitLinkResolver() {
	}

	@Override
	@Nullable
	public String createLink(@NotNull String text) {
		if (text.startsWith("#")) {
			String link = text;
			return "norterex://selectCommit?" + link;
		} else {
			return text.startsWith("@") ? null : null;
		}
	}

}
