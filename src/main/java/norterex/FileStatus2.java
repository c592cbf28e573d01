/*
 * Defines a fixed set of file status values, each with a label and three icons taken from its
 * column of the shared icon source. fromState turns a tracking state plus an index into one of
 * these values, and iconFor picks one of the three icons from the added and conflict flags.
 */
package norterex;

public final class FileStatus2 {

    public static final FileStatus2 CONFLICT = new FileStatus2("conflict", ColumnIds.columnIdA);

    public static final FileStatus2 NORMAL = new FileStatus2("normal", ColumnIds.columnIdB);

    private static final FileStatus2 MODIFIED = new FileStatus2("modified", ColumnIds.columnIdC);

    public static final FileStatus2 IGNORED = new FileStatus2("ignored", ColumnIds.columnIdD);

    public static final FileStatus2 MERGE = new FileStatus2("merge", ColumnIds.columnIdE);

    public static final FileStatus2 MISSING = new FileStatus2("missing", ColumnIds.columnIdF);

    public static final FileStatus2 UNVERSIONED = new FileStatus2("unversioned", ColumnIds.columnIdH);

    private final Drawable baseIcon;

    private final Drawable addedIcon;

    private final Drawable conflictIcon;

    private final String label;

    /**
     * Tracked files map to NORMAL when index is 0 and to MODIFIED for any other index, so index 3
     * gives MODIFIED; CONFLICT and MERGE are never returned here, and any other state, null
     * included, throws RegistrationException.
     */
    public static FileStatus2 fromState(FileStatus state, int index) {
        if (state == FileStatus.TRACKED) {
            return index == 0 ? NORMAL : MODIFIED;
        } else if (state == FileStatus.UNTRACKED) {
            return UNVERSIONED;
        } else if (state == FileStatus.MISSING) {
            return MISSING;
        } else if (state == FileStatus.IGNORED) {
            return IGNORED;
        } else {
            throw new RegistrationException("unsupported state " + state);
        }
    }

    /**
     * Rows 0, 1 and 2 of the icon column give the base, added and conflict icons.
     */
    private FileStatus2(String s, int id) {
        label = s;
        baseIcon = MercurialSupport.getIconSource().getTile(0, id);
        addedIcon = MercurialSupport.getIconSource().getTile(1, id);
        conflictIcon = MercurialSupport.getIconSource().getTile(2, id);
    }

    public String toString() {
        return label;
    }

    public Drawable iconFor(boolean added) {
        return iconFor(added, false);
    }

    /**
     * The conflict flag wins over added, so iconFor(true, true) yields the conflict icon.
     */
    public Drawable iconFor(boolean added, boolean conflict) {
        if (conflict) {
            return conflictIcon;
        } else {
            return added ? addedIcon : baseIcon;
        }
    }
}
