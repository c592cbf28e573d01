/*
 * Holds the selected UnixPath and an enabled flag for an action context. Both setters must run on
 * the SWT thread and call fireContextChanged only when the value really changes. canSelect is true
 * only while enabled and with nothing selected.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class ChangeFilterModel extends ActionContext
{

    private UnixPath selection;
    private boolean enabled = true;

    public boolean canSelect()
    {
        return enabled && selection == null;
    }

    public void setEnabled(final boolean enabled)
    {
        UiThread.checkSwtThread();

        if (this.enabled == enabled)
        {
            return;
        }

        this.enabled = enabled;
        fireContextChanged();
    }

    public UnixPath getSelection()
    {
        return selection;
    }

    public void setSelection(@Nullable final UnixPath path)
    {
        UiThread.checkSwtThread();

        if (Objects.equals(selection, path))
        {
            return;
        }

        selection = path;
        fireContextChanged();
    }

}
