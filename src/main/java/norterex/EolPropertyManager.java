/*
 * Translates between the Subversion properties svn:eol-style and svn:mime-type and the text, eol
 * and svneol attributes. Property writes are held per path in pending maps. refreshEolState
 * consumes them for the direct children of a directory: it reads each blob to check its line
 * endings, writes the attributes and clears that path's caches. computeEolProperties goes the
 * other way, deriving both properties from the attributes visible at a path and caching the pair.
 * getRules turns a property rule set into attribute lines, one per distinct pattern.
 */
package norterex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.util.CompareUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

public class EolPropertyManager extends AttributeRegistryAware implements PropertyRuleSource {
	
    /**
     * The three attribute names this class writes; EolKeyFilter accepts the same set.
     */
    public static Collection eolPropertyNames = Arrays.asList(new String[] {
            "text", "eol", "svneol"
        });
    private final GitSvnRepository context;
    /**
     * Values recorded by setEolProperty and clearEolProperties, keyed by path. A null value is
     * kept and means the property was removed, which refreshEolState tells apart from an absent
     * key.
     */
    private final Map pendingEolStyles;
    private final Map pendingMimeTypes;
    /**
     * Pairs derived by computeEolProperties. Both maps are written and removed together, so a path
     * is served from cache only when both hold it.
     */
    private final Map cachedEolStyles;
    private final Map cachedMimeTypes;
    /**
     * Per-path memo of the native line ending check, cleared by excludeFromEol and
     * refreshEolState.
     */
    private final Map nativeEolCache;
    /**
     * Paths passed to excludeFromEol. refreshEolState visits them even with no pending value,
     * recomputing their attributes from the current properties; nothing in this class removes
     * them.
     */
    private final Set ignoredPaths;
    /**
     * Optional path patterns from setIgnorePatterns; null turns filtering off, see isIgnored.
     */
    private Collection ignorePatterns;
    
    public EolPropertyManager(@NotNull GitSvnRepository repository, 
    		@NotNull TreeNode2 node, BranchBinding binding, @NotNull EditFlag flag) {
        super(repository, node, binding, flag);
        context = repository;
        pendingEolStyles = new HashMap();
        pendingMimeTypes = new HashMap();
        cachedEolStyles = new HashMap();
        cachedMimeTypes = new HashMap();
        nativeEolCache = new HashMap();
        ignoredPaths = new HashSet();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Only these two names are handled; putEolProperty drops any other name.
     */
    @Override
    public boolean isEolProperty(String property) {
        return "svn:eol-style".equals(property) || "svn:mime-type".equals(property);
    }

    @Override
    public void refreshEolState(Element element, String path) {

    	// The union of pending keys and excluded paths, so each path is handled once even when it
    	// is in several sets.
    	Set paths = new HashSet();
        paths.addAll(pendingEolStyles.keySet());
        paths.addAll(pendingMimeTypes.keySet());
        paths.addAll(ignoredPaths);
        for(Iterator itr = paths.iterator(); itr.hasNext();)
        {
            String filepath = (String)itr.next();
            // Paths outside the refreshed directory are skipped but stay pending for a later
            // refresh.
            if(!PathUtils3.matchesSegments(filepath, path, true))
                continue;
            boolean hasEolStyleChanged = pendingEolStyles.containsKey(filepath);
            boolean hasMimeTypeChanged = pendingMimeTypes.containsKey(filepath);
            String rel = PathUtils3.tryRelativize(path, filepath);
            // Only direct children are applied. A remainder containing a slash is a deeper path,
            // and an empty remainder is the directory itself; both have their pending values
            // dropped unapplied.
            if(rel.contains("/"))
            {
                pendingEolStyles.remove(filepath);
                pendingMimeTypes.remove(filepath);
                continue;
            }
            if(rel.length() == 0)
            {
                pendingEolStyles.remove(filepath);
                pendingMimeTypes.remove(filepath);
                continue;
            }
            // Points the element at the child, so getEntry describes that file.
            element.setPath(rel);
            // Only files get attributes; missing entries, directories and links drop their pending
            // values.
            if(!element.getEntry().getStatus().isVersioned())
            {
                pendingEolStyles.remove(filepath);
                pendingMimeTypes.remove(filepath);
                continue;
            }
            SVNPropertyValue eolStyle;
            
            // A pending key wins even when its value is null, which stands for a removal. Only
            // paths with no pending change fall back to the currently derived properties.
            if(hasEolStyleChanged) {
            	eolStyle = (SVNPropertyValue)pendingEolStyles.get(filepath);
            } else {
            	eolStyle = (SVNPropertyValue)getProperties(element, filepath).get("svn:eol-style");
            }
            
            SVNPropertyValue mimeType;
            if(hasMimeTypeChanged) {
            	mimeType = (SVNPropertyValue)pendingMimeTypes.get(filepath);
            } else {
            	mimeType = (SVNPropertyValue)getProperties(element, filepath).get("svn:mime-type");
            }
                
            // The raw strings are parsed, then the default table gives the text and eol states
            // that the pair implies.
            SvnEolStyle eolStyle2 = SvnEolStyle.fromAttribute(SVNPropertyValue.getPropertyAsString(eolStyle));
            SvnMimeType svnMimeType = SvnMimeType.fromMimeType(SVNPropertyValue.getPropertyAsString(mimeType));
            EolAttributeTable eolAttrTable = EolAttributeTable.getDefault();
            EolRule eolRule = eolAttrTable.resolveSvn(eolStyle2, svnMimeType);
            AttrState textAttrState = eolRule.getTextAttribute();
            EolStyle eolStyle1 = eolRule.getEolAttribute();
            element.setPath(rel);
            GitTreeEntry entry = element.getEntry();
            // Reads the blob. Content whose line endings disagree with the style turns text to
            // UNSET, which forces eol to UNDEF below; otherwise the entry is given the
            // LF-normalized blob.
            textAttrState = resolveEolStatus(entry, textAttrState, eolStyle2);
            if(textAttrState == AttrState.UNSET) {
            	eolStyle1 = EolStyle.UNDEF;
            }
            Boolean needsNativeEol = null;
            // Built from the rule's original states, before the blob check or the AUTO downgrade
            // changes textAttrState.
            EolRule textEolRule = eolAttrTable.resolveTextEol(eolRule.getTextAttribute(), 
            		eolRule.getEolAttribute());
            // Text stays SET only when the repository reports that the entry's commit needs native
            // endings; otherwise it becomes AUTO. The answer is reused for the svneol check.
            if(textAttrState == AttrState.SET) {
            	if(needsNativeEol == null) {
            		needsNativeEol = context.needsNativeEol(element.getEntry().getCommit());
            	}
            	if(!needsNativeEol.booleanValue()) {
            		textAttrState = AttrState.AUTO;
            	}
            }
            AttributeValue textAttr = AttrState.toAttribute(textAttrState);
            AttributeValue eolAttr = EolStyle.toAttribute(eolStyle1);
            setAttribute(filepath, "text", textAttr);
            setAttribute(filepath, "eol", eolAttr);
            // Here text was not SET, so the memoized check runs only when the text and eol pair
            // requires conversion; otherwise it is false.
            if(needsNativeEol == null && textEolRule.requiresConversion()) {
            	needsNativeEol = Boolean.valueOf(needsNativeEolCached(filepath, element.getEntry()));
            } else if(needsNativeEol == null) {
            	needsNativeEol = Boolean.valueOf(false);
            }
            // Both raw values must be valid strings (asStringOrNull gives null for absent or
            // binary values), and the table must accept the final states; attributeOrNull then
            // picks svneol from that.
            boolean ruleMatches = SvnEolStyle.isValidAttribute(asStringOrNull(eolStyle)) && SvnMimeType.isValidMimeType(asStringOrNull(mimeType)) && eolAttrTable.matchesRule(eolStyle2, svnMimeType, textAttrState, eolStyle1, needsNativeEol.booleanValue());
            AttributeValue svneolAttr = EolUtils.attributeOrNull(asStringOrNull(eolStyle), asStringOrNull(mimeType), ruleMatches);
            setAttribute(filepath, "svneol", svneolAttr);
            // For a pending null eol style this reads, for example: For a.txt "text" and "eol" are
            // set to ... because svn:eol-style was changed to null or the file was added.
            StringBuilder message = (new StringBuilder()).append("For ").append(filepath).append(" \"text\" and \"eol\" are set to \"").append(textAttrState).append("\" and \"").append(eolStyle1).append("\" because ").append(hasEolStyleChanged ? (new StringBuilder()).append("svn:eol-style was changed to ").append(eolStyle).append(eolStyle == null ? " or the file was added" : "").toString() : "").append(hasEolStyleChanged && hasMimeTypeChanged ? "; and " : "").append(hasMimeTypeChanged ? (new StringBuilder()).append("svn:mime-type was changed to ").append(mimeType).append(mimeType == null ? " or the file was added" : "").toString() : "");
            Diagnostics.getLogger().verbose(message.toString());
            overwriteAttribute(filepath, new Option("text", textAttr));
            overwriteAttribute(filepath, new Option("eol", eolAttr));
            overwriteAttribute(filepath, new Option("svneol", svneolAttr));
            // An applied path leaves every pending map and cache, so the next computeEolProperties
            // call derives it again from the new attributes.
            pendingEolStyles.remove(filepath);
            pendingMimeTypes.remove(filepath);
            nativeEolCache.remove(filepath);
            cachedEolStyles.remove(filepath);
            cachedMimeTypes.remove(filepath);
        }

    }

    @Override
    public Map getProperties(Element element, String path) {
        // When patterns are set and none matches the path, the map is empty; without patterns
        // every versioned path is computed.
        if(isIgnored(path, ignorePatterns))
            return GitTreeEntry.EMPTY_CHILDREN;
        else
            return computeEolProperties(element.getEntry(), path);
    }

    @Override
    public PropertiesProvider getPropertiesProvider(Element element, String path) {
        // A lazy supplier is returned only for paths that isIgnored rejects; any other path gets
        // null.
        if(isIgnored(path, ignorePatterns)) {
        	GitTreeEntry entry = element.getEntry();
            return new EolPropertiesSupplier(this, entry, path);
        } else {
            return null;
        }
    }

    /**
     * Unversioned entries get an empty map. An explicit svneol attribute supplies both values
     * directly. When it is UNSET, text and eol are resolved through the default table, and the
     * blob's native check runs only if the entry has a commit and the rule needs conversion.
     */
    public Map computeEolProperties(GitTreeEntry entry, String path) {
        if(!entry.getStatus().isVersioned())
            return GitTreeEntry.EMPTY_CHILDREN;
        boolean eolStyleCached = cachedEolStyles.containsKey(path);
        boolean mimeTypeCached = cachedMimeTypes.containsKey(path);
        SVNPropertyValue eolStyle=null;
        SVNPropertyValue mimeType=null;
        // Both caches are always filled and cleared as a pair, so checking both only guards
        // against a partial entry.
        if(eolStyleCached && mimeTypeCached) {
        	eolStyle = (SVNPropertyValue)cachedEolStyles.get(path);
            mimeType = (SVNPropertyValue)cachedMimeTypes.get(path);
        } else {
        	CoreAttributes pathAttributes = new CoreAttributes();
            visitAttributes(path, pathAttributes);
            AttributeValue svnEol = pathAttributes.getSvnEolOrDefault();
            if(svnEol == AttributeValue.UNSET) {
            	AttributeValue text = pathAttributes.getTextOrDefault();
                AttributeValue eol = pathAttributes.getEolOrDefault();
                EolAttributeTable eolAttrTable = EolAttributeTable.getDefault();
                EolRule eolRule = eolAttrTable.resolveTextEol(AttrState.fromAttribute(text), EolStyle.fromAttribute(eol));
                boolean needsNativeEol = false;
                // Without a commit there is no blob to inspect, so native stays false.
                if(entry.getCommit() != null && eolRule.requiresConversion()) {
                	needsNativeEol = needsNativeEolCached(path, entry);
                }
                ConcreteEolRule rule = eolRule.resolve(needsNativeEol);
                eolStyle = SVNPropertyValue.create(rule.getEol().getValue());
                mimeType = SVNPropertyValue.create(rule.getMimeType().getValue());
                cachedEolStyles.put(path, eolStyle);
                cachedMimeTypes.put(path, mimeType);
            } else {
            	eolStyle = SVNPropertyValue.create(EolUtils.extractTextValue(svnEol));
                mimeType = SVNPropertyValue.create(EolUtils.extractEolValue(svnEol));
                cachedEolStyles.put(path, eolStyle);
                cachedMimeTypes.put(path, mimeType);
            }
        }
        // Null values are left out, so callers see a missing key rather than a null property.
        Map map = new HashMap();
        if(eolStyle != null) {
        	map.put("svn:eol-style", eolStyle);
        }
        if(mimeType != null) {
        	map.put("svn:mime-type", mimeType);
        }    
        return map;
    }

    @Override
    public void setEolProperty(Element element, String s, String property, SVNPropertyValue value) {
        // Unversioned entries record nothing.
        GitTreeEntry entry = element.getEntry();
        if(!entry.getStatus().isVersioned()) {
        	return;
        }
        putEolProperty(s, property, value);
    }

    @Override
    public void clearEolProperties(Element element, String s) {
        GitTreeEntry entry = element.getEntry();
        // Unless the branch filter leaves the path out, both properties are recorded as pending
        // null so the next refresh clears them.
        if(!settings.matchesFile(ref, s, entry.getStatus().isPresent())) {
        	putEolProperty(s, "svn:eol-style", null);
            putEolProperty(s, "svn:mime-type", null);
        }
    }

    @Override
    public void propagateEolChange(Element element, String ancestor) {
        // Hands the ancestor to the inherited walk with a filter that accepts only the text, eol
        // and svneol keys.
        walkMatches(ancestor, new EolKeyFilter(this), true);
    }

    @Override
    protected Set listChildren(String s) {
        return Collections.emptySet();
    }

    @Override
    protected void enterDirectory(Element element, String path) {
    }

    @Override
    public void excludeFromEol(Element element, String path) {
        // Queues the path for the next refresh and drops its native memo, so the blob is checked
        // again.
        ignoredPaths.add(path);
        nativeEolCache.remove(path);
    }

    @Override
    public Attributes2 resolveEolFlags(Element element, String s, Attributes2 attributes) {
        GitTreeEntry treenode = element.getEntry();
        String s1 = treenode.getName();
        // The entry's name is joined to the parent path s to form its full path.
        Map map = computeEolProperties(element.getEntry(), PathUtils3.joinPaths(s, s1));
        CoreAttributes coreattributes = new CoreAttributes();
        visitAttributes(PathUtils3.joinPaths(s, s1), coreattributes);
        AttrState attrstate = AttrState.fromAttribute(coreattributes.getTextOrDefault());
        // AUTO is settled by the blob: content that needs native endings makes text UNSET,
        // anything else makes it SET; a missing commit counts as not native.
        if(attrstate == AttrState.AUTO) {
        	if(isNativeEolFile(element.getEntry())) {
        		attrstate = AttrState.UNSET;
        	} else {
        		attrstate = AttrState.SET;
        	}        
        }
        return EolUtils.translateEol(attributes, attrstate, SvnEolStyle.fromAttribute(SVNPropertyValue.getPropertyAsString((SVNPropertyValue)map.get("svn:eol-style"))));
    }

    @Override
    public List getRules(PropertyRuleSet propertyruleset) {
        Map map = new HashMap();
        Map map1 = new HashMap();
        Iterator iterator = propertyruleset.getRules().iterator();
        do {
            if(!iterator.hasNext())
                break;
            PropertyRule propertyrule = (PropertyRule)iterator.next();
            PathPattern2 pathpattern = propertyrule.getPattern();
            String s = pathpattern.getPattern();
            // Rooted patterns get a leading slash, so the line reads back rooted; the second loop
            // builds the same key, so every pattern finds its values.
            if(!pathpattern.isBasenameOnly())
                s = "/" + s;
            Map map2;
            if(propertyrule.getName().equals("svn:eol-style"))
                map2 = map;
            else
            if(propertyrule.getName().equals("svn:mime-type"))
                map2 = map1;
            else
            	continue;
            map2.put(s, propertyrule.getValue());
            
        } while(true);
        // Keeps first-seen order without duplicates, and scans rules of every name, so a pattern
        // with neither property still gets a line with both values null.
        List list = new ArrayList(map.size() + map1.size());
        Iterator<PropertyRule> iterator1 = propertyruleset.getRules().iterator();
        PropertyRule propertyrule1;
        for(; iterator1.hasNext();) {
        	propertyrule1 = iterator1.next();
        	String text = propertyrule1.getPattern().getPattern();
        	if(!propertyrule1.getPattern().isBasenameOnly())
        		text = "/" + text;
        	if(!list.contains(text)) {
        		list.add(text);
        	}
        }
        List<IgnoreEntry> list1 = new ArrayList(list.size());
        Iterator<String> iterator2 = list.iterator();
        do {
            if(!iterator2.hasNext())
                break;
            String patttern = iterator2.next();
            SVNPropertyValue eolStyle = (SVNPropertyValue)map.get(patttern);
            SVNPropertyValue mimeType = (SVNPropertyValue)map1.get(patttern);
            String eolStyleString = SVNPropertyValue.getPropertyAsString(eolStyle);
            String mimeTypeString = SVNPropertyValue.getPropertyAsString(mimeType);
            EolAttributeTable eol = EolAttributeTable.getDefault();
            SvnEolStyle eolStyle2 = SvnEolStyle.fromAttribute(eolStyleString);
            SvnMimeType svnMimeType = SvnMimeType.fromMimeType(mimeTypeString);
            EolRule eolRule = eol.resolveSvn(eolStyle2, svnMimeType);
            // Matched with native set to false, since a pattern has no blob to inspect.
            boolean ruleMatches = eol.matchesSvn(eolStyle2, svnMimeType, false);
            AttributeValue textAttr = AttrState.toAttribute(eolRule.getTextAttribute());
            AttributeValue eolAttr = EolStyle.toAttribute(eolRule.getEolAttribute());
            AttributeValue svneolAttr = EolUtils.attributeOrNull(eolStyleString, mimeTypeString, ruleMatches);
            if(svneolAttr == null && (eolRule.requiresConversion() || !CompareUtils.areEqual(eolStyleString, eolRule.resolve(false).getEol().getValue()) || !CompareUtils.areEqual(mimeTypeString, eolRule.resolve(false).getEol().getValue()))) {
            	svneolAttr = EolUtils.attributeOrNull(eolStyleString, mimeTypeString, ruleMatches);
            }
            Option text = new Option("text", textAttr);
            Option eol1 = new Option("eol", eolAttr);
            Option svneol = new Option("svneol", svneolAttr);
            StringBuilder sb = new StringBuilder();
            sb.append(patttern).append(" ").append(text).append(" ").append(eol1);
            // svneol is left off only for the catch-all * pattern with no svneol value; every
            // other line carries it, even when it is null.
            if(svneolAttr != null) {    
            	sb.append(" ").append(svneol);
            } else if(!"*".equals(patttern)) {
            	sb.append(" ").append(svneol);
            }
            IgnoreEntry igentry = new IgnoreEntry(sb.toString());
            list1.add(igentry);
        } while(true);
        return list1;
    }

    // Returns UNSET when the stored content's line endings do not fit the eol style;
    // otherwise the entry gets the LF-normalized content.
    public AttrState resolveEolStatus(GitTreeEntry entry, AttrState state, SvnEolStyle eolstyle2) {
        // UNDEF and UNSET pass through without reading the blob.
        if(state == AttrState.UNDEF || state == AttrState.UNSET)
            return state;
        CommitHash commithash = Diagnostics.requireNotNull(entry.getCommit());
        InputStream stream = context.openBlob(commithash);
        // Detection wraps the raw stream, beneath the LF conversion, so the statistics describe
        // the stored bytes.
        EolDetectingInputStream eoldetectinginputstream = new EolDetectingInputStream(stream);
        EolConvertingStream eolconvertingstream = new EolConvertingStream(eoldetectinginputstream, EolStyle.LF);
        ContentBuffer contentbuffer = new ContentBuffer();
        try
        {
            copyStream(eolconvertingstream, contentbuffer);
            // A blob with no line endings passes for any style and never reaches toEolStyle.
            // Example: a blob with only CRLF endings under svn:eol-style native is expected to
            // have LF, so text becomes UNSET.
            if(eoldetectinginputstream.isMixed() || eoldetectinginputstream.hasAnyEol() && eoldetectinginputstream.getEolStats() != toEolStyle(eolstyle2))
                return AttrState.UNSET;
            entry.setCommit(readContent(contentbuffer));
            AttrState attrstate = state;
            return attrstate;
        } finally {
        	// The buffer is discarded on every exit, including the UNSET return.
        	contentbuffer.discard();
        }
    }

    public void setIgnorePatterns(@Nullable Collection patterns) {
        ignorePatterns = patterns;
    }

    private String asStringOrNull(SVNPropertyValue value) {
        if(value == null || !value.isString()) {
        	return null;
        } else {
        	return SVNPropertyValue.getPropertyAsString(value);
        }
    }

    /**
     * Both streams are closed even when copying fails, so callers must not reuse them.
     */
    private void copyStream(InputStream in, OutputStream out) {
        try
        {
            FileUtils3.copyStream(in, out);
            return;
        }
        finally {
            FileUtils3.closeQuietly(in);
            FileUtils3.closeQuietly(out);
        }
    }

    /**
     * Writes the buffered content as a new blob, from memory when it is held there and otherwise
     * by streaming it; the returned hash becomes the entry's commit.
     */
    private CommitHash readContent(ContentBuffer contentbuffer) {
        long length = contentbuffer.getSize();
        if(contentbuffer.isInMemory()) {
            byte bytes[] = contentbuffer.getBytes();
            return context.writeBlobRange(bytes, 0, (int)length);
        }
        InputStream inputstream = contentbuffer.openStream(false);
        try
        {
        	return context.writeBlobStream(inputstream, (int)length);
        }
        finally {
            FileUtils3.closeQuietly(inputstream);
        }
    }

    /**
     * Maps a Subversion style to the ending expected in a consistent blob: LF and native mean LF,
     * CR maps to UNSET and CRLF to CRLF; any other constant throws.
     */
    private EolStyle toEolStyle(SvnEolStyle eolstyle2) {
        switch(eolstyle2) {
            case LF:
            case NATIVE:
                return EolStyle.LF;
            case CR:
                return EolStyle.UNSET;
            case CRLF:
                return EolStyle.CRLF;
        }
        throw new IllegalArgumentException((new StringBuilder()).append("Unsupported svn:eol-style value \"").append(eolstyle2).append("\"").toString());
    }

    /**
     * The first answer for a path is reused until excludeFromEol or refreshEolState removes it.
     */
    private boolean needsNativeEolCached(String path, GitTreeEntry entry) {
        Boolean bool = (Boolean)nativeEolCache.get(path);
        if(bool != null)
            return bool.booleanValue();
        boolean flag = isNativeEolFile(entry);
        nativeEolCache.put(path, Boolean.valueOf(flag));
        return flag;
    }

    private boolean isNativeEolFile(GitTreeEntry entry) {
        CommitHash commithash = entry.getCommit();
        return commithash != null && context.needsNativeEol(commithash);
    }

    /**
     * Names other than the two properties are dropped; a null value is stored as a pending
     * removal.
     */
    private void putEolProperty(String s, String propertyType, SVNPropertyValue value) {
        if("svn:eol-style".equals(propertyType))
            pendingEolStyles.put(s, value);
        else
        if("svn:mime-type".equals(propertyType))
            pendingMimeTypes.put(s, value);
    }

    // True when patterns are given and none of them matches the path.
    private boolean isIgnored(@NotNull String path, @Nullable Collection patterns) {
        // With no patterns nothing is ignored. An empty collection matches nothing, so with one
        // every path is ignored.
        if(patterns == null)
            return false;
        boolean flag = false;
        String pattern;
        for(Iterator iterator = patterns.iterator(); iterator.hasNext();) {
        	pattern = (String)iterator.next();
        	if(!PathUtils3.matchesSegments(path, pattern, false)) {
        		continue;
        	}
        	flag = true;
        	break;
        }
        if(!flag)
            return true;
        else
            return false;
    }

}
