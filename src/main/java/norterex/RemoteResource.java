/*
 * Holds a remote URL with its size, timeout, retry count and resumable flag in final fields; the
 * two-argument constructor sets timeout and retries to zero and marks the resource resumable.
 */
package norterex;

import java.net.URL;

public class RemoteResource
{
	private final URL url;
	private final int size;
	private final int timeout;
	private final int retries;
	private final boolean resumable;

	public RemoteResource(URL url, int size)
	{
		this(url, size, 0, 0, true);
	}

	public RemoteResource(URL url, int size, int timeout, int retries, boolean resumable)
	{
		this.url = url;
		this.size = size;
		this.timeout = timeout;
		this.retries = retries;
		this.resumable = resumable;
	}

	public URL getUrl()
	{
		return url;
	}

	public int getSize()
	{
		return size;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public int getRetries()
	{
		return retries;
	}

	public boolean isResumable()
	{
		return resumable;
	}
}
