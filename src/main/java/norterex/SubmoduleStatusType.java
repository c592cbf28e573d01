package norterex;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state a status scan reports for a submodule (or a file's extra state) next to its file
 * status: whether its checked-out commit, its content or its registration differ.
 */
public enum SubmoduleStatusType {
	ADDED, CLEAN, COMMIT_CHANGED, CONFLICT, CONFLICTING, CONTENT_CHANGED, DELETED, DETACHED, DIRTY,
	DIRTY_AND_MODIFIED, DIVERGED, IGNORED, IGNORED_ROOT, INACTIVE, INITIALIZED, INVALID, LOCKED,
	MERGE, MISMATCH, MISMATCHED, MISSING, MODIFIED, NESTED_ROOT, NEW_COMMITS, NONE, NOT_CHECKED_OUT,
	NOT_INITIALIZED, NO_HEAD, OLD_COMMITS, OUTDATED, REMOVED, RENAMED, SKIPPED, SKIP_WORKTREE, STAGED,
	SUBMODULE_A, SUBMODULE_B, SWITCHED, TRACKED, UNCHANGED, UNINITIALIZED, UNKNOWN, UNREGISTERED,
	UNTRACKED, UNTRACKED_CONTENT, UNVERSIONED, URL_CHANGED, URL_MISMATCH;

	/**
	 * Every state.
	 */
	public static final Set ALL = Collections.unmodifiableSet(EnumSet.allOf(SubmoduleStatusType.class));

	/**
	 * States that mean the submodule is as recorded (UNINITIALIZED, a nested repository not yet
	 * registered, is not).
	 */
	private static final Set CLEAN_STATES = setOf(CLEAN, UNCHANGED, NONE, INITIALIZED, NOT_INITIALIZED,
	                                              INACTIVE, SKIPPED);

	/**
	 * States where only the submodule's own working tree differs; its commit is still the recorded
	 * one.
	 */
	private static final Set CONTENT_ONLY_STATES = setOf(DIRTY, CONTENT_CHANGED, UNTRACKED_CONTENT);

	/**
	 * States of a checked-out submodule, whose own repository a refresh scans and a change check
	 * descends into: on the recorded commit or not, or with another URL.
	 */
	private static final Set MODIFIED_STATES = setOf(MODIFIED, DIRTY_AND_MODIFIED, COMMIT_CHANGED, NEW_COMMITS,
	                                                 OLD_COMMITS, DIVERGED, MISMATCH, MISMATCHED, SWITCHED, URL_MISMATCH,
	                                                 UNCHANGED);

	/**
	 * @return a modifiable set holding the given states
	 */
	@NotNull
	public static Set setOf(@NotNull SubmoduleStatusType... types) {
		Set set = EnumSet.noneOf(SubmoduleStatusType.class);
		Collections.addAll(set, types);
		return set;
	}

	/**
	 * @return a new set holding the given states and the added one
	 */
	@NotNull
	public static Set with(@NotNull Set types, @NotNull SubmoduleStatusType type) {
		Set set = EnumSet.noneOf(SubmoduleStatusType.class);
		set.addAll(types);
		set.add(type);
		return set;
	}

	/**
	 * Whether the state counts as no change for the parent repository.
	 *
	 * @param contentChangesIgnorable whether changes inside the submodule's own working tree that
	 *                                leave its commit as recorded count as no change too
	 */
	public static boolean isIgnorable(@Nullable SubmoduleStatusType type, boolean contentChangesIgnorable) {
		if (type == null) {
			// no submodule state: a file, which its file status describes
			return false;
		}
		return CLEAN_STATES.contains(type) || contentChangesIgnorable && CONTENT_ONLY_STATES.contains(type);
	}

	/**
	 * @return whether the submodule is checked out (its commit as recorded or not)
	 */
	public static boolean isModifiedOrMismatch(@Nullable SubmoduleStatusType type) {
		return type != null && MODIFIED_STATES.contains(type);
	}

	/**
	 * @return the state's name for display, e.g. "New commits" for NEW_COMMITS
	 */
	@NotNull
	public String getLabel() {
		String text = name().replace('_', ' ').toLowerCase();
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}
}
