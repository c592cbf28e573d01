/*
 * Decides whether a file change is shown, based on the view options it was built with; classify
 * casts its arguments and defers to getVisibility.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChangeVisibilityFilter extends StatusCollector {
	final ViewOptions settings;

	ChangeVisibilityFilter(ViewOptions settings) {
		this.settings = settings;
	}

	@NotNull
	protected Visibility getVisibility(@NotNull FileChange change, @Nullable LocalChange repository) {
		StatusType status3 = change.getStatusType();

		// Checks run in order, so the first hidden category wins; untracked files report
		// invisible_modified rather than a value of their own.
		if (!settings.isShowUnchanged() && StatusType.isUnchanged(status3)) {
			return Visibility.invisible_unchanged;
		} else if (!settings.isShowUnversioned() && status3 == StatusType.UNTRACKED) {
			return Visibility.invisible_modified;
		} else if (!settings.isShowIgnored() && status3 == StatusType.IGNORED) {
			return Visibility.invisible_ignored;
		} else {
			return Visibility.visible;
		}
	}

	@Override
	@NotNull
	protected Visibility classify(@NotNull Object fileNode, @Nullable Object change) {
		return getVisibility((FileChange) fileNode, (LocalChange) change);
	}
}
