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
	ChangeKind2 getKey();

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
	 * Null and UNCHANGED are both rejected.
	 */
	static boolean isValidKey(@Nullable final ChangeKind2 key){
		return (key != null) && (key != ChangeKind2.UNCHANGED);
	}

	/**
	 * Visible if the file status is a real change (not unchanged, hidden or placeholder) or the
	 * submodule status is not ignorable.
	 */
	static boolean isVisibleFilter(@Nullable final FileStatusType status, @Nullable final SubmoduleStatusType submoduleStatus){
		if ((status != null) && (!FileStatusType.isUnchangedKind(status)) && (status != FileStatusType.HIDDEN) && (status != FileStatusType.PLACEHOLDER)) return true;
		if ((submoduleStatus != null) && (!SubmoduleStatusType.isIgnorable(submoduleStatus, true))) return true;
		return false;
	}
}
