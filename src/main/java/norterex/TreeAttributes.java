/*
 * RuleSet whose nested scopes come from .gitattributes blobs inside a stored tree: lookup resolves
 * a tree through TreeRef.ofCommit, opens the file at the pattern joined with .gitattributes, and
 * parses it into a Scope chained to the parent's node. The result is a child that shares the tree,
 * repository and info rules.
 */
package norterex;

import java.io.InputStream;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TreeAttributes extends RuleSet {

    private final TextSource2 tree;
    private final GitRepositoryHandle repository;

    private TreeAttributes(@Nullable UnixPath pattern, @Nullable Scope node, @Nullable TextSource2 tree, @Nullable GitRepositoryHandle repository, @Nullable AttributesParser rules, @Nullable RuleSet parent) {
        super(pattern, node, rules, parent, null);
        this.tree = tree;
        this.repository = repository;
    }

    @Override
    @Nullable
    @SneakyThrows
    protected RuleSet lookup(@NotNull UnixPath pattern, @NotNull RuleSet parent) {
        // The tree is resolved again on every lookup call, and one that can't be resolved gives
        // null.
        TextSource2 blobTree = Assertions.checkNotNull(this.repository).resolveTree(TreeRef.ofCommit(Assertions.checkNotNull(this.tree)));
        if (blobTree == null) {
            return null;
        } else {
            InputStream stream = GitRepositoryHandle.openFileStream(UnixPath.resolve(pattern, ".gitattributes"), blobTree, Assertions.checkNotNull(this.repository).getRepository());
            // A null stream gives no child for this level.
            if (stream == null) {
                return null;
            } else {
                try {
                    Scope node = RuleSet.parseStream(pattern, stream, parent.node);
                    return node != null ? new TreeAttributes(pattern, node, this.tree, this.repository, this.rules, parent) : null;
                } finally {
                    stream.close();
                }
            }
        }
    }

    TreeAttributes(UnixPath pattern, Scope node, TextSource2 tree, GitRepositoryHandle repository, AttributesParser rules, RuleSet parent, AttributesConstructorMarker marker) {
        this(pattern, node, tree, repository, rules, parent);
    }
}
