/*
 * Filters local changes for a repository tree, pairing its own node test with a
 * ChangeVisibilityFilter that shares the same ViewOptions instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LocalChangeFilter extends RepositoryTreeSupport {

	public static LocalChangeFilter create() {
		return new LocalChangeFilter(new ViewOptions());
	}

	private LocalChangeFilter(ViewOptions settings) {
		super(settings, new ChangeVisibilityFilter(settings));
	}

	protected boolean accepts(@NotNull LocalChange change) {
		FileStatus status = change.getFileStatus();

		// Untracked and ignored entries follow isShowUnversioned and isShowIgnored on the
		// inherited repository field; every other status is accepted.
		if (status == FileStatus.UNTRACKED) {
			return repository.isShowUnversioned();
		} else if (status == FileStatus.IGNORED) {
			return repository.isShowIgnored();
		} else {
			return true;
		}
	}

	@Override
	protected boolean acceptNode(@NotNull ManagedRepository node) {
		return accepts((LocalChange) node);
	}
}
