/*
 * Accumulates file states for one repository snapshot and turns them into a StatusModel. create
 * starts empty with zero counts, while copyOf seeds every field from an existing StatusModel and
 * copies its submodule map into a new HashMap. add counts each state as it arrives, and put
 * records per-path submodule flags. build then derives the two reach kinds and the submodule count
 * from these tallies, so all add and put calls must come before build.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RevisionListBuilder {

	private final WtIndexMode parent;
	private final ModelKey options;
	private final GitRepoSnapshot index;
	private final Collection entries;
	private final Map states;
	private final IndexSnapshot context;
	/**
	 * Count of added states judged dirty by countEntry; copyOf seeds it from the model's
	 * working-tree modification count.
	 */
	private int dirtyCount;
	/**
	 * Count of added states whose change type is present and not UNCHANGED; copyOf seeds it from
	 * the model's index modification count.
	 */
	private int labelCount;
	/**
	 * Set once any added state is CONFLICTED and never cleared by add.
	 */
	private boolean flagged;
	private boolean detached;

	public static RevisionListBuilder create(@NotNull GitRepoSnapshot index, @Nullable WtIndexMode parent, @NotNull ModelKey options, @Nullable IndexSnapshot context) {
		return new RevisionListBuilder(parent, options, index, new ArrayList(), 0, 0, false, false, new HashMap(), context);
	}

	public static RevisionListBuilder copyOf(@NotNull StatusModel options) {
		return new RevisionListBuilder(options.getRepo(), options.getKey(), Assertions.checkNotNull(options.getIndexModel()).getCommit(), options.getFiles(), options.getWtModCount(), options.getIndexModCount(), options.isConflicted(), options.isComplete(), new HashMap(options.getSubmoduleMap()), options.getSubmoduleStatus());
	}

	private RevisionListBuilder(@Nullable WtIndexMode parent, @NotNull ModelKey options, @NotNull GitRepoSnapshot index, @NotNull Collection entries, int dirtyCount, int labelCount, boolean flagged, boolean detached, Map states, @Nullable IndexSnapshot context) {
		this.parent = parent;
		this.options = options;
		this.index = index;
		this.entries = entries;
		this.dirtyCount = dirtyCount;
		this.labelCount = labelCount;
		this.flagged = flagged;
		this.detached = detached;
		this.states = states;
		this.context = context;
	}

	public void add(@NotNull FileState2 state) {
		// Every added state must belong to the same repository this builder was created for.
		Assertions.check(state.getCommit() == this.index);
		// The entry is stored before counting, so counting never depends on entries.
		this.entries.add(state);
		this.countEntry(state.getKind(), state.getMode(), state.getDetail());
	}

	public void put(UnixPath path, @Nullable NodeFlagPair flag) {
		this.states.put(path, flag);
	}

	public StatusModel build(@NotNull Stamp first, @NotNull Stamp second) {
		ReachKind firstReach;
		// Dirty entries give DIRECT; otherwise any path whose flag is true gives INDIRECT, and
		// null flags count as false. For example, dirtyCount 0 with states {a: true, b: null}
		// yields INDIRECT.
		if(this.dirtyCount > 0) {
			firstReach = ReachKind.DIRECT;
		} else {
			int i = 0;

			for(NodeFlagPair flag : (Collection<NodeFlagPair>) this.states.values()) {
				i |= flag != null && flag.getFlag() ? 1 : 0;
			}

			firstReach = i != 0?ReachKind.INDIRECT:ReachKind.NONE;
		}

		ReachKind secondReach = this.labelCount > 0?ReachKind.DIRECT:ReachKind.NONE;
		RepositoryModel indexModel = new RepositoryModel(options, index, firstReach, secondReach);
		int submoduleCount = 0;

		// Only non-null true flags are counted, so the example above gives a submodule count of 1.
		for(NodeFlagPair flag : (Collection<NodeFlagPair>) this.states.values()) {
			if(flag != null && flag.getFlag()) {
				submoduleCount++;
			}
		}

		return new StatusModel(parent, options, indexModel, entries, dirtyCount, this.labelCount, submoduleCount, first, this.states, this.flagged, this.detached, second, context);
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	private void countEntry(@Nullable StatusFlags info, @Nullable EntryInfo changeKind, @Nullable SubmoduleStatusType kind) {
		IndexStatusType changeKind2 = changeKind != null?changeKind.getType():null;
		// A null change kind counts as no data and is never conflicted.
		boolean hasData = changeKind != null && changeKind.getType() != IndexStatusType.UNCHANGED;
		// REMOVED entries are never dirty, and the short-circuit then skips isRelevant. Any other
		// entry is dirty unless isRelevant returns true.
		boolean isDirty = changeKind2 != IndexStatusType.REMOVED && !isRelevant(info != null ? info.getType() : null, kind);
		if(isDirty) {
			++this.dirtyCount;
		}

		if(hasData) {
			++this.labelCount;
		}

		this.flagged |= changeKind != null && changeKind.getType() == IndexStatusType.CONFLICTED;
	}

	private static boolean isRelevant(@Nullable FileStatusType info, @Nullable SubmoduleStatusType kind) {
		// The file status decides when present; the submodule status is used only without it. With
		// both null this throws, so every added state needs at least one of them.
		if(info != null) {
			return FileStatusType.isUnchangedKind(info) || info == FileStatusType.IGNORED || info == FileStatusType.EXCLUDED;
		} else if(kind != null) {
			return SubmoduleStatusType.isIgnorable(kind, true);
		} else {
			throw new RegistrationException();
		}
	}

}
