package norterex;

/**
 * The icon shown for a file's status in the Mercurial file tables. Copied files show as added,
 * merged files as modified and missing files as deleted.
 */
public enum StatusIconKind implements IconSource {
	ADDED(LockStateIcon.added), CLEAN(LockStateIcon.clean), CONFLICT(LockStateIcon.conflictedFile),
	COPIED(LockStateIcon.added), IGNORED(LockStateIcon.ignored), MERGED(LockStateIcon.modified),
	MISSING(LockStateIcon.deleted), MODIFIED(LockStateIcon.modified), REMOVED(LockStateIcon.removed),
	RENAMED(LockStateIcon.renamed), UNCHANGED(LockStateIcon.unchanged), UNTRACKED(LockStateIcon.untracked);

	private final IconSource icon;

	StatusIconKind(IconSource icon) {
		this.icon = icon;
	}

	@Override
	public Drawable getIcon() {
		return icon.getIcon();
	}
}
