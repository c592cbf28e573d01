package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.io.SVNRepository;

import lombok.SneakyThrows;

/**
 * Reads one batch of the SVN log of a URL, oldest first, for LogEntryIterator.
 */
public class SvnLogFetcher {
	@NotNull
	private final RepositoryFactory factory;
	@NotNull
	private final SvnUrl url;

	public SvnLogFetcher(@NotNull RepositoryFactory factory, @NotNull SvnUrl url) {
		this.factory = factory;
		this.url = url;
	}

	/**
	 * Hands at most count entries of the revisions start through end, with their changed paths,
	 * to handler.
	 */
	@SneakyThrows
	public void fetch(long start, long end, long count, @NotNull ISVNLogEntryHandler handler) {
		SVNRepository repository = factory.createRepository(url, true);
		repository.log(new String[] {""}, start, end, true, true, count, handler);
	}
}
