/*
 * RuleSet whose nested scopes come from .gitattributes blobs recorded in the Git index rather than
 * from files on disk. lookup finds the index entry at the pattern joined with .gitattributes,
 * opens that object through the repository, and parses it into a Scope chained to the parent's
 * node. The result is a new IndexAttributes that shares the index, repository and info rules.
 */
package norterex;

import java.io.InputStream;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IndexAttributes extends RuleSet {

    private final DirCacheIndex index;
    private final GitRepositoryHandle repository;

    /**
     * Index and repository are null for the root that RuleSet.forRepository builds when no index
     * exists; lookup checks both with Assertions.checkNotNull before use.
     */
    private IndexAttributes(@Nullable UnixPath pattern, @Nullable Scope node, @Nullable DirCacheIndex index, @Nullable GitRepositoryHandle repository, @Nullable AttributesParser rules, @Nullable RuleSet parent) {
        super(pattern, node, rules, parent, null);
        this.index = index;
        this.repository = repository;
    }

    @Override
    @SneakyThrows
    protected RuleSet lookup(@NotNull UnixPath pattern, @NotNull RuleSet parent) {
        // A missing index entry means this level has no attributes, so null is returned.
        DirCacheEntry entry = Assertions.checkNotNull(this.index).getEntry(UnixPath.resolve(pattern, ".gitattributes"), null);
        if (entry == null) {
            return null;
        } else {
            InputStream stream = GitRepositoryHandle.openObjectStream(Assertions.checkNotNull(this.repository).getRepository(), entry.getObjectId());
            // Tracks the body's failure so that an error from close is added to it as suppressed
            // instead of replacing it; after a successful parse, a close error propagates.
            Throwable failure = null;

            RuleSet result;
            try {
                Scope node = RuleSet.parseStream(pattern, stream, parent.node);
                result = node != null ? new IndexAttributes(pattern, node, this.index, this.repository, this.rules, parent) : null;
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                if (stream != null) {
                    if (failure != null) {
                        try {
                            stream.close();
                        } catch (Throwable closeError) {
                            failure.addSuppressed(closeError);
                        }
                    } else {
                        stream.close();
                    }
                }

            }

            return result;
        }
    }

    IndexAttributes(UnixPath pattern, Scope node, DirCacheIndex index, GitRepositoryHandle repository, AttributesParser rules, RuleSet parent, AttributesConstructorMarker marker) {
        this(pattern, node, index, repository, rules, parent);
    }
}
