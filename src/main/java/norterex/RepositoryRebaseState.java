/*
 * Extends the file-backed state so that contains() also finds commits known to the repository's
 * remote tracker, caching each such hit in the done set for later calls.
 */
package norterex;

public class RepositoryRebaseState extends FileRebaseState {

    public RepositoryRebaseState(GitSvnRepository repo) {
        super(repo);
    }

    @Override
    public boolean contains(CommitHash id) {
        if (super.contains(id))
            return true;

        if (repo == null)
            return false;

        CommitObjectStore store = repo.getRemoteTracker();
        CommitMeta entry = store.findTree(id);

        if (entry == null)
            return false;

        done.add(id);
        return true;
    }
}
