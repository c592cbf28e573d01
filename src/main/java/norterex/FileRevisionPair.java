package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file at a commit and tree, optionally paired with a second file at
 * another commit and tree.
 */
class FileRevisionPair {

    final AnnotateCommit first;
    final UnixPath firstFile;
    final TextSource2 firstTree;

    /**
     * The second triple is either all set (createPair) or all null (create); check second before
     * reading secondFile or secondTree.
     */
    final AnnotateCommit second;
    final UnixPath secondFile;
    final TextSource2 secondTree;

    /**
     * Creates an entry that lacks the {@code second} part.
     *
     * @param commit the commit
     * @param file the file at the given commit
     * @param tree the tree at the given commit
     */
    public static FileRevisionPair create(@NotNull AnnotateCommit commit, @NotNull UnixPath file, @NotNull TextSource2 tree) {
        // All three second fields stay null, which is how a single entry differs from a pair.
        return new FileRevisionPair(commit, file, tree, null, null, null);
    }

    /**
     * Creates a pair of a "first" and a "second" file revision.
     *
     * @param commit "first" commit
     * @param file the "first" file
     * @param tree the tree for the "first" commit
     * @param secondCommit "second" commit
     * @param secondFile the "second" file
     * @param secondTree the tree for the "second" commit
     */
    public static FileRevisionPair createPair(@NotNull AnnotateCommit commit, @NotNull UnixPath file, @NotNull TextSource2 tree,
            @NotNull AnnotateCommit secondCommit, @NotNull UnixPath secondFile, @NotNull TextSource2 secondTree) {
        return new FileRevisionPair(commit, file, tree, secondCommit, secondFile, secondTree);
    }

    /**
     * Private, so instances come only from create or createPair, which keep the second triple
     * all-null or all-set.
     */
    private FileRevisionPair(@NotNull AnnotateCommit first, @NotNull UnixPath firstFile, @NotNull TextSource2 firstTree,
                             @Nullable AnnotateCommit second, @Nullable UnixPath secondFile, @Nullable TextSource2 secondTree) {
        this.first = first;
        this.firstFile = firstFile;
        this.firstTree = firstTree;

        this.second = second;
        this.secondFile = secondFile;
        this.secondTree = secondTree;
    }

}
