/*
 * Turns a walk over paired old and new Git tree entries into Subversion delta-editor calls. The
 * callbacks open or add directories and files, send property differences and text deltas, delete
 * entries, and close directory levels. Each callback first asks pathFilter whether to skip the
 * entry. A filtered entry calls skipEntry, and a later onFileChange or onFileAdd ends that skip
 * instead of closing anything. Copy sources come from copyFrom and are joined onto targetPath or
 * rootPath, and every base or copy revision comes from getRevision. The modified flag records
 * whether any change was sent, and close ends the repository session that node-kind checks open
 * lazily.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;

import org.eclipse.jgit.util.CompareUtils;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;

public class DirectoryDeltaEditor extends AbstractChangeHandler
{
	private final DeltaEditor editor;
	private final String targetPath;
	private final long revision;
	private final GitSvnRepository gitRepo;
	/**
	 * Used instead of revision as the base and copy revision whenever targetPath is set; see
	 * getRevision.
	 */
	private final long copyRevision;
	/**
	 * Maps entry names to copy-source paths that are relative to targetPath or rootPath; read by
	 * onReplace, onUpdate and hasReplacedDescendant.
	 */
	private final Map copyFrom;
	private final BranchBinding matcher;
	private final PropertyProvider propertyProvider;
	private final List excludedPaths;
	private final List deletedPaths;
	private final List externals;
	private final Set excludes;
	/**
	 * Names of directories already known to be new; onReplace adds these without asking the
	 * repository.
	 */
	private final SortedSet addedDirs;
	private final Element originalState;
	private final Element modifiedState;
	private ProgressListener2 reporter;
	private final String rootPath;
	private final EditFlag pathFilter;
	/**
	 * Set once any property, delta, add or delete has been sent; it is never reset.
	 */
	private boolean modified;
	private final SvnRemote repositoryAccess;
	/**
	 * Opened on the first node-kind check by getRepository and released by close.
	 */
	private SVNRepository repository;

	public DirectoryDeltaEditor(GitSvnRepository gitRepo, SvnRemote repositoryAccess, DeltaEditor editor, String rootPath, String targetPath,
			long revision, long copyRevision, Map copyFrom, EditFlag pathFilter, BranchBinding matcher,
			PropertyProvider propertyProvider, List excludedPaths, List deletedPaths, List externals, Set excludes,
			SortedSet addedDirs, Element originalState, Element modifiedState, ProgressListener2 reporter)
	{
		super(rootPath);
		this.repositoryAccess = repositoryAccess;
		this.rootPath = rootPath;
		this.editor = editor;
		this.targetPath = targetPath;
		this.revision = revision;
		this.gitRepo = gitRepo;
		this.copyRevision = copyRevision;
		this.copyFrom = copyFrom;
		this.matcher = matcher;
		this.propertyProvider = propertyProvider;
		this.excludedPaths = excludedPaths;
		this.deletedPaths = deletedPaths;
		this.externals = externals;
		this.excludes = excludes;
		this.addedDirs = addedDirs;
		this.originalState = originalState;
		this.modifiedState = modifiedState;
		this.reporter = reporter;
		this.pathFilter = pathFilter;
		this.modified = false;
	}

	@Override
	protected void onAdd(String path, String sourcePath, Archive archive, GitTreeEntry oldNode, GitTreeEntry newNode)
	{
		// Sends the property difference of a directory present on both sides; a filtered directory
		// is marked skipped so that the matching onFileChange does not close it.
		if(!pathFilter.isSkipping() && !pathFilter.matchesDir(matcher, archive.getName(), false))
		{
			// At depth 0 no directory is opened, so property changes go to whatever directory the
			// editor already has open.
			if(archive.getDepth() != 0)
			{
				reporter.onEntry(revision, path, true, EventMessage.OPEN_DIRECTORY, -1L);
				editor.openDir(path, getRevision());
			}
			Map oldProps = oldNode.getChildren();
			Map newProps = newNode.getChildren();
			// The first pass covers changed and removed properties: a name missing from newProps
			// yields a null value, and that null is sent as the change.
			for(Iterator i = oldProps.keySet().iterator(); i.hasNext();)
			{
				String propertyName = (String)i.next();
				SVNPropertyValue oldValue = (SVNPropertyValue)oldProps.get(propertyName);
				SVNPropertyValue newValue = (SVNPropertyValue)newProps.get(propertyName);
				if(!CompareUtils.areEqual(oldValue, newValue))
				{
					reporter.onEntry(revision, path, true, EventMessage.SEND_PROPERTIES_FOR, -1L);
					editor.changeDirProperty(propertyName, newValue);
					modified = true;
				}
			}

			// The second pass sends only names absent from oldProps, so no property is sent twice.
			for(Iterator i = newProps.keySet().iterator(); i.hasNext();)
			{
				String propertyName = (String)i.next();
				if(!oldProps.containsKey(propertyName))
				{
					SVNPropertyValue newValue = (SVNPropertyValue)newProps.get(propertyName);
					reporter.onEntry(revision, path, true, EventMessage.SEND_PROPERTIES_FOR, -1L);
					editor.changeDirProperty(propertyName, newValue);
					modified = true;
				}
			}
		} else
		{
			pathFilter.skipEntry();
		}
	}

	@Override
	protected void onDelete(String path, String sourcePath, Archive archive, GitTreeEntry oldNode, GitTreeEntry newNode)
			throws GitException
	{
		// Modifies a file present on both sides: it opens the file, sends property differences
		// and, when contentsChanged says so, a text delta, then closes the file with a checksum.
		if(!pathFilter.isSkipping() && !pathFilter.matchesFile(matcher, archive.getName(), true))
		{
			// When the covering copy source is filtered out, the entry is sent as a fresh file add
			// through onUpdate with an empty old node instead of being opened.
			if(hasReplacedDescendant(sourcePath, archive, newNode))
			{
				onUpdate(path, sourcePath, archive, GitTreeEntry.NULL_NODE, newNode);
				return;
			}
			reporter.onEntry(revision, path, true, EventMessage.OPEN_FILE, -1L);
			editor.openFile(path, getRevision());
			// Files that match non-strictly only get properties that EditFlag.isEditable accepts.
			boolean filtered = pathFilter.matchesFile(matcher, archive.getName(), false);
			Map oldProps = oldNode.getChildren();
			Map newProps = newNode.getChildren();
			String propertyName;
			for(Iterator i = oldProps.keySet().iterator(); i.hasNext();)
			{
				propertyName = (String)i.next();
				// svn:executable is dropped whenever GitUtils.supportsExecutable reports false for
				// this repository.
				if(propertyName.equals("svn:executable") && !GitUtils.supportsExecutable(gitRepo) || filtered && !EditFlag.isEditable(propertyName))
					continue;
				SVNPropertyValue oldValue = (SVNPropertyValue)oldProps.get(propertyName);
				SVNPropertyValue newValue = (SVNPropertyValue)newProps.get(propertyName);
				if(!CompareUtils.areEqual(oldValue, newValue))
				{
					reporter.onEntry(revision, path, true, EventMessage.SEND_DIRECTORY_PROPERTIES, -1L);
					editor.changeFileProperty(path, propertyName, newValue);
					modified = true;
				}
			}

			for(Iterator i = newProps.keySet().iterator(); i.hasNext();)
			{
				propertyName = (String)i.next();
				if(propertyName.equals("svn:executable") && !GitUtils.supportsExecutable(gitRepo) || filtered && !EditFlag.isEditable(propertyName) || oldProps.containsKey(propertyName))
					continue;
				reporter.onEntry(revision, path, true, EventMessage.SEND_DIRECTORY_PROPERTIES, -1L);
				SVNPropertyValue newValue = (SVNPropertyValue)newProps.get(propertyName);
				editor.changeFileProperty(path, propertyName, newValue);
				modified = true;
			}

			CommitHash oldCommit = oldNode.getCommit();
			CommitHash newCommit = newNode.getCommit();
			String digest;
			if(contentsChanged(archive, oldCommit, newCommit))
			{
				reporter.onEntry(revision, path, true, EventMessage.SEND_DELTA, -1L);
				digest = sendFileDelta(editor, path, archive, oldCommit, newCommit);
				modified = true;
			} else
			{
				// Unchanged content still needs a checksum for closeFile, so the digest of the
				// old-side stream is used.
				digest = readFileText(archive);
			}
			editor.closeFile(path, digest);
		} else
		{
			pathFilter.skipEntry();
		}
	}

	// Looks up the most general copy source covering the entry and checks whether that source is filtered out.
	private boolean hasReplacedDescendant(String path, Archive archive, GitTreeEntry node)
	{
		String archiveName = archive.getName();
		ArrayList list = new ArrayList(copyFrom.entrySet());
		// Only the first copy path in comparator order that covers the entry decides the result.
		Collections.sort(list, new EntryKeyComparator(this));
		Iterator p = list.iterator();
		do
		{
			if(!p.hasNext())
				break;
			Entry entry = (Entry)p.next();
			String copyPath = (String)entry.getKey();
			String copyFrom = (String)entry.getValue();
			if(PathUtils3.isAncestor(archiveName, copyPath, true))
			{
				// The entry name is relativized against the copy path and joined onto that path's
				// copy source, and the resulting source path is then run through the strict file
				// filter.
				String sourcePath = PathUtils3.joinPaths(copyFrom, Diagnostics.requireNotNull(PathUtils3.tryRelativize(copyPath, archiveName)));
				return pathFilter.matchesFile(matcher, sourcePath, true);
			}
		} while(true);
		// No covering copy path, including the case of an empty copyFrom, means false.
		return false;
	}

	@Override
	protected void onReplace(String path, String sourcePath, Archive archive, GitTreeEntry oldNode, GitTreeEntry newNode)
			throws GitException
	{
		// Adds or opens a directory and sends its full property set from propertyProvider, using a
		// copy source when copyFrom lists one for the entry.
		if(!pathFilter.isSkipping() && !pathFilter.matchesDir(matcher, archive.getName(), false))
		{
			checkSourcesExist(archive.getName(), copyFrom, oldNode, newNode);
			String copyFromPath = (String)copyFrom.get(archive.getName());
			long copyRev = -1L;
			// Without a copy source, copyFromPath stays null and copyRev stays -1.
			if(copyFromPath != null)
			{
				copyFromPath = PathUtils3.joinPaths(targetPath != null ? targetPath : rootPath, copyFromPath);
				copyRev = getRevision();
			}
			if(archive.getDepth() > 0)
			{
				boolean added = addedDirs.contains(archive.getName());
				// Directories not in addedDirs are checked in the repository at the base revision;
				// any kind other than DIR, such as NONE for an absent path, leads to addDir.
				if(!added)
					added = checkNodeKind(path, getRevision()) != SVNNodeKind.DIR;
				if(added)
				{
					reporter.onEntry(revision, path, true, EventMessage.ADD_DIRECTORY, -1L);
					editor.addDir(path, copyFromPath, copyRev);
				} else
				{
					reporter.onEntry(revision, path, true, EventMessage.OPEN_DIRECTORY, -1L);
					editor.openDir(path, getRevision());
				}
			}
			boolean filtered = pathFilter.matchesFile(matcher, archive.getName(), false);
			Map props = propertyProvider.getProperties(gitRepo, archive.getName(), newNode);
			String propertyName;
			for(Iterator i = props.keySet().iterator(); i.hasNext();)
			{
				propertyName = (String)i.next();
				if(filtered && !EditFlag.isEditable(propertyName))
					continue;
				reporter.onEntry(revision, path, true, EventMessage.SEND_PROPERTIES_FOR, -1L);
				editor.changeDirProperty(propertyName, (SVNPropertyValue)props.get(propertyName));
			}

			// modified is set here unconditionally, even when the property map is empty.
			modified = true;
		} else
		{
			pathFilter.skipEntry();
		}
	}

	@Override
	protected void onUpdate(String path, String sourcePath, Archive archive, GitTreeEntry oldNode, GitTreeEntry newNode)
			throws GitException
	{
		// Adds a file, optionally as a copy, sends its full filtered property set, and then sends
		// its whole content as a delta against an empty source.
		if(!pathFilter.isSkipping() && !pathFilter.matchesFile(matcher, archive.getName(), true))
		{
			checkSourcesExist(archive.getName(), copyFrom, oldNode, newNode);
			String copyFromPath = (String)copyFrom.get(archive.getName());
			long copyRev = -1L;
			if(copyFromPath != null)
			{
				copyFromPath = PathUtils3.joinPaths(targetPath != null ? targetPath : rootPath, copyFromPath);
				copyRev = getRevision();
			}
			reporter.onEntry(revision, path, true, EventMessage.ADD_FILE, -1L);
			editor.addFile(path, copyFromPath, copyRev);
			boolean filtered = pathFilter.matchesFile(matcher, archive.getName(), false);
			Map props = propertyProvider.getProperties(gitRepo, archive.getName(), newNode);
			String name;
			for(Iterator i = props.keySet().iterator(); i.hasNext();)
			{
				name = (String)i.next();
				if(name.equals("svn:executable") && !GitUtils.supportsExecutable(gitRepo) || filtered && !EditFlag.isEditable(name))
					continue;
				reporter.onEntry(revision, path, true, EventMessage.SEND_DIRECTORY_PROPERTIES, -1L);
				editor.changeFileProperty(path, name, (SVNPropertyValue)props.get(name));
			}

			// A null old commit makes sendFileDelta diff against an empty stream with a null base
			// checksum.
			String digest = sendFileDelta(editor, path, archive, null, newNode.getCommit());
			editor.closeFile(path, digest);
			modified = true;
		} else
		{
			pathFilter.skipEntry();
		}
	}

	@Override
	protected void onAddSubtree(String path, String sourcePath, Archive archive, GitTreeEntry oldNode, GitTreeEntry newNode)
	{
		// Deletes a directory entry at the base revision; unlike the other callbacks, a filtered
		// entry here does not call skipEntry.
		if(!pathFilter.isSkipping() && !pathFilter.matchesDir(matcher, archive.getName(), false))
		{
			reporter.onEntry(revision, path, true, EventMessage.DELETE_DIRECTORY, -1L);
			editor.deleteEntry(path, getRevision());
			modified = true;
			return;
		} else
		{
			return;
		}
	}

	@Override
	protected void onDeleteSubtree(String path, String sourcePath, Archive archive, GitTreeEntry oldNode, GitTreeEntry newNode)
	{
		// Deletes a file entry at the base revision; a filtered entry is simply ignored, without
		// skipEntry.
		if(!pathFilter.isSkipping() && !pathFilter.matchesFile(matcher, archive.getName(), true))
		{
			reporter.onEntry(revision, path, true, EventMessage.DELETE_FILE, -1L);
			editor.deleteEntry(path, getRevision());
			modified = true;
			return;
		} else
		{
			return;
		}
	}

	@Override
	protected void onFileChange(String path, Archive archive, GitTreeEntry oldNode, GitTreeEntry newNode)
			throws IssueException
	{
		// A skipped entry was never opened, so the skip is ended instead of closing a directory.
		if(pathFilter.isSkipping())
		{
			pathFilter.endSkipping();
			return;
		}
		// Closes the level that onAdd or onReplace opened; both open directories only at nonzero
		// depth.
		if(archive.getDepth() != 0)
			editor.closeDir();
	}

	@Override
	protected void onFileAdd(String path, Archive archive, GitTreeEntry oldNode, GitTreeEntry newNode)
	{
		if(pathFilter.isSkipping())
			pathFilter.endSkipping();
	}

	@Override
	protected void onFileRemove(String path, Archive archive, GitTreeEntry oldNode, GitTreeEntry newNode)
	{
		// The edit is aborted before the exception leaves, so no edit stays open in the editor.
		editor.abortEdit();
		throw new UnsupportedOperationException();
	}

	public boolean isModified()
	{
		return modified;
	}

	// Besides the content hash, the eol and text attributes of matching paths count as a change.
	private boolean contentsChanged(Archive archive, CommitHash oldCommit, CommitHash newCommit)
	{
		Element oldElement = archive.getObject(0);
		Element newElement = archive.getObject(1);
		// Different commits always count as changed; equal commits fall through to the attribute
		// check.
		if(!oldCommit.equals(newCommit))
			return true;
		if(oldElement instanceof PrefixedNode && newElement instanceof PrefixedNode)
		{
			String name = archive.getName();
			// Attributes are compared only for entries under an excludes path whose old and new
			// elements are both PrefixedNode. For example, the same blob with a changed eol
			// attribute returns true.
			if(isExcluded(name))
			{
				String oldPrefix = ((PrefixedNode)oldElement).getPrefix();
				String newPrefix = ((PrefixedNode)newElement).getPrefix();
				String baseName = PathUtils3.getLastSegment(name);
				// Each side is queried at its own prefix joined with the entry's last segment, so
				// a prefix that differs between sides is looked up correctly on each.
				String oldPath = PathUtils3.joinPaths(oldPrefix, baseName);
				String newPath = PathUtils3.joinPaths(newPrefix, baseName);
				TreeEntryList oldEntries = ((PrefixedNode)oldElement).getStore().getRegistry();
				TreeEntryList newEntries = ((PrefixedNode)newElement).getStore().getRegistry();
				CoreAttributes oldAttrs = new CoreAttributes();
				oldEntries.query(PathFilter4.create(oldPath, oldAttrs));
				CoreAttributes newAttrs = new CoreAttributes();
				newEntries.query(PathFilter4.create(newPath, newAttrs));
				if(!CompareUtils.areEqual(oldAttrs.getEol(), newAttrs.getEol()))
					return true;
				if(!CompareUtils.areEqual(oldAttrs.getText(), newAttrs.getText()))
					return true;
				else
					return false;
			}
		}
		return false;
	}

	/**
	 * SneakyThrows lets checked exceptions from the streams and the editor propagate unchecked.
	 */
	@SneakyThrows
	private String sendFileDelta(DeltaEditor editor, String path, Archive archive, CommitHash oldCommit,
			CommitHash newCommit)
	{
		InputStream oldStream = null;
		InputStream newStream = null;
		try
		{
			// Index 1 is the new side and index 0 the old side, as in readFileText.
			newStream = archive.openStream(1);
			SVNDeltaGenerator generator = new SVNDeltaGenerator();
			if(oldCommit != null)
			{
				oldStream = archive.openStream(0);
				// The base checksum comes from a separate read of the old side, not from
				// oldStream, which sendDelta consumes.
				editor.applyTextDelta(path, readFileText(archive));
				// With its last argument true, sendDelta streams windows through EditorAdapter and
				// returns the checksum of the new content, which callers pass to closeFile.
				return generator.sendDelta(path, oldStream, 0L, newStream, new EditorAdapter(editor), true);
			} else
			{
				editor.applyTextDelta(path, null);
				return generator.sendDelta(path, SVNFileUtil.DUMMY_IN, 0L, newStream, new EditorAdapter(editor), true);
			}
		} finally
		{
			// Both streams are closed even when sending fails; oldStream is still null on the add
			// path.
			FileUtils3.closeQuietly(oldStream);
			FileUtils3.closeQuietly(newStream);
		}
	}

	private void checkSourcesExist(String path, Map map, GitTreeEntry oldNode, GitTreeEntry newNode)
			throws GitException
	{
		// Throws when neither node is expanded, so callers that reach this point need at least one
		// side expanded.
		if(!oldNode.isExpanded() && !newNode.isExpanded())
			throw new GitException("Shouldn't be executed, bug");
	}

	private long getRevision()
	{
		// With a targetPath the edit works against copyRevision; otherwise it uses the current
		// revision.
		return targetPath != null ? copyRevision : revision;
	}

	private String readFileText(Archive archive)
	{
		// Always reads the old side (index 0), so the result is the digest of the content before
		// the change.
		InputStream stream = archive.openStream(0);
		String s;
		try
		{
			s = Checksums.computeDigest(stream, false);
		} finally
		{
			FileUtils3.closeQuietly(stream);
		}
		return s;
	}

	private boolean isExcluded(String path)
	{
		// Returns true on the first excludes entry that isAncestor relates to path; an empty set
		// yields false.
		Iterator iterator = excludes.iterator();
		do
		{
			if(!iterator.hasNext())
				break;
			String excluded = (String)iterator.next();
			if(PathUtils3.isAncestor(path, excluded, false))
				return true;
		} while(true);
		return false;
	}

	public void close()
	{
		if(repository != null)
		{
			// Resetting the field to null lets getRepository open a fresh session if a check is
			// needed after close.
			repository.closeSession();
			repository = null;
		}
	}

	private SVNRepository getRepository()
	{
		if(repository == null)
			repository = repositoryAccess.getRepositoryUnchecked();
		return repository;
	}

	@NotNull
	@SneakyThrows
	private SVNNodeKind checkNodeKind(@NotNull String path, long rev)
	{
		// checkPath reports NONE for a path absent at rev; SneakyThrows rethrows its SVNException
		// unchecked.
		return getRepository().checkPath(path, rev);
	}

}
