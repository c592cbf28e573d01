package norterex;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hook run before a Git command; it verifies the executable and cancels the command when the
 * verification fails, as MercurialVersionCheck does for Mercurial.
 */
public final class GitVersionCheck implements CommandExecutor
{
	private final CancelCallback gate;
	private final ActionHandler notifier;
	private final DialogParent owner;

	public GitVersionCheck(@NotNull CancelCallback gate, @NotNull ActionHandler notifier, @Nullable DialogParent owner)
	{
		this.gate = gate;
		this.notifier = notifier;
		this.owner = owner;
	}

	/**
	 * Only the caller that enters the gate verifies; the gate opens again after a failure, so the
	 * next command checks again.
	 */
	@Override
	@SneakyThrows
	public void executeCommand(GitExecutable gitExecutor)
	{
		if (!this.gate.getAndSet(false))
			return;
		try
		{
			GitVerificationTask.verify(gitExecutor, null);
		}
		catch (NorteRexException ex)
		{
			if (this.owner != null)
				ErrorDialogs.showError(ex, true, this.owner);

			UiThread.asyncExec(() ->
			{
				if (this.owner != null)
					this.notifier.execute(PreferenceCategory.EXECUTABLE, this.owner);

				this.gate.getAndSet(true);
			});

			throw new OperationCancelledException();
		}
	}
}
