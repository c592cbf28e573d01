/*
 * Holds one changed path of a revision, with a one-character action code tested against 'A', 'M',
 * 'R' and 'D', a file-or-directory flag and an optional copy source, and replays it onto a
 * DeltaEditor. visitOpen issues the opening call (delete, add or open), visitClose issues the
 * matching close, and visitEnd does nothing. A deleted entry is handled entirely in visitOpen.
 * copyDisabled hides the copy source from the editor and from isCopied, while getRawCopyFromPath
 * still returns it. Entries order by path.
 */
package norterex;

public class ChangeEntry2 implements ChangeItem {
	private final String path;
	private final long revision;
	private final char action;
	private boolean isFile;
	private boolean added;
	/**
	 * When true, getCopyFromPath returns null, getCopyFromRevision returns -1 and isCopied is
	 * false, but the stored copy fields stay intact.
	 */
	private boolean copyDisabled;
	private String copyFromPath;
	/**
	 * Stays 0, with copyFromPath null, when the four-argument constructor is used.
	 */
	private long copyFromRevision;

	public ChangeEntry2(String path1, long revision1, char action1, boolean isFile1) {
		this.path = path1;
		this.revision = revision1;
		this.action = action1;
		this.isFile = isFile1;
		this.added = false;
		this.copyDisabled = false;
	}

	public ChangeEntry2(String path1, long revision1,String copyFromPath1, long copyFromRevision1, char action1, boolean isFile1) {
		this(path1, revision1, action1, isFile1);

		copyFromPath = copyFromPath1;
		copyFromRevision = copyFromRevision1;
		copyDisabled = false;
	}

	@Override
	public String getPath() {
		return path;
	}

	public String getCopyFromPath() {
		return copyDisabled ? null : copyFromPath;
	}

	public long getCopyFromRevision() {
		// -1 signals that there is no usable copy source while copying is disabled.
		return copyDisabled ? -1 : copyFromRevision;
	}

	public String getRawCopyFromPath() {
		return copyFromPath;
	}

	public void setCopyDisabled(boolean disabled) {
		copyDisabled = disabled;
	}

	@Override
	public void visitOpen(DeltaEditor editor, long bestTargetRev)  {

		// A delete is sent against bestTargetRev, and visitClose skips deleted entries, so there
		// is no matching close.
		if (isDeleted()) {
			editor.deleteEntry(path, bestTargetRev);
		}
		else if (isFile) {
			// A replace ('R') is sent as a delete of the old entry followed by an add; any action
			// other than 'A', 'R' or 'D' falls through to an open.
			if (isAdd() || isReplaced()) {
				if (isReplaced()) {
					Diagnostics.getLogger().debug("(GsForceVisitEditor): deleteEntry " + path);
					editor.deleteEntry(path, bestTargetRev);
				}
				Diagnostics.getLogger().debug("(GsForceVisitEditor): addFile " + path + " copyFromPath = " + copyFromPath + " copyFromRevision = " + copyFromRevision);
				// The copy source is masked here while copying is disabled.
				editor.addFile(path, getCopyFromPath(), getCopyFromRevision());
			} else {
				Diagnostics.getLogger().debug("(GsForceVisitEditor): openFile " + path);
				editor.openFile(path, bestTargetRev);
			}
		} else {
			if (isAdd() || isReplaced()) {
				if (isReplaced()) {
					Diagnostics.getLogger().debug("(GsForceVisitEditor): deleteEntry " + path);
					editor.deleteEntry(path, bestTargetRev);
				}
				Diagnostics.getLogger().debug("(GsForceVisitEditor): addDir " + path + " copyFromPath = " + copyFromPath + " copyFromRevision = " + copyFromRevision);
				editor.addDir(path, getCopyFromPath(), getCopyFromRevision());
			} else {
				Diagnostics.getLogger().debug("(GsForceVisitEditor): openDir " + path);
				editor.openDir(path, bestTargetRev);
			}
		}
	}

	@Override
	public void visitEnd(DeltaEditor editor)  {
	}

	@Override
	public void visitClose(DeltaEditor editor, String checksum) throws IssueException  {
		// Files are closed with their path and the checksum, directories with no arguments.
		if (! isDeleted()) {
			if (isFile) {
				Diagnostics.getLogger().debug("(GsForceVisitEditor): closeFile " + path);
				editor.closeFile(path, checksum);
			} else {
				Diagnostics.getLogger().debug("(GsForceVisitEditor): closeDir " + path);
				editor.closeDir();
			}
		}
	}

	public boolean isAdd() {
		return action == 'A';
	}

	/**
	 * Depends on the added field, not on action 'A'; isAdd is the check on the action code.
	 */
	@Override
	public boolean isAddedFile() {
		return added && isFile;
	}

	@Override
	public boolean isAddedDir() {
		return added && !isFile;
	}

	public int compareToEntry(ChangeItem entry) {
		// A null entry sorts first, so any entry compares greater than null.
		if (entry == null)
			return 1;

		return path.compareTo(entry.getPath());
	}

	public long getRevision() {
		return revision;
	}

	public char getAction() {
		return action;
	}

	public boolean isModified() {
		return action == 'M';
	}

	public boolean isReplaced() {
		return action == 'R';
	}

	public boolean isDeleted() {
		return action == 'D';
	}

	public boolean isCopied() {
		return (copyFromPath != null) && ! copyDisabled;
	}

	public boolean hasCopyFromPath() {
		return copyFromPath != null;
	}

	@Override
	public int compareTo(Object o) {
		// Casts without checking, so an argument that is not a ChangeItem throws
		// ClassCastException.
		return compareToEntry((ChangeItem) o);
	}
}
