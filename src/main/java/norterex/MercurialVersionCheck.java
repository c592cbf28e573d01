/*
 * Checks that a Mercurial executable reports a version inside the supported range.
 * validateExecutable checks a freshly built command without the cached value. As a command hook,
 * executeCommand checks only while its gate is open. On failure it shows the error when there is
 * an owner, and asynchronously through UiThread asks the notifier for the executable preference
 * category (owner only) and reopens the gate; then it cancels the command.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public final class MercurialVersionCheck implements CommandHook
{
	private final CancelCallback gate;
	private final ActionHandler notifier;
	private final DialogParent owner;

	public static void validateExecutable(File file, TaskContext context) throws NorteRexException
	{
		checkVersion(new MercurialCommand(file, context), false);
	}

	public MercurialVersionCheck(CancelCallback gate, ActionHandler notifier, @Nullable DialogParent owner)
	{
		this.gate = gate;
		this.notifier = notifier;
		this.owner = owner;
	}

	@Override
	public void executeCommand(MercurialCommand command) throws OperationCancelledException
	{
		// getAndSet(false) returns the old value and closes the gate, so after one check runs,
		// later commands skip it unless the failure path reopens the gate.
		if (!this.gate.getAndSet(false))
			return;
		try
		{
			checkVersion(command, true);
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

	private static void checkVersion(MercurialCommand command, boolean cached) throws NorteRexException
	{
		// A null version gives the invalid-executable error; otherwise the version must be neither
		// before "4.7" nor after MAX_VERSION, and only then are the version and config logged.
		String version = command.getValue(cached);
		if (version == null)
			throw new NorteRexException("Mercurial executable is not valid.",
				"'" + command.getDirectory() + "' seems to be no valid Mercurial executable. Mercurial version "
				+ "4.7" + " to " + "4.7.x" + " is required.");

		boolean tooOld = StringUtil.isVersionBefore(version, "4.7");
		boolean tooNew = StringUtil.isVersionAfter(version, MercurialCommand.MAX_VERSION);

		if (!tooOld && !tooNew)
		{
			command.logVersionAndConfig();
			return;
		}

		String prefix = tooOld ? "Mercurial executable is too old." : "Mercurial executable is not yet supported.";
		throw new NorteRexException(prefix,
			"'" + command.getDirectory() + "' is of version " + version + ", but version "
			+ "4.7" + " to " + "4.7.x" + " is required.");
	}
}
