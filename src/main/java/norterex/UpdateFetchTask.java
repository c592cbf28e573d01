/*
 * Downloads the files listed in an update manifest into a download directory and tells the update
 * callbacks how it went. run calls fetchFiles, which first drops entries already present with the
 * expected checksum or copyable from the current installation with a matching checksum, then
 * downloads the rest one by one through download. The result is abort (fatal connection error,
 * other I/O error, or cancellation), failure (some files missing or with a bad checksum) or
 * success, and onFetchFinished runs in a finally block after each. The cancelled flag is shared
 * with FetchCancelCheck under this object's lock, and progress is shared with
 * FetchProgressListener.
 */
package norterex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UpdateFetchTask implements Runnable
{
	private static final Logger2 log = LoggerFactory.getLogger("q.application.update");

	private final File targetDir;
	private final File downloadDir;
	private final UpdateManifest manifest;
	private final UpdateCallbacks listener;
	final UpdateReporter progress;
	private final HttpProxySettings connectionConfig;
	private final ProxyCredentials requestOptions;

	/**
	 * Guarded by this object's monitor: written by cancel, read by FetchCancelCheck.
	 */
	boolean cancelled;

	public UpdateFetchTask(@NotNull File targetDir, @NotNull File downloadDir, @NotNull UpdateManifest manifest, @NotNull UpdateCallbacks listener, @NotNull UpdateReporter progress, @NotNull HttpProxySettings connectionConfig, @NotNull ProxyCredentials requestOptions)
	{
		this.targetDir = targetDir;
		this.downloadDir = downloadDir;
		this.manifest = manifest;
		this.listener = listener;
		this.progress = progress;
		this.connectionConfig = connectionConfig;
		this.requestOptions = requestOptions;
	}

	public void run()
	{
		try
		{
			// Entries that could not be fetched or failed the checksum; collecting them does not
			// stop the loop.
			Set<ControlEntry> failedParts = new HashSet<>();
			boolean success = fetchFiles(failedParts);
			// false means a fatal error; any entries already in failedParts are not reported in
			// that case.
			if (!success)
			{
				listener.onFetchAborted(targetDir, progress);
				return;
			}
			if (failedParts.size() > 0)
			{
				StringBuilder buf = new StringBuilder();
				buf.append("Following files couldn't be fetched or have bad SHA: [");
				for (Iterator<ControlEntry> it = failedParts.iterator(); it.hasNext(); )
				{
					ControlEntry part = it.next();
					buf.append(part.getPath() + "(" + part.getUrl() + ")");
					if (it.hasNext())
					{
						buf.append(", ");
					}
				}
				buf.append("]");
				log.warn(buf.toString());
				listener.onFetchFailed(targetDir, manifest, buf.toString(), progress);
				return;
			}
			listener.onFetchSucceeded(targetDir, manifest, progress);
		}
		catch (TaskCancelledException e)
		{
			log.warn("Fetching for '" + targetDir.getAbsolutePath() + " cancelled.");
			listener.onFetchAborted(targetDir, progress);
		}
		finally
		{
			// Runs after abort, failure, success and cancellation, and also when an unexpected
			// runtime exception leaves run.
			listener.onFetchFinished(this);
		}
	}

	@NotNull
	public File getTargetDir()
	{
		return targetDir;
	}

	/**
	 * Only sets a flag. A running download sees it at its next buffer read and throws
	 * TaskCancelledException.
	 */
	public void cancel()
	{
		synchronized (this)
		{
			cancelled = true;
		}
	}

	private boolean fetchFiles(Set<ControlEntry> failedParts) throws TaskCancelledException
	{
		// When this property is set, each download URL keeps only its last segment appended to the
		// base, e.g. base B and URL .../dir/x.jar give B/x.jar.
		String env = TextUtils.trimToNull(SystemProps.getStringProperty("updateCheck.repositoryBaseUrl", ""));
		try
		{
			List<ControlEntry> entries = manifest.getFilesSorted();
			List<BlockSplit> filesRead = new ArrayList<>();
			// Entries arrive parent first; this first loop only decides what must be downloaded,
			// and the second loop does the network I/O.
			for (ControlEntry entry : entries)
			{
				UnixPath path = entry.getPath();
				String fileName = entry.getRepoName();
				URL url = entry.getUrl();
				FileType type = entry.getFileType();

				// Entries without a checksum have no repo name or URL; the assertion expects them
				// to be archive members, which are not downloaded on their own.
				if (fileName == null || url == null)
				{
					Assertions.check(type == FileType.ARCHIVE_FILE || type == FileType.ARCHIVE_LINK || type == FileType.ARCHIVE_EXECUTABLE);
					continue;
				}

				if (env != null)
				{
					String s = url.toString();
					int pos = s.lastIndexOf("/");
					url = new URL(env + s.substring(pos));
				}
				File file = new File(downloadDir, fileName);
				// A file left from an earlier run with the right checksum is reused instead of
				// downloaded again.
				if (file.exists())
				{
					String sha = Bootloader.computeChecksum(file);
					if (Objects.equals(sha, entry.getChecksum()))
					{
						continue;
					}
				}

				// Plain and executable files that are identical in the current installation are
				// copied locally rather than downloaded.
				if (type == FileType.FILE || type == FileType.EXECUTABLE)
				{
					File f1 = new File(Bootloader.getInstallationRoot(), path.withoutLeadingSlash());
					if (f1.isFile())
					{
						String sha1 = Bootloader.computeChecksum(f1);
						if (Objects.equals(sha1, entry.getChecksum()))
						{
							log.debug("Copying " + f1 + " to " + file);
							FileUtils2.copyFileDispatch(f1, file);
							continue;
						}
					}
				}

				filesRead.add(new BlockSplit(entry, url));
			}
			int len = filesRead.size();
			for (int i = 0; i < len; i++)
			{
				BlockSplit request = filesRead.get(i);
				ControlEntry entry1 = (ControlEntry)request.getFirst();
				URL url1 = (URL)request.getSecond();
				String fileName1 = entry1.getRepoName();
				String ttl = DialogStrings.appendEllipsis("Fetching " + entry1.getPath().toRelativeString());
				// Overall progress here counts files, i out of len; FetchProgressListener refines
				// it within a file.
				progress.notifyProgress(ttl, i, len);
				File file1 = new File(downloadDir, fileName1);
				try
				{
					log.debug("Reading " + file1 + " from " + url1);
					try (FileOutputStream out = new FileOutputStream(file1))
					{
						Debug.delay(0.25);
						download(url1, out, connectionConfig, requestOptions, entry1.getSize(), new FetchProgressListener(this, ttl, i, len), new FetchCancelCheck(this), null);
					}
					String sha2 = Bootloader.computeChecksum(file1);
					// A checksum mismatch is not fatal: the entry is marked failed and the file
					// deleted, so a later run downloads it again.
					if (!Objects.equals(sha2, entry1.getChecksum()))
					{
						log.warn("File " + file1 + " read from URL '" + url1 + "' does not match expected SHA; going to try again another time.");
						failedParts.add(entry1);
						FileUtils2.deleteFile(file1);
					}
				}
				catch (IOException e)
				{
					String msg = e.getMessage();
					log.warn("I/O-error encountered reading file " + file1 + " from URL '" + url1 + "': " + msg);
					// These exception types end the whole fetch with false; any other I/O error
					// only fails this one entry and the loop goes on.
					if (e instanceof FileNotFoundException || e instanceof MalformedURLException || e instanceof SocketException || e instanceof UnknownHostException)
					{
						log.warn("... aborting the fetch.");
						return false;
					}
					log.warn("... going to try again another time.");
					failedParts.add(entry1);
					FileUtils2.deleteFile(file1);
				}
			}
			return true;
		}
		catch (IOException e)
		{
			// An I/O error outside the per-file download, such as a malformed URL built from the
			// mirror base, aborts the fetch.
			log.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Copies the body at url into out in 64 KiB chunks, checking the token before writing each
	 * chunk and throwing TaskCancelledException once it is set. With a dialog parent the stream is
	 * opened with the default timeouts and that parent, otherwise through the retrying open.
	 * Progress is passed on only while size is positive and the bytes read stay below it, so an
	 * unknown size of -1 or the final chunk gives no update. out is flushed but not closed; the
	 * input stream is closed on every exit.
	 */
	public static void download(@NotNull URL url, @NotNull OutputStream out, @NotNull HttpProxySettings config, @NotNull ProxyCredentials options, long size, @NotNull ProgressMonitor progress, @NotNull CancelToken token, @Nullable DialogParent parent) throws IOException, TaskCancelledException
	{
		if (url == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (out == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (config == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		if (options == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}
		if (progress == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
		}
		if (token == null)
		{
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
		}
		log.info("Connecting to " + url);
		InputStream inputStream;
		if (parent != null)
		{
			inputStream = ProxyConnections.openStream(AppLocations.getSecondaryPath(), url, ProxyConnections.DEFAULT_CONNECTION_TIMEOUTS, config, options, parent, true);
		}
		else
		{
			inputStream = ProxyConnections.openStreamRetrying(url, config, options, true);
		}
		try
		{
			try
			{
				byte[] buf = new byte[65536];
				long read = 0;
				// A read of 0 bytes or end of stream (-1) ends the loop.
				for (int len = inputStream.read(buf); len > 0; len = inputStream.read(buf))
				{
					if (token.isCancelled())
					{
						throw new TaskCancelledException();
					}
					out.write(buf, 0, len);
					read += len;
					if (size > 0 && read < size)
					{
						if (read > size)
						{
							log.error("Read more bytes (" + read + ") than expected (" + size + ") from " + url);
						}
						else
						{
							progress.setProgress(read, size);
						}
					}
				}
			}
			finally
			{
				// Flushes even after cancellation or an error, so the partial content is written;
				// closing out is left to the caller.
				out.flush();
			}
		}
		finally
		{
			inputStream.close();
		}
	}
}
