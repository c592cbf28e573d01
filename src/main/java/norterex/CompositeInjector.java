package norterex;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hooks two script runners into one Git or Mercurial call, e.g. the SSH transport and the
 * credential helper, and watches the started process for hanging, asking whether to stop it
 * (or, without a dialog parent, stopping it silently).
 */
public class CompositeInjector implements ScriptRunner {

	private final ScriptRunner first;
	private final ScriptRunner second;
	private final HangingProcessDetector hangingProcessDetector;

	/**
	 * @param guard        where the question about a hanging process opens; null uses the owner
	 * @param owner        the window the run belongs to; null stops a hanging process silently
	 */
	public CompositeInjector(@NotNull ScriptRunner first, @NotNull ScriptRunner second, @NotNull TaskContext context,
	                         @Nullable CountingModalGuard guard, @Nullable DialogParent owner) {
		this.first = first;
		this.second = second;
		this.hangingProcessDetector = new HangingProcessDetector(null, context, guard != null ? guard : owner, owner);
	}

	@Override
	public void addVariables(@NotNull Map vars) {
		first.addVariables(vars);
		second.addVariables(vars);
	}

	@Override
	public void addDefaults(@NotNull Map vars) {
		first.addDefaults(vars);
		second.addDefaults(vars);
	}

	@Override
	public @NotNull CancelToken transform(@NotNull CancelToken cancelToken) {
		return new CompositeCancelToken(first.transform(cancelToken), second.transform(cancelToken));
	}

	@Override
	public boolean isDryRun() {
		return first.isDryRun() || second.isDryRun();
	}

	@Override
	public void finish(@NotNull ScriptStatus scriptStatus) throws NorteRexException {
		try {
			first.finish(scriptStatus);
		}
		finally {
			second.finish(scriptStatus);
		}
	}

	@Override
	public void execute(@NotNull List command, @Nullable File workingDir, @NotNull ProcessKiller processKiller) {
		first.execute(command, workingDir, processKiller);
		second.execute(command, workingDir, processKiller);
		hangingProcessDetector.execute(command, workingDir, processKiller);
	}

	@Override
	public void finish() {
		hangingProcessDetector.finish();
		first.finish();
		second.finish();
	}
}
