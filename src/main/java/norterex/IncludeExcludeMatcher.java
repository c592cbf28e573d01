package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class IncludeExcludeMatcher implements Matcher3 {
	@Override
	public boolean doesMatch(@NotNull String text) {
		// An empty include list means everything is included, so a list like "!foo" alone excludes
		// just foo.
		if (includes.size() > 0) {
			if (!matchesAny(text, includes)) return false;
		}

		if (excludes.size() > 0) {
			// Excludes win over includes.
			if (matchesAny(text, excludes)) return false;
		}

		return true;
	}

	///////////////////////////////////////////////////////////////////////////////

	private final List<Matcher3> includes;
	private final List<Matcher3> excludes;

	public IncludeExcludeMatcher(final List<Matcher3> includes, final List<Matcher3> excludes) {
		this.includes = includes;
		this.excludes = excludes;
	}

	private boolean matchesAny(@NotNull String text, @NotNull List<Matcher3> candidates) {
		for (final Matcher3 candidate : candidates) {
			if (candidate.doesMatch(text)) return true;
		}

		return false;
	}
}
