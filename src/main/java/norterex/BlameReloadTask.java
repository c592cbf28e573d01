/*
 * Runs as a command that reloads the owning log view's model, passing its reload flag along with
 * no revelation or extra argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlameReloadTask extends AbstractCommand2
{
	final boolean reload;
	final LogView2 owner;

	BlameReloadTask(LogView2 owner, boolean reload)
	{
		this.owner = owner;
		this.reload = reload;
	}

	@Override
	@Nullable
	protected EdtResult execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException
	{
		this.owner.logView.refreshModel(this.reload, null, null);
		// No EdtResult is produced; the model refresh is the only effect.
		return null;
	}
}
