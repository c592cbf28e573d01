package norterex;

/**
 * The icon shown for the kind of change of a file in a commit: added, removed, renamed or
 * modified.
 */
public enum ChangeIcons {
	ADDITION(LockStateIcon.added), REMOVAL(LockStateIcon.removed), RENAME(LockStateIcon.renamed),
	MODIFICATION(LockStateIcon.modified);

	private final IconSource icon;

	ChangeIcons(IconSource icon) {
		this.icon = icon;
	}

	public Drawable get() {
		return icon.getIcon();
	}
}
