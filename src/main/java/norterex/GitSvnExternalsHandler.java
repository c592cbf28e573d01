/*
 * Maps the svn:externals properties of a branch onto a single .gitsvnextmodules file at the tree
 * root, and back again. setFlag at the root reads that file into an ExternalsModel and rebuilds
 * the per-path property values from it. setEolProperty and propagateEolChange edit those values
 * and raise the dirty flag. When dirty, refreshEolState at the root parses every recorded value,
 * adds or merges the parsed externals into the model, drops entries no longer listed, and writes
 * the model as a new blob. When nothing changed, it reuses the blob that setFlag read. Deciding
 * whether an external is a file opens a repository session through RepositoryHolder.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.wc.SVNExternal;
import org.tmatesoft.svn.core.io.SVNRepository;

public class GitSvnExternalsHandler extends EolPropertyHandler {
   private final GitSvnRepository svnContext;
   private final SvnRemote svnLocation;
   private final BranchBinding branch;
   /**
    * svn:externals values keyed by directory path. Only non-null values are ever put, so every key
    * has a value. Its key set drives both adding and pruning in refreshEolState.
    */
   private final Map externalsByPath;
   /**
    * svngitkit:externals values keyed by path. setFlag fills it from the same model entries as
    * externalsByPath, and setEolProperty edits it under its own property name.
    */
   private final Map gitExternalsByPath;
   /**
    * Parsed .gitsvnextmodules content. It is null until setFlag loads a readable file or
    * refreshEolState creates a model for pending changes.
    */
   private ExternalsModel externalsModel;
   /**
    * Blob read by setFlag, reused by refreshEolState while no property has changed since.
    */
   private CommitHash externalsBlob;
   /**
    * Set by any property change and cleared only by setFlag. While it is false, refreshEolState
    * skips parsing and reuses externalsBlob.
    */
   private boolean dirty;

   public GitSvnExternalsHandler(GitSvnRepository svnContext, SvnRemote svnLocation, BranchBinding branch) {
      this.svnContext = svnContext;
      this.svnLocation = svnLocation;
      this.branch = branch;
      externalsByPath = new HashMap();
      gitExternalsByPath = new HashMap();
   }

   @Override
   public boolean isEolProperty(String name) {
      return "svn:externals".equals(name);
   }

   @Override
   public void refreshEolState(Element element, String path) {
      // Only the root path owns .gitsvnextmodules, so calls for subdirectories leave the tree
      // unchanged.
      if(path.length() > 0) {
         return;
      }
      if(dirty) {
         Set set = externalsByPath.keySet();
         if(externalsModel == null) {
            externalsModel = new ExternalsModel();
         }

         // Adding runs before pruning. removeStaleExternals then keeps every entry whose URL is
         // still listed, including those just merged. It removes entries whose path is not a
         // recorded key, such as entries with a null path.
         addExternalsToModel(set);
         removeStaleExternals(set);
      }

      element.setPath(".gitsvnextmodules");
      // An absent or empty model becomes NULL_NODE, so the file leaves the tree instead of being
      // written empty.
      if(externalsModel == null || externalsModel.isEmpty()) {
         element.setEntry(GitTreeEntry.NULL_NODE);
         return;
      }

      CommitHash commit;
      // When not dirty, the model is exactly what setFlag read, so the existing blob is reused
      // without serializing again.
      if(dirty) {
         byte[] serialized = externalsModel.toBytes(svnContext.getLineSeparator(), svnContext.getEolPolicy());
         commit = svnContext.writeBlob(serialized);
      } else {
         commit = externalsBlob;
      }

      Item2 item = new Item2(".gitsvnextmodules", true);
      item.setCommit(commit);
      element.setEntry(item);
   }

   @Override
   public Map getProperties(Element element, String path) {
      // Returns only svn:externals. A path with no stored value gets the shared EMPTY_CHILDREN map
      // rather than a new one.
      SVNPropertyValue value = (SVNPropertyValue)externalsByPath.get(path);
      if(value == null) {
         return GitTreeEntry.EMPTY_CHILDREN;
      }

      Map map = new HashMap();
      map.put("svn:externals", value);
      return map;
   }

   @Override
   public PropertiesProvider getPropertiesProvider(Element element, String path) {
      return null;
   }

   @Override
   public void setFlag(Element element, String path, boolean state) {
      // Subdirectories only go through clearEolProperties, which does nothing here; the whole
      // state is rebuilt at the root.
      if(path.length() > 0) {
         clearEolProperties(element, path);
         return;
      }

      // Both maps are rebuilt from scratch, so values from an earlier setFlag call do not linger.
      externalsByPath.clear();
      gitExternalsByPath.clear();
      element.setPath(".gitsvnextmodules");
      GitTreeEntry entry = element.getEntry();
      // An expanded entry, a missing commit or an entry that is not a file leaves nothing to read,
      // so the model and blob start out null.
      if(entry.isExpanded() || entry.getCommit() == null || entry.getStatus() != EntryType.FILE) {
         externalsBlob = null;
         externalsModel = null;
      } else {
         externalsBlob = Diagnostics.requireNotNull(entry.getCommit());
         byte[] data = svnContext.readBlob(externalsBlob);
         externalsModel = new ExternalsModel();
         externalsModel.loadBytes(data, svnContext.getEolPolicy());
         List names = new ArrayList();
         List values = new ArrayList();
         Iterator iterator = externalsModel.iterator();

         // Entries without a path are skipped. The names and values lists stay index-aligned for
         // the two loops below.
         while(iterator.hasNext()) {
            ExternalEntry external = (ExternalEntry)iterator.next();
            String name = external.getPath();
            if(name != null) {
               names.add(name);
               values.add(external.toExternalString());
            }
         }

         // Definitions sharing a path are joined with newlines into one property value. For
         // example, model entries for lib yielding "a" then "b" give lib = "a\nb".
         int i;
         for(i = 0; i < names.size(); ++i) {
            String name = (String)names.get(i);
            SVNPropertyValue value = (SVNPropertyValue)externalsByPath.get(name);
            String definition = (String)values.get(i);
            String aggregated = value == null?definition:value + "\n" + definition;
            SVNPropertyValue merged = SVNPropertyValue.create(aggregated);
            externalsByPath.put(name, merged);
         }

         for(i = 0; i < names.size(); ++i) {
            String name = (String)names.get(i);
            SVNPropertyValue value = (SVNPropertyValue)gitExternalsByPath.get(name);
            String definition = (String)values.get(i);
            String aggregated = value == null?definition:value + "\n" + definition;
            SVNPropertyValue merged = SVNPropertyValue.create(aggregated);
            gitExternalsByPath.put(name, merged);
         }
      }

      // The file entry is cleared here, and refreshEolState later puts it back from the model or
      // from externalsBlob. The two calls must therefore run in that order.
      element.setEntry(GitTreeEntry.NULL_NODE);
      dirty = false;
      clearEolProperties(element, path);
   }

   @Override
   public void setEnabled(boolean enabled) {
   }

   @Override
   public void setEolProperty(Element element, String path, String propertyName, SVNPropertyValue value) {
      // A null or non-string value deletes the path from the matching map. Every call sets dirty,
      // even for a property name that matches neither branch.
      if("svn:externals".equals(propertyName)) {
         if(value != null && value.isString()) {
            externalsByPath.put(path, value);
         } else {
            externalsByPath.remove(path);
         }
      } else if("svngitkit:externals".equals(propertyName)) {
         if(value != null && value.isString()) {
            gitExternalsByPath.put(path, value);
         } else {
            gitExternalsByPath.remove(path);
         }
      }

      dirty = true;
   }

   @Override
   public void clearEolProperties(Element element, String path) {
   }

   @Override
   public void propagateEolChange(Element element, String path) {
      // Drops the recorded value of each path that PathUtils3.matchesSegments pairs with the
      // changed path. It marks dirty only when something was actually removed.
      Iterator iterator = externalsByPath.keySet().iterator();

      while(iterator.hasNext()) {
         String property = (String)iterator.next();
         if(PathUtils3.matchesSegments(property, path, false)) {
            iterator.remove();
            dirty = true;
         }
      }

   }

   @Override
   public void initProperties(Element element, String path) {
   }

   @Override
   public void excludeFromEol(Element element, String path) {
   }

   @Override
   public Attributes2 resolveEolFlags(Element element, String path, Attributes2 flags) {
      return flags;
   }

   /**
    * Walks the given key set of externalsByPath. Binary values are skipped, and so are values that
    * fail to parse, after parseExternals logs a warning.
    */
   private void addExternalsToModel(Set paths) {
      for(String path : (Set<String>)paths) {
         SVNPropertyValue entries = (SVNPropertyValue)externalsByPath.get(path);
         if(entries != null && !entries.isBinary()) {
            SVNExternal[] parsed = parseExternals(path, entries);
            if(parsed == null) {
               continue;
            }

            for(SVNExternal external : parsed) {
               ExternalEntry entry;
               try {
                  // toEntry may query the repository for each external. A CommitParseException
                  // from URL resolution skips only that one external.
                  entry = this.toEntry(external, path);
               } catch (CommitParseException e) {
                  Diagnostics.getLogger().warn("Malformed external \"" + external.getRawValue() + "\" on \"" + path + "\" of branch \"" + branch.getLocal() + "\", skipping");
                  continue;
               }

               // an entry with the same path and URL is merged instead of added twice
               ExternalEntry existing = null;
               // Linear scan over the model; candidates with a null path never match.
               for(ExternalEntry candidate : (Iterable<ExternalEntry>)externalsModel) {
                  if(candidate.getPath() != null && candidate.getPath().equals(entry.getPath()) && candidate.getUrl().equals(entry.getUrl())) {
                     existing = candidate;
                     break;
                  }
               }

               if(existing == null) {
                  externalsModel.add(entry);
               } else {
                  ExternalEntry merged = mergeEntries(existing, entry);
                  externalsModel.replace(merged);
               }
            }
         }
      }
   }

   /**
    * Builds an ExternalEntry after asking the repository whether the external points at a file.
    */
   @NotNull
   private ExternalEntry toEntry(@NotNull SVNExternal external, @NotNull String path) throws CommitParseException {
      return ExternalEntry.fromSvnExternal(path, external, this.isFileExternal(external, path));
   }

   /**
    * Returns true only when the external resolves inside the same base as the repository root and
    * the node there is a file. The node is checked at the peg revision, or at the latest revision
    * when the peg number is negative, as for a revision without a number. SVNException is rethrown
    * wrapped in a GitException, and the finally block closes the session in every case.
    */
   @SneakyThrows
   private boolean isFileExternal(@NotNull SVNExternal external, @NotNull String path) {
      RepositoryHolder holder = new RepositoryHolder(svnLocation);

      try {
         SvnUrl repositoryRoot = this.resolveRepoRoot(svnLocation, holder);
         SVNURL svnUrl = resolveExternalUrl(external, repositoryRoot, path);
         // URLs that fail to resolve or lie outside the root's base count as non-files, and no
         // node query is made.
         if(svnUrl == null || !PathUtils3.isWithinSameBase(repositoryRoot, SvnUrl.wrap(svnUrl))) {
            return false;
         }

         // The holder's single session is moved to the external's URL, so checkPath with an empty
         // path asks about the external itself.
         SVNRepository repository = holder.getRepository(SvnUrl.wrap(svnUrl));
         long targetRevision = external.getPegRevision().getNumber();
         if(targetRevision < 0L) {
            targetRevision = repository.getLatestRevision();
         }

         Diagnostics.getLogger().info("Checking " + repository.getLocation() + " for path kind at r" + targetRevision);
         SVNNodeKind kind = repository.checkPath("", targetRevision);
         if(kind == SVNNodeKind.FILE || kind == SVNNodeKind.DIR) {
            Diagnostics.getLogger().info("External \'" + external.toString() + "\' has \'" + kind + "\' type in repository");
         } else {
            Diagnostics.getLogger().info("External \'" + external.toString() + "\' has unknown type in repository: " + kind);
         }

         // Unknown kinds, such as SVNNodeKind.NONE, count as not a file.
         return kind == SVNNodeKind.FILE;
      } catch (SVNException e) {
         throw GitException.wrap(e);
      } finally {
         holder.closeRepository();
      }
   }

   /**
    * Resolves the external against the repository root and the URL of the directory holding it.
    * That URL is built as remote URL, then branch.getLocal(), then path; for example, path lib on
    * local name trunk gives <remote>/trunk/lib. An SVNException becomes a CommitParseException,
    * thrown unchecked through SneakyThrows, which addExternalsToModel catches to skip the
    * external.
    */
   @Nullable
   @SneakyThrows
   private SVNURL resolveExternalUrl(@NotNull SVNExternal external, @NotNull SvnUrl url, @NotNull String path) {
      SvnUrl targetUrl = svnLocation.getUrl().appendPath(branch.getLocal()).appendPath(path);
      SVNURL targetSvnUrl = targetUrl.getSvnUrl();

      try {
         return external.resolveURL(url.getSvnUrl(), targetSvnUrl);
      } catch (SVNException e) {
         throw new CommitParseException(e);
      }
   }

   /**
    * Uses remote.resolveUrl(false, false) when it returns a URL. Only when that is null does it
    * ask the server through the holder's session.
    */
   @NotNull
   private SvnUrl resolveRepoRoot(@NotNull SvnRemote remote, @NotNull RepositoryHolder holder) {
      SvnUrl cached = this.findCachedRoot(remote);
      if(cached != null) {
         return cached;
      }

      SvnUrl root = this.fetchRepositoryRoot(remote, holder);
      return root;
   }

   @Nullable
   private SvnUrl findCachedRoot(@NotNull SvnRemote remote) {
      return remote.resolveUrl(false, false);
   }

   /**
    * Asks the server for the repository root through the holder's session, forcing a connection.
    * An SVNException becomes a GitException.
    */
   @NotNull
   @SneakyThrows
   private SvnUrl fetchRepositoryRoot(@NotNull SvnRemote remote, @NotNull RepositoryHolder holder) {
      SVNURL rootUrl;
      try {
         SVNRepository repository = holder.getRepository(remote.getUrl());
         rootUrl = repository.getRepositoryRoot(true);
      } catch (SVNException e) {
         throw GitException.wrap(e);
      }

      return SvnUrl.wrap(rootUrl);
   }

   @Nullable
   private SVNExternal[] parseExternals(String path, SVNPropertyValue value) {
      SVNExternal[] externals;
      try {
         externals = SVNExternal.parseExternals(path, value.getString());
      } catch (SVNException e) {
         Diagnostics.getLogger().warn("Unable to parse svn:externals on \"" + path + "\": \"" + value.getString() + "\"");
         return null;
      }

      return externals;
   }

   // drops model entries whose URL no longer appears in the svn:externals of their path
   private void removeStaleExternals(Set paths) {
      // An entry survives only if its path is a key in paths and one of that path's parsed
      // externals yields the same URL. Those URLs are built with the file flag false, so no
      // repository query happens here.
      Iterator iterator = externalsModel.iterator();

      while(iterator.hasNext()) {
         ExternalEntry entry = (ExternalEntry)iterator.next();
         boolean found = false;
         for(String path : (Set<String>)paths) {
            if(!path.equals(entry.getPath())) {
               continue;
            }

            SVNExternal[] parsed = parseExternals(path, (SVNPropertyValue)externalsByPath.get(path));
            if(parsed == null) {
               continue;
            }

            for(SVNExternal external : parsed) {
               if(entry.getUrl().equals(ExternalEntry.fromSvnExternal(path, external, false).getUrl())) {
                  found = true;
                  break;
               }
            }

            if(found) {
               break;
            }
         }

         if(!found) {
            iterator.remove();
         }
      }
   }

   /**
    * Builds the merged entry starting from first. If
    * first.getUrl().relativePathTo(second.getUrl()) is non-null and
    * first.getDepth().findFetchBinding finds a binding for it, first's URL stays. In that case
    * only second's peg revision and the binding, as revision spec, are taken over. Otherwise each
    * field set below is copied from second, while first's remaining fields, such as its path, are
    * kept.
    */
   private ExternalEntry mergeEntries(ExternalEntry first, ExternalEntry second) {
      CallbackContext context = CallbackContext.from(first);
      String root = first.getUrl().relativePathTo(second.getUrl());
      if(root != null) {
         BranchBinding binding = first.getDepth().findFetchBinding(root);
         if(binding != null) {
            context.setPegRevision(second.getPegRevision());
            context.setRevisionSpec(binding);
            return context.build();
         }
      }

      context.setPegRevision(second.getPegRevision());
      context.setUrl(second.getUrl());
      context.setRevision(second.getRevision());
      context.setDepth(second.getDepth());
      context.setRelative(second.isRelative());
      context.setRevisionSpec(second.getRevisionSpec());
      return context.build();
   }
}
