/*
 * Declares callbacks for a position against a maximum, for per-path entries with a revision, and
 * for completion. NONE ignores all three.
 */
package norterex;

public interface ProgressListener2
{
    ProgressListener2 NONE = new NoOpProgressListener2();

    public void onProgress(final long pos, final long max);

    public void onEntry(final long work,
                        final String path,
                        final boolean isDirectory,
                        final EventMessage event,
                        final long revision);

    public void onFinish();
}
