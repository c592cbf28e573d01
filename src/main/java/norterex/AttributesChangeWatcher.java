/*
 * Checks each pair of tree entries from a two-tree diff for changes to `.gitattributes` or
 * `.gitignore`. If the repository's EOL config enables that kind of processing, it parses the old
 * and new blobs and passes them to `PushOperation2.checkRecursiveConfig` with the stored policy
 * and commit. Entry 0 is the first tree's side and entry 1 the second's. `visitLeave` does
 * nothing.
 */
package norterex;

final class AttributesChangeWatcher implements DiffVisitor {
    final GitSvnRepository remote;
    final RecursiveChangePolicy listener;
    final CommitHash targetCommit;

    AttributesChangeWatcher(GitSvnRepository repo, RecursiveChangePolicy listener, CommitHash targetCommit) {
        this.remote = repo;
        this.listener = listener;
        this.targetCommit = targetCommit;
    }

    @Override
    public void visit(Archive archive) throws CancelledGitException {
        GitTreeEntry firstNode = archive.getEntry(0);
        GitTreeEntry secondNode = archive.getEntry(1);
        String nodeName = firstNode.isExpanded() ? secondNode.getName() : firstNode.getName();
        InitParameters eolConfig = remote.getEolConfig();
        // Attribute files are examined when either EOL or other-property processing is on, while
        // ignore files need `isProcessIgnores`.
        if (".gitattributes".equals(nodeName) && (eolConfig.isProcessEols() || eolConfig.isProcessOtherProperties())) {
            CommitHash firstHash = firstNode.getCommit();
            CommitHash secondHash = secondNode.getCommit();
            // A null commit on a side means the file is absent there, so that version is passed on
            // as null and later treated as an empty entry list. Both sides are parsed with the
            // archive name and the repository's EOL policy.
            GitAttributesFile oldVersion = firstHash == null ? null : GitFileParser.parseAttributes(archive.getName(), remote.readBlob(firstHash), remote.getEolPolicy());
            GitAttributesFile newVersion = secondHash == null ? null : GitFileParser.parseAttributes(archive.getName(), remote.readBlob(secondHash), remote.getEolPolicy());
            PushOperation2.checkRecursiveConfig(GitFileType.GIT_ATTRIBUTES, oldVersion, newVersion, listener, targetCommit);
        } else if (".gitignore".equals(nodeName) && eolConfig.isProcessIgnores()) {
            CommitHash oldHash = firstNode.getCommit();
            CommitHash newHash = secondNode.getCommit();
            NamedTreeEntry oldVersion = oldHash == null ? null : GitFileParser.parseIgnore(archive.getName(), remote.readBlob(oldHash), remote.getEolPolicy());
            NamedTreeEntry newVersion = newHash == null ? null : GitFileParser.parseIgnore(archive.getName(), remote.readBlob(newHash), remote.getEolPolicy());
            PushOperation2.checkRecursiveConfig(GitFileType.GIT_IGNORE, oldVersion, newVersion, listener, targetCommit);
        }
    }

    @Override
    public void visitLeave(Archive archive) {}
}
