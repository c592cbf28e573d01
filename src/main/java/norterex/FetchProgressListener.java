/*
 * Turns byte-level download progress for one file into overall progress on the owning task's
 * reporter, and reports at most once per second and only when the rounded percentage has changed.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class FetchProgressListener implements ProgressMonitor
{
	private long lastReportTime;
	private int lastPercent;

	final String label;
	final int index;
	final int total;
	final UpdateFetchTask owner;

	FetchProgressListener(UpdateFetchTask owner, String label, int index, int total)
	{
		this.owner = owner;
		this.label = label;
		this.index = index;
		this.total = total;
		// The clock starts at construction, so nothing is reported during a file's first second.
		lastReportTime = System.currentTimeMillis();
	}

	public void setProgress(long pos, long total)
	{
		Assertions.check(pos <= total);
		long now = System.currentTimeMillis();
		if (now - lastReportTime < 1000)
		{
			return;
		}
		int fraction = BitUtils.roundToInt(100d * pos / total);
		if (fraction == lastPercent)
		{
			return;
		}
		// Each file counts as 100 units, e.g. file index 2 of 5 at 40% reports 240 out of 500.
		owner.progress.notifyProgress(label + " (" + fraction + "%)", index * 100 + fraction, this.total * 100);
		lastReportTime = now;
		lastPercent = fraction;
	}

	public void setText(@Nullable String text)
	{
	}
}
