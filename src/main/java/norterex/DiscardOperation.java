/*
 * Reverts one group of files in a command session, then reports them as changed at unlimited
 * depth.
 */
package norterex;

import java.util.Collection;
import java.util.List;

final class DiscardOperation extends GroupedOperation
{
    public DiscardOperation(Collection files)
    {
        super(files);
    }

    @Override
    @SuppressWarnings("null")
    protected void applyToGroup(List files, CommandSession context, OutputLineSink output,
            CollectionChangeListener changeListener, ProgressMonitor monitor, CancelToken cancelToken)
            throws NorteRexException
    {
        log.info("Discard " + files);

        CommandListener listener = output.getOutputMode();
        // The session's parent count is passed as the revision argument of the revert.
        int headRev = context.getSession().getParentCount();
        context.revert().revert(files, headRev, listener, monitor);
        changeListener.notifyItemsChanged(files, DepthLevel.INFINITY,
                false);
    }
}
