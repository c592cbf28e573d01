/*
 * Records paths through excludeFromEol and rewrites them later. When refreshEolState runs for a
 * directory, each recorded direct child is processed: its attribute options are gathered, its blob
 * is digested and passed through the content filter, and any result replaces the entry's blob and
 * registers the returned options and properties. resolveEolFlags applies the same filter as a
 * stream for a single revision. The remaining handler hooks return empty values or do nothing, and
 * isEnabled reports false.
 */
package norterex;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.errors.LargeObjectException;
import org.eclipse.jgit.lib.ObjectLoader;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Runs the blobs of marked paths through the content filter and stores the results in the object store.
 */
public class ObjectStoreWriter extends AttributeRegistryAware implements PropertyRuleSource{
    private final GitSvnRepository repository;
    /**
     * Holds the paths recorded by excludeFromEol. Nothing here ever removes them, so every
     * refreshEolState call walks all of them again.
     */
    private final Set pendingPaths;
    /**
     * Comes from the repository's tag index and is used for both the blob path and the stream
     * path.
     */
    private final StreamConverter contentFilter;

    public ObjectStoreWriter(@NotNull final GitSvnRepository repository, @NotNull final TreeNode2 currentTree, final BranchBinding ref, final @NotNull EditFlag settings){
        super(repository, currentTree, ref, settings);
        this.repository = repository;
        this.pendingPaths = new HashSet();
        this.contentFilter = repository.getTagIndex();
    }

    public boolean isEnabled(){
        return false;
    }

    protected Set listChildren(final String path){
        return Collections.emptySet();
    }

    protected void enterDirectory(final Element treePtr, final String path){
    }

    public Map getProperties(final Element treePtr, final String path){
        return GitTreeEntry.EMPTY_CHILDREN;
    }

    public void refreshEolState(final Element treePtr, final String ancestorPath){
        for (Object pendingPath1 : pendingPaths){
            String pendingPath = (String)pendingPath1;
            if (!PathUtils3.isAncestor(pendingPath, ancestorPath, true))
                continue;
            final String relativePath = PathUtils3.relativize(ancestorPath, pendingPath);
            // Only direct children are rewritten. Example: for ancestor "a", pending "a/b" gives
            // "b" and is handled, while "a/b/c" gives "b/c" and is skipped.
            if (relativePath != null && !relativePath.contains("/")){
                treePtr.setPath(relativePath);
                CommitHash commit = Diagnostics.requireNotNull(treePtr.getEntry().getCommit());
                OptionCollector ec = new OptionCollector();
                visitAttributes(pendingPath, ec);
                // One-element arrays act as out-parameters for the hex MD5 and the size filled by
                // digestNode.
                String[] md5Base16Out = new String[1];
                long[] sizeOut = new long[1];
                Checksums.digestNode(repository, commit, md5Base16Out, sizeOut);
                LoadResult result = contentFilter.applyFilter(pendingPath, ec.getEntries(), repository.openBlob(commit), md5Base16Out[0], sizeOut[0]);
                // A null result leaves the entry's blob and the attributes unchanged.
                if (result != null){
                    commit = repository.writeBlob(result.getContent());
                    treePtr.getEntry().setCommit(commit);
                    for (Object o : result.getEntries()){
                        Option option = (Option)o;
                        AttributeFileNode fileNode = AttributeFileNode.create(pendingPath, option);
                        attributeStore.query(fileNode);
                    }
                    PathFilter3 tree = PathFilter3.create(pendingPath, result.getProperties(), false);
                    attributeStore.query(tree);
                }
            }
        }
    }

    public void clearEolProperties(final Element treePtr, final String path){
    }

    public void propagateEolChange(final Element treePtr, final String path){
    }

    /**
     * Only records the path; the rewrite happens when refreshEolState is called for an ancestor
     * directory.
     */
    public void excludeFromEol(final Element treePtr, final String path){
        pendingPaths.add(path);
    }

    /**
     * Loads the whole blob into memory. A missing revision, a LargeObjectException or a null
     * filter stream all return local unchanged.
     */
    @Override
    public Attributes2 resolveEolFlags(final Element treePtr, final String path, final Attributes2 local){
        CommitHash commit = local.getRevision();
        if (commit != null){
            ObjectLoader loader = GitUtils.openBlobLoader(repository.getRepository(), commit);
            try{
                byte[] sourceData = loader.getBytes();
                OptionCollector fc = new OptionCollector();
                visitAttributes(path, fc);
                InputStream stream = contentFilter.openFilteredStream(path, fc.getEntries(), sourceData);
                if (stream == null){
                    return local;
                }else{
                    return Attributes2.ofStream(stream);
                }
            }catch (LargeObjectException e){
                return local;
            }
        }else{
            return local;
        }
    }

    @Override
    public void setEolProperty(final Element treePtr, final String path, final String name, final SVNPropertyValue value){
    }

    @Override
    public boolean isEolProperty(final String name){
        return false;
    }

    @Override
    public PropertiesProvider getPropertiesProvider(final Element treePtr, final String path){
        return null;
    }

    @Override
    public List getRules(final PropertyRuleSet rules){
        return new ArrayList();
    }
}
