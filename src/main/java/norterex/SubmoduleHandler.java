/*
 * Hides gitlink entries during a walk and puts them back later. setFlag scans a directory until it
 * meets an expanded entry, remembers each gitlink under its full path and then replaces it with
 * NULL_NODE. refreshEolState restores the remembered entries that are direct children of the given
 * path and drops them from the pending map.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.tmatesoft.svn.core.SVNPropertyValue;

public class SubmoduleHandler extends NoOpWalkHandler{
    /**
     * Maps each joined gitlink path to the entry it had before being replaced.
     */
    private final Map pendingGitlinks;

    public SubmoduleHandler(){
        pendingGitlinks = new HashMap();
    }

    public boolean isEolProperty(final String name){
        return false;
    }

    public void refreshEolState(final Element treePtr, final String path){
        Iterator setIterator = pendingGitlinks.entrySet().iterator();
        // Equivalent to a while loop over hasNext; continue skips to the next entry.
        do{
            if (!setIterator.hasNext()){
                break;
            }
            Map.Entry entry = (Map.Entry)setIterator.next();
            String gitLinkPath = (String)entry.getKey();
            GitTreeEntry tree = (GitTreeEntry)entry.getValue();
            if (!PathUtils3.isAncestor(gitLinkPath, path, true)){
                continue;
            }
            String relPath = PathUtils3.relativize(path, gitLinkPath);
            // Only a non-empty direct child qualifies. Example: path "lib" with gitlink "lib/ext"
            // gives "ext" and is restored, while "lib/a/ext" waits for its own directory.
            if (relPath != null && relPath.length() != 0 && !relPath.contains("/")){
                treePtr.setPath(relPath);
                // The entry is put back only if its slot is expanded, but the pending record is
                // removed either way.
                if (treePtr.getEntry().isExpanded()){
                    treePtr.setEntry(tree);
                }
                setIterator.remove();
            }
        }while (true);
        // Clears the path so the pointer is not left on the last child.
        treePtr.setPath((String)null);
    }

    public Map getProperties(final Element treePtr, final String path){
        return GitTreeEntry.EMPTY_CHILDREN;
    }

    public PropertiesProvider getPropertiesProvider(final Element treePtr, final String path){
        return null;
    }

    public void setFlag(final Element treePtr, final String path, final boolean recursive){
        List expandedPaths = new ArrayList();
        treePtr.open();
        // Each read follows advance, and the scan stops at the first expanded entry.
        do{
            treePtr.advance();
            GitTreeEntry subTree = treePtr.getEntry();
            if (subTree.isExpanded())
                break;
            if (subTree.getStatus() == EntryType.GITLINK){
                expandedPaths.add(subTree.getName());
                pendingGitlinks.put(PathUtils3.joinPaths(path, subTree.getName()), subTree);
            }
        }while (true);
        // Replacement waits until the scan has finished, and open() is then called again for the
        // caller.
        for (Object expandedPath : expandedPaths){
            String expandedPath1 = (String)expandedPath;
            treePtr.setPath(expandedPath1);
            treePtr.setEntry(GitTreeEntry.NULL_NODE);
        }
        treePtr.open();
    }

    public void setEolProperty(final Element treePtr, final String path, final String name, final SVNPropertyValue value){
    }
}
