/*
 * Pages through a Subversion log in windows, with entries delivered to handleLogEntry collected
 * into a buffer that hasNext and next refill on demand. Each window begins at nextStart, which
 * moves past both the window and the highest revision received, so the next window starts after
 * anything already seen.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNLogEntry;

class LogEntryIterator implements ISVNLogEntryHandler, LogEntryCursor {
	private final SvnLogFetcher fetcher;
	private final SvnLocation query;
	private final List entries;
	private Iterator iterator;
	private final long limit;
	private long nextStart;
	private final long stride;
	private long maxRevision;

	public LogEntryIterator(RepositoryFactory factory, long start, long limit,
			long stride, SvnLocation root) {
		this.fetcher = new SvnLogFetcher(factory, root.getTarget());
		this.limit = limit;
		nextStart = start;
		this.stride = stride;
		query = root;

		entries = new ArrayList();
		iterator = entries.iterator();

		// Starts one below start, so the stride drives the first advance until entries arrive.
		maxRevision = start - 1;
	}

	@Override
	public boolean hasNext() {
		fillBuffer();
		return iterator.hasNext();
	}

	@Override
	public SVNLogEntry next() {
		fillBuffer();
		return (SVNLogEntry) iterator.next();
	}

	public void handleLogEntry(SVNLogEntry logEntry) {
		if (logEntry != null) {
			long revision = logEntry.getRevision();
			if (maxRevision < revision)
				maxRevision = revision;
			entries.add(logEntry);
		}
	}

	// Fetches further batches until entries are available or the limit is passed.
	private void fillBuffer() {
		// An empty batch leaves hasNext false for now, but nextStart has already moved, so a later
		// call fetches the following window.
		while (bufferEmpty() && nextStart <= limit)
			if (!fetchBatch())
				break;
	}

	private boolean bufferEmpty() {
		return !iterator.hasNext();
	}

	private boolean fetchBatch() {
		long start = currentStart();
		entries.clear();
		fetcher.fetch(start, limit, stride + 1, this);
		advanceStart();
		// The iterator is replaced after the fetch because adding to the list invalidates the
		// previous one.
		iterator = entries.iterator();
		return entries.size() > 0;
	}

	private void advanceStart() {
		// Example: nextStart 100, stride 49 and a highest revision of 160 give max(150, 161) =
		// 161.
		nextStart = Math.max(
			nextStart + stride + 1,
			maxRevision + 1
		);
	}

	private long currentStart() {
		return nextStart;
	}
}
