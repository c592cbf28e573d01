/*
 * Serves Subversion properties for paths and buffers edits to them. setEolProperty records set or
 * removed values per path, starting from that path's current properties, and refreshEolState later
 * writes the differences through the inherited attribute methods. isEolProperty decides which
 * names this handler takes, and listChildren queries the attribute store with a DirectoryCollector
 * limited to EolPropertyManager.eolPropertyNames. Several interface methods keep defaults: a null
 * provider, no rules and flags returned unchanged.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.SVNPropertyValue;

public class SvnPropertyHandler extends AttributeRegistryAware implements PropertyRuleSource {

    /**
     * Maps each path to its buffered property names and SVNPropertyValues; refreshEolState removes
     * an entry once it has been flushed.
     */
    private final Map pendingProperties;

    private final List ignoreFilters;

    private boolean enabled;

    public SvnPropertyHandler(@NotNull GitSvnRepository repo, @NotNull TreeNode2 localFileSystem, List ignoreFilters, BranchBinding gitRef, @NotNull EditFlag holder) {
        super(repo, localFileSystem, gitRef, holder);
        // The list is copied, so later changes to the caller's list do not change which names are
        // excluded.
        this.ignoreFilters = new ArrayList(ignoreFilters);
        this.pendingProperties = new HashMap();
        this.enabled = true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isEolProperty(String name) {
        if (name.equals("svn:mergeinfo") || SVNProperty.isWorkingCopyProperty(name) || SVNProperty.isEntryProperty(name) || "subgit:lock".equals(name)) {
            return false;
        }
        for (EolPropertyHandler handler : (List<EolPropertyHandler>)ignoreFilters) {
            if (handler.isEolProperty(name)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void refreshEolState(Element element, String path) {
        // Loops over a copy of the keys because matching entries are removed inside the loop. Each
        // buffered path equal to path, or matching it by segments, is compared with its current
        // properties: a new or changed value is written. Names still in copy, present now but
        // absent from the buffer, go to walkNames with a KeySetFilter.
        for (String entry : new HashSet<String>(pendingProperties.keySet())) {
            if (entry.equals(path) || PathUtils3.matchesSegments(entry,path,true)) {
                Map map = (Map)pendingProperties.remove(entry);
                Map copy = new HashMap(getProperties(element,entry));
                for (String name : (Set<String>)map.keySet()) {
                    SVNPropertyValue value = (SVNPropertyValue)map.get(name);
                    SVNPropertyValue svnPropertyValue = (SVNPropertyValue)copy.remove(name);
                    if (svnPropertyValue == null || !svnPropertyValue.equals(value)) {
                        overwriteAttribute(entry,setSvnProperty(entry,name,value));
                    }
                }
                walkNames(entry,new KeySetFilter(this,copy),false);
                pendingProperties.remove(entry);
            }
        }
    }

    @Override
    public Map getProperties(Element element, String path) {
        Map map = new HashMap();
        visitNames(path,new MapPropertyStore(this,map));
        return map;
    }

    @Override
    public PropertiesProvider getPropertiesProvider(Element element, String path) {
        return null;
    }

    @Override
    public void setEolProperty(Element element, String path, String name, SVNPropertyValue value) {
        Map map = (Map)pendingProperties.get(path);
        if (map == null) {
            map = getProperties(element,path);
            pendingProperties.put(path,map);
        }
        // A null value removes the name from the buffer, so refreshEolState finds it only among
        // the current properties.
        if (value == null) {
            map.remove(name);
        } else {
            map.put(name,value);
        }
    }

    @Override
    public void clearEolProperties(Element element, String path) {
        EntryType status = element.getEntry().getStatus();
        // Walks the names only when settings does not match the path, given whether its entry is a
        // tree.
        if (!settings.matchesFile(ref,path,status.isTree())) {
            walkNames(path,new FileHasPropertyFilter(this),true);
        }
    }

    @Override
    public void propagateEolChange(Element element, String path) {
        walkNames(path,new FileHasPropertyMatcher(this),true);
    }

    @Override
    public void excludeFromEol(Element element, String path) {
    }

    @Override
    public Attributes2 resolveEolFlags(Element element, String path, Attributes2 flags) {
        return flags;
    }

    @Override
    public List getRules(PropertyRuleSet set) {
        return new ArrayList();
    }

    @Override
    protected void enterDirectory(Element element, String path) {
    }

    @Override
    protected Set listChildren(String path) {
        if (enabled) {
            DirectoryCollector collector = new DirectoryCollector(path,false,EolPropertyManager.eolPropertyNames,false);
            attributeStore.query(collector);
            return collector.getCollected();
        } else {
            return Collections.emptySet();
        }
    }
}
