/*
 * Implements ProgressListener2 with empty onProgress, onEntry and onFinish methods.
 * ProgressListener2.NONE uses it to stand in wherever progress reports should be dropped.
 */
package norterex;

final class NoOpProgressListener2 implements ProgressListener2
{
    @Override
    public void onProgress(final long pos, final long max)
    {
    }

    @Override
    public void onEntry(final long work,
                        final String path,
                        final boolean isDirectory,
                        final EventMessage event,
                        final long revision)
    {
    }

    @Override
    public void onFinish()
    {
    }
}
