/*
 * A ScriptRunner that does nothing and is also its own ScriptFactory: create returns the same
 * object whatever the script file, dry-run flag or transferred text. Variables, defaults, commands
 * and finish calls are ignored, transform returns the given token unchanged, and isDryRun reports
 * false even when create was asked for a dry run.
 */
package norterex;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NullScriptRunner
  implements ScriptRunner, ScriptFactory {

	public static final NullScriptRunner INSTANCE =
		new NullScriptRunner();

	//*** Implementation: ScriptFactory

	@Override
	public ScriptRunner create(
	  @NotNull File scriptFile,
	  boolean isDryRun,
	  @Nullable String transferred) {
		return this; }

	//*** Implementation: ScriptRunner

	@Override
	public void addVariables(@NotNull Map vars)
	{}

	@Override
	public void addDefaults(@NotNull Map vars)
	{}

	@Override
	public @NotNull CancelToken transform(@NotNull CancelToken cancelToken) {
		return cancelToken; }

	@Override
	public boolean isDryRun()
	{
		return false; }

	@Override
	public void finish(@NotNull ScriptStatus scriptStatus) {}

	//*** Implementation: Task

	@Override
	public void execute(
	  @NotNull List command,
	  File backgroundlyBinary,
	  @NotNull ProcessKiller additionalInput)
	{}

	@Override
	public void finish() {}
}
