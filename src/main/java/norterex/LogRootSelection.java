/*
 * Immutable set of root refs with a display name. of sorts the set and builds the name from it.
 * serialize writes the refs' URIs, escaped and tab-separated in sorted order. parse reads such
 * text back, keeping only URIs that match an available anchor. Every empty result is the shared
 * EMPTY instance.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogRootSelection {
	private static final Logger2 LOG = LoggerFactory.getLogger("sc.vcs.loggraph.root");

	/**
	 * Named "<None>"; of returns it for an empty set and parse returns it for null input.
	 */
	public static final LogRootSelection EMPTY = new LogRootSelection("<None>", Collections.emptySet());

	@NotNull
	public static LogRootSelection of(@NotNull Set set) {
		// An empty set gives EMPTY. Otherwise the name comes from summarize, and the instance
		// stores its own copy of the set.
		List list = sortedList(set);
		LogRootSelection selection;
		if (list.isEmpty()) {
			selection = EMPTY;
			return selection;
		}
		selection = new LogRootSelection(summarize(list), set);
		return selection;
	}

	@NotNull
	public static String summarize(@NotNull List list) {
		List names = new ArrayList(list.size());
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			NodeKey anchor = (NodeKey) iterator.next();
			names.add(anchor.getName());
		}
		// The names are sorted here, so the output does not depend on the order of the list passed
		// in.
		names.sort(Comparisons.comparator);
		StringBuilder builder = new StringBuilder();
		// More than three names are shortened: five sorted names a to e become "a, ..., e (5
		// branches)". Three or fewer are all listed by TextUtils.appendListEnglish.
		if (names.size() > 3) {
			builder.append((String) CollectionUtils.first(names));
			builder.append(", ..., ");
			builder.append((String) CollectionUtils.last(names));
			builder.append(" (");
			builder.append(names.size());
			builder.append(" branches)");
		} else {
			TextUtils.appendListEnglish(names, builder);
		}
		String result = builder.toString();
		return result;
	}

	public static List sortedList(Set set) {
		List list = new ArrayList(set);
		list.sort(new RootAnchorComparator());
		return list;
	}

	@NotNull
	public static String serialize(@NotNull LogRootSelection selection) {
		// Sorting by RootAnchorComparator makes the same set always produce the same string.
		List list = sortedList(selection.getRefs());
		StringBuilder builder = new StringBuilder();
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			NodeKey anchor = (NodeKey) iterator.next();
			String key = anchor.getUri();
			Assertions.check(!key.startsWith("all://"));
			// A tab goes before every entry but the first, so the text has no leading or trailing
			// separator.
			if (builder.length() > 0) {
				builder.append('\t');
			}
			builder.append(StringEscaper.escape(key, false));
		}
		String result = builder.toString();
		return result;
	}

	@NotNull
	public static LogRootSelection parse(@Nullable String string, @NotNull Collection collection) {
		LogRootSelection selection;
		// A null string gives EMPTY. An empty string or one made only of tabs yields no tokens,
		// and of turns the empty set into EMPTY as well.
		if (string == null) {
			selection = EMPTY;
			return selection;
		} else {
			Set set = new HashSet();
			// StringTokenizer merges runs of tabs, so empty entries never reach the matching
			// below.
			StringTokenizer stringTokenizer = new StringTokenizer(string, "\t", false);

			while (stringTokenizer.hasMoreTokens()) {
				String key = StringEscaper.unescape(stringTokenizer.nextToken());
				boolean found = false;
				Iterator iterator = collection.iterator();

				// Matching is by exact URI equality and stops at the first anchor that matches.
				// Repeated tokens collapse in the set.
				while (iterator.hasNext()) {
					NodeKey anchor = (NodeKey) iterator.next();
					if (Objects.equals(key, anchor.getUri())) {
						set.add(anchor);
						found = true;
						break;
					}
				}

				// Unmatched keys are logged at debug level and dropped rather than failing the
				// parse.
				if (!found) {
					LOG.debug("Root '" + key + "' could not be processed; available anchors are: " + collection);
				}
			}

			selection = of(set);
			return selection;
		}
	}

	private final String name;
	private final Set refs;

	private LogRootSelection(String string, @NotNull Set set) {
		this.name = string;
		// The copy keeps later changes to the caller's set out of this instance.
		this.refs = new HashSet(set);
	}

	@Override
	public int hashCode() {
		// XOR of the name hash (when present) and the refs hash; equal instances share both parts,
		// so this agrees with equals.
		int hash = 0;
		if (this.name != null) {
			hash ^= this.name.hashCode();
		}

		hash ^= this.refs.hashCode();
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		if (object != null && object.getClass() == this.getClass()) {
			// EMPTY equals only itself; any other instance compares both refs and name.
			if (this == EMPTY) {
				return object == EMPTY;
			} else {
				LogRootSelection other = (LogRootSelection) object;
				return Objects.equals(this.refs, other.refs) && Objects.equals(this.name, other.name);
			}
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return this.refs.toString();
	}

	@NotNull
	public Set getRefs() {
		// Read-only view, so callers cannot change the stored refs.
		Set set = Collections.unmodifiableSet(this.refs);
		return set;
	}
}
