/*
 * Base for walk handlers whose setFlag lets the subclass enter a directory first. When recursive
 * is set, each listed child that is expanded, other than .gitignore and .gitattributes, is cleared
 * and re-marked as a plain tree; the pointer is then opened. Subclasses supply the child listing
 * and the enter step.
 */
package norterex;

import java.util.Set;

public abstract class RecursiveDirectoryWalker extends EolPropertyHandler{
    protected final BranchBinding ref;
    protected final EditFlag settings;

    public RecursiveDirectoryWalker(final BranchBinding ref, final EditFlag settings){
        this.ref = ref;
        this.settings = settings;
    }

    protected abstract Set listChildren(final String path);

    protected abstract void enterDirectory(final Element treePtr, final String path);

    /**
     * Final and ignores its argument, so subclasses cannot react to enabling.
     */
    public final void setEnabled(final boolean value){
    }

    public final void setFlag(final Element treePtr, final String path, final boolean recursive){
        enterDirectory(treePtr, path);
        if (recursive){
            final Set set = listChildren(path);
            // An empty child set returns before open(), so the pointer is not opened in that case.
            if (set.size() <= 0){
                return;
            }
            for (Object o : set){
                String childPath = (String)o;
                String fileName = PathUtils3.getLastSegment(childPath);
                if (!".gitignore".equals(fileName) && !".gitattributes".equals(fileName)){
                    treePtr.setPath(childPath);
                    // Only expanded entries are reset; other children keep their state.
                    if (treePtr.getEntry().isExpanded()){
                        treePtr.clearState();
                        treePtr.getEntry().setStatus(EntryType.TREE);
                    }
                }
            }
        }
        treePtr.open();
    }
}
