/*
 * Immutable value that pairs a UnixPath with an SvnLocation and a linked flag and exposes them
 * through SubmoduleView; the URL is the location's target as a string.
 */
package norterex;

public class WorktreeEntry implements SubmoduleView {

    private final UnixPath file;
    private final SvnLocation path;
    private final boolean linked;

    public WorktreeEntry(UnixPath f, SvnLocation t, boolean l) {
        this.file = f;
        this.path = t;
        this.linked = l;
    }

    @Override
    public UnixPath getPath() {
        return this.file;
    }

    @Override
    public String getUrl() {
        return this.path.getTarget().toString();
    }

    public boolean isLinked() {
        return this.linked;
    }

    public SvnLocation getTree() {
        return this.path;
    }
}
