/*
 * Maps Git's executable bit to the svn:executable property and back. Executable entries report the
 * property with value "*" and other entries report an empty map; setting the property on a
 * non-tree entry sets the bit, and a null value clears it.
 */
package norterex;

import java.util.Collections;
import java.util.Map;

import org.tmatesoft.svn.core.SVNPropertyValue;

public class ExecutableBitHandler extends NoOpWalkHandler{
    /**
     * One shared single-entry map, returned for every executable entry.
     */
    private static final Map executableProperty;

    static{
        executableProperty = Collections.singletonMap("svn:executable", SVNPropertyValue.create("*"));
    }

    public boolean isEolProperty(final String name){
        return "svn:executable".equals(name);
    }

    public void refreshEolState(final Element treePtr, final String path){
    }

    public Map getProperties(final Element treePtr, final String path){
        GitTreeEntry tree = treePtr.getEntry();
        return tree.isExecutable() ? executableProperty : GitTreeEntry.EMPTY_CHILDREN;
    }

    public PropertiesProvider getPropertiesProvider(final Element treePtr, final String path){
        return null;
    }

    public void setFlag(final Element treePtr, final String path, final boolean recursive){
    }

    public void setEolProperty(final Element treePtr, final String path, final String name, final SVNPropertyValue value){
        GitTreeEntry tree = treePtr.getEntry();
        if (tree.getStatus().isNotTree()){
            // Any non-null value sets the bit regardless of its text; null, meaning the property
            // was removed, clears it.
            tree.setExecutable(value != null);
            treePtr.setEntry(tree);
        }
    }
}
