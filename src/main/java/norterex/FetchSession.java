package norterex;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * The SVN log of one remote over a revision range, read as {@link ChangeSource} entries for the
 * glued revision fetch. Changed paths are given relative to the remote's URL; a copy source
 * outside the remote, or older than the minimal revision, cannot be resolved, so its entry is
 * marked dirty and the copy is dropped.
 */
public class FetchSession implements MutableLogEntryIterable {
	private final RepositoryFactory repositoryFactory;
	private final long firstRevision;
	private final long lastRevision;
	private final SvnLocation baseLocation;
	private final SvnUrl location;
	private final String uuid;
	private final String relativePath;
	private final long minimalRevision;
	private final long latestRevision;
	private final IdentityResolver resolver;

	/**
	 * @param useFileLogCache this build keeps no log cache, so the log is always read from the
	 *                        server
	 */
	public FetchSession(@NotNull RepositoryFactory repositoryFactory, long firstRevision, long lastRevision,
	                    @NotNull SvnLocation baseLocation, @NotNull SvnUrl location, @Nullable String uuid,
	                    @NotNull String relativePath, long minimalRevision, long latestRevision,
	                    @NotNull IdentityResolver resolver, boolean useFileLogCache) {
		this.repositoryFactory = repositoryFactory;
		this.firstRevision = firstRevision;
		this.lastRevision = lastRevision;
		this.baseLocation = baseLocation;
		this.location = location;
		this.uuid = uuid;
		this.relativePath = relativePath;
		this.minimalRevision = minimalRevision;
		this.latestRevision = latestRevision;
		this.resolver = resolver;
	}

	@Override
	public MutableLogEntryCursor open() throws GitException {
		SVNRepository repository = repositoryFactory.createRepository(baseLocation.getTarget(), true);
		// -1 stands for HEAD, which is the latest revision the fetch has seen.
		long endRevision = lastRevision == -1 ? latestRevision : lastRevision;
		List logEntries = new ArrayList();
		String repositoryUuid;
		try {
			repositoryUuid = uuid != null ? uuid : repository.getRepositoryUUID(true);
			repository.log(new String[] {""}, firstRevision, endRevision, true, false, 0, logEntries::add);
		} catch (SVNException e) {
			throw GitException.wrap(e);
		}
		LinkedList changes = new LinkedList();
		for (Object logEntry : logEntries) {
			changes.add(toChangeSource((SVNLogEntry) logEntry, repositoryUuid));
		}
		return new Cursor(changes);
	}

	@NotNull
	private ChangeSource toChangeSource(@NotNull SVNLogEntry logEntry, @NotNull String repositoryUuid) throws GitException {
		long revision = logEntry.getRevision();
		Date date = logEntry.getDate() != null ? logEntry.getDate() : new Date(0);
		PersonIdent author = resolver.resolve(logEntry.getAuthor(), repositoryUuid, date);
		if (author == null) {
			throw new GitException("No identity for SVN author \"" + logEntry.getAuthor() + "\" of r" + revision);
		}
		ChangeList changeList = new ChangeList();
		boolean dirty = false;
		for (SVNLogEntryPath entryPath : (Iterable<SVNLogEntryPath>) logEntry.getChangedPaths().values()) {
			String path = PathUtils3.tryRelativize(relativePath, PathUtils3.stripLeadingSlash(entryPath.getPath()));
			if (path == null) {
				continue;
			}
			boolean isFile = entryPath.getKind() == SVNNodeKind.FILE;
			String copyPath = entryPath.getCopyPath();
			if (copyPath == null) {
				changeList.addEntry(new ChangeEntry2(path, revision, entryPath.getType(), isFile));
				continue;
			}
			String copyFromPath = PathUtils3.tryRelativize(relativePath, PathUtils3.stripLeadingSlash(copyPath));
			long copyFromRevision = entryPath.getCopyRevision();
			if (copyFromPath == null || (minimalRevision > 0 && copyFromRevision < minimalRevision)) {
				dirty = true;
				changeList.addEntry(new ChangeEntry2(path, revision, entryPath.getType(), isFile));
			} else {
				changeList.addEntry(new ChangeEntry2(path, revision, copyFromPath, copyFromRevision, entryPath.getType(), isFile));
			}
		}
		ChangeSource changeSource = new ChangeSource(revision, changeList, author, logEntry.getAuthor(), logEntry.getMessage(), location, repositoryUuid);
		changeSource.setDirty(dirty);
		return changeSource;
	}

	/**
	 * Hands out the entries in revision order; an entry written back is handed out next.
	 */
	private static final class Cursor implements MutableLogEntryCursor {
		private final LinkedList entries;

		Cursor(@NotNull LinkedList entries) {
			this.entries = entries;
		}

		@Override
		public boolean hasNext() {
			return !entries.isEmpty();
		}

		@Override
		public Object next() {
			return entries.removeFirst();
		}

		@Override
		public void write(Object object) {
			entries.addFirst(object);
		}
	}
}
