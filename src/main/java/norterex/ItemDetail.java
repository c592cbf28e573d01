/*
 * Per-file status values that FileSelection aggregates, on top of the item core, plus static
 * predicates deciding whether a status value is meaningful.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ItemDetail extends ItemCore{

	@Nullable
	StatusFlags getKind();

	@Nullable
	FileStatusType getFileStatusType();

	@Nullable
	EntryInfo getMode();

	@Nullable
	IndexStatusType getKey();

	@Nullable
	SubmoduleStatusType getDetail();

	@NotNull
	LfsLockState getLockState();

	@Nullable
	RefKey getSource();

	boolean isChecked();

	@Nullable
	IndexStage getExtra();

	/**
	 * True for any index status except null and UNCHANGED.
	 */
	static boolean isValidKey(@Nullable final IndexStatusType key){
		return (key != null) && (key != IndexStatusType.UNCHANGED);
	}

	/**
	 * Visible when the worktree status is a real change (not an unchanged kind, HIDDEN or
	 * PLACEHOLDER), or when the submodule status is not ignorable with true passed to isIgnorable.
	 * Both null gives false.
	 */
	static boolean isVisibleFilter(@Nullable final FileStatusType status, @Nullable final SubmoduleStatusType submoduleStatus){
		if ((status != null) && (!FileStatusType.isUnchangedKind(status)) && (status != FileStatusType.HIDDEN) && (status != FileStatusType.PLACEHOLDER)) return true;
		if ((submoduleStatus != null) && (!SubmoduleStatusType.isIgnorable(submoduleStatus, true))) return true;
		return false;
	}
}
