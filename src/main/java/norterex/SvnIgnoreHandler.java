/*
 * Keeps the svn:ignore properties of directories and the .gitignore files of the Git tree in step.
 * As the walker enters a directory, its .gitignore is parsed and pushed onto ignoreStore, a stack
 * of parsed files that initProperties and refreshEolState pop again by name. Property values set
 * for a directory wait in ignorePatterns until refreshEolState compares them with the names the
 * store already ignores. It then applies the difference as add and remove rules and rewrites or
 * deletes that directory's .gitignore blob. getProperties works the other way, turning a
 * directory's ignored names into an svn:ignore value.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tmatesoft.svn.core.SVNPropertyValue;

public class SvnIgnoreHandler extends RecursiveDirectoryWalker {
   private final GitSvnRepository svnContext;
   /**
    * Pending svn:ignore values by directory path. A null value, put by clearEolProperties, counts
    * as an empty property, so refreshing it removes every Git pattern of that directory.
    */
   private final Map ignorePatterns;
   private final NamedTreeEntryList ignoreStore;

   public SvnIgnoreHandler(GitSvnRepository svnContext, BranchBinding branch, EditFlag editFlag) {
      super(branch, editFlag);
      this.svnContext = svnContext;
      ignorePatterns = new HashMap();
      ignoreStore = new NamedTreeEntryList();
   }

   @Override
   public boolean isEolProperty(String name) {
      return "svn:ignore".equals(name);
   }

   @Override
   public void refreshEolState(Element element, String path) {
      Iterator iterator = ignorePatterns.keySet().iterator();

      while(iterator.hasNext()) {
         String propertyPath = (String)iterator.next();
         // Handles each pending path that matchesSegments pairs with the current path. Processed
         // entries are removed from the map at the end of the loop.
         if(!PathUtils3.matchesSegments(propertyPath, path, false)) {
            continue;
         }

         String relativePath = PathUtils3.relativize(path, propertyPath);
         if(relativePath == null) {
            continue;
         }

         // a direct child that is no longer a directory drops its pending svn:ignore
         if(relativePath.length() > 0 && !relativePath.contains("/")) {
            element.setPath(relativePath);
            if(!element.getEntry().getStatus().isTree()) {
               iterator.remove();
               continue;
            }
         }

         SVNPropertyValue value = (SVNPropertyValue)ignorePatterns.get(propertyPath);
         IgnoreState state = IgnoreState.create(propertyPath);
         ignoreStore.query(state);
         String gitText = state.joinUntrackedNames();
         String svnText = value != null && value.isString() ? value.getString() : "";
         List addedPatterns = new ArrayList();
         List removedPatterns = new ArrayList();
         // Both texts are split on single CR or LF characters, so a CRLF line break leaves an
         // empty string between the two, which isIgnorable discards. For example, svn "a\nb"
         // against Git "b\nc" leaves b common, adds a and removes c.
         String[] gitLines = gitText.split("[\r\n]");
         String[] svnLines = svnText.split("[\r\n]");
         Set commonPatterns = new HashSet();
         for(String svnLine : svnLines) {
            boolean found = false;
            String svnPattern = svnLine.trim();
            if(!isIgnorable(svnPattern)) {
               for(String gitLine : gitLines) {
                  String gitPattern = gitLine.trim();
                  if(gitPattern.equals(svnPattern)) {
                     found = true;
                     commonPatterns.add(gitPattern);
                     break;
                  }
               }

               if(!found) {
                  addedPatterns.add(svnPattern);
               }
            }
         }

         for(String gitLine : gitLines) {
            String gitPattern = gitLine.trim();
            if(!isIgnorable(gitPattern) && !commonPatterns.contains(gitPattern)) {
               removedPatterns.add(gitPattern);
            }
         }

         // Removals are sent to the store before additions, each as an IgnoreRule2 query for
         // propertyPath.
         for(String pattern : (List<String>)removedPatterns) {
            IgnoreRule2 change = IgnoreRule2.create(propertyPath, pattern, true);
            ignoreStore.query(change);
         }

         for(String pattern : (List<String>)addedPatterns) {
            IgnoreRule2 change = IgnoreRule2.create(propertyPath, pattern, false);
            ignoreStore.query(change);
         }

         iterator.remove();
      }

      // An existing .gitignore that is neither expanded nor a file is left alone with a warning.
      // The stack entry named for path is still popped before returning.
      element.setPath(".gitignore");
      GitTreeEntry gitnode = element.getEntry();
      if(!gitnode.isExpanded() && gitnode.getStatus() != EntryType.FILE) {
         element.setPath((String)null);
         Diagnostics.getLogger().warn("Can\'t overwrite not file at " + PathUtils3.joinPaths(path, ".gitignore"));
         ignoreStore.removeLastIfNamed(path);
         return;
      }

      // Writes only when the section found is the one for this exact directory. An empty section
      // deletes the file through NULL_NODE.
      Section ignorePoint = ignoreStore.findFile(path);
      if(ignorePoint != null && ignorePoint.getName().equals(path)) {
         if(ignorePoint.getEntries().size() == 0) {
            element.setEntry(GitTreeEntry.NULL_NODE);
         } else {
            CommitHash ignoreBlob = buildIgnoreBlob(ignorePoint);
            // An expanded node is replaced by a new file item that receives the blob; otherwise
            // the existing entry is updated in place.
            if(gitnode.isExpanded()) {
               gitnode = new Item2(".gitignore", true);
               element.setEntry(gitnode);
            }

            gitnode.setCommit(ignoreBlob);
         }
      }

      // Pops only if the top of the stack is named path, so a directory without a .gitignore
      // leaves its parents' entries in place.
      ignoreStore.removeLastIfNamed(path);
   }

   @Override
   public Map getProperties(Element element, String path) {
      // Non-directories report no properties; directories are read through element.getNext().
      if(!element.getEntry().getStatus().isTree()) {
         return GitTreeEntry.EMPTY_CHILDREN;
      } else {
         Map props = this.computeIgnoreProperties(element.getNext(), path);
         return props;
      }
   }

   @Override
   public PropertiesProvider getPropertiesProvider(Element element, String path) {
      return null;
   }

   @Override
   protected void enterDirectory(Element element, String path) {
      element.setPath(".gitignore");
      GitTreeEntry gitnode = this.getDirectoryStatus(element);
      // Only a file entry with a commit is parsed. The .gitignore entry is then cleared, and
      // refreshEolState writes it back from the store.
      if(!gitnode.isExpanded() && gitnode.getStatus() == EntryType.FILE && gitnode.getCommit() != null) {
         CommitHash commitHash = gitnode.getCommit();
         NamedTreeEntry entry = GitFileParser.parseIgnore(path, svnContext.readBlob(commitHash), svnContext.getEolPolicy());
         ignoreStore.addFile(entry);
      }

      this.resetIgnoreFile(element);
   }

   @Override
   public void setEolProperty(Element element, String path, String propertyName, SVNPropertyValue value) {
      // Values for non-directories are dropped. propertyName is not checked, so the value is
      // stored under path as given.
      if(!element.getEntry().getStatus().isTree()) {
         return;
      }
      ignorePatterns.put(path, value);
   }

   @Override
   public void clearEolProperties(Element element, String path) {
      ignorePatterns.put(path, null);
   }

   @Override
   public void propagateEolChange(Element element, String path) {
      // Forwards the path change to the store as an IgnoreRemoval query.
      IgnoreRemoval removal = IgnoreRemoval.create(path);
      ignoreStore.query(removal);
   }

   @Override
   public void initProperties(Element element, String path) {
      ignoreStore.removeLastIfNamed(path);
   }

   @Override
   public void excludeFromEol(Element element, String path) {
   }

   @Override
   public Attributes2 resolveEolFlags(Element element, String path, Attributes2 flags) {
      return flags;
   }

   /**
    * Children are listed from the store through a DirectoryCollector for path, not from the Git
    * tree.
    */
   @Override
   protected Set listChildren(String path) {
      DirectoryCollector collector = new DirectoryCollector(path, true, null, false);
      ignoreStore.query(collector);
      return collector.getCollected();
   }

   /**
    * Patterns that are empty, are .gitignore itself or contain a slash take no part in the
    * comparison, in either direction.
    */
   private boolean isIgnorable(String path) {
      return path.length() == 0 || ".gitignore".equals(path) || path.contains("/");
   }

   private CommitHash buildIgnoreBlob(Section section) {
      byte[] data = section.toBytes(svnContext.getEolPolicy());
      return svnContext.writeBlob(data);
   }

   private void resetIgnoreFile(Element element) {
      element.setPath(".gitignore");
      element.setEntry(GitTreeEntry.NULL_NODE);
   }

   /**
    * For a non-root path, the directory's own .gitignore is pushed for the query and then removed
    * by index, so it does not stay on the stack. At the root, only files already in the store
    * count.
    */
   private Map computeIgnoreProperties(Element element, String path) {
      boolean pushed = false;
      if(path.length() > 0) {
         element.setPath(".gitignore");
         GitTreeEntry entry = element.getEntry();
         if(!entry.isExpanded() && entry.getStatus() == EntryType.FILE && entry.getCommit() != null) {
            byte[] data = svnContext.readBlob(entry.getCommit());
            ignoreStore.addFile(GitFileParser.parseIgnore(path, data, svnContext.getEolPolicy()));
            pushed = true;
         }
      }

      IgnoreState state = IgnoreState.create(path);
      ignoreStore.query(state);
      Map props = new HashMap();
      String text = state.joinUntrackedNames();
      // A blank result maps to null, so the directory reports no svn:ignore rather than an empty
      // one.
      props.put("svn:ignore", text.trim().length() == 0?null:SVNPropertyValue.create(text));
      if(pushed) {
         List files = ignoreStore.getFiles();
         files.remove(files.size() - 1);
      }

      return props;
   }

   private GitTreeEntry getDirectoryStatus(Element element) {
      return element.getEntry();
   }
}
