/*
 * A Task that also takes variables and defaults, may substitute a CancelToken, and reports its
 * dry-run state and final ScriptStatus.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface ScriptRunner
  extends Task {

		/**
		 * Read once, when the interface is initialized, from the norterex.script.maxCount system
		 * property.
		 */
		public static final int MAX_SCRIPT_COUNT =
			SystemProps.getSystemIntProperty(
			  "norterex.script.maxCount",
			  5, 100, 50);

	public void addVariables(@NotNull Map vars);

	public void addDefaults(@NotNull Map vars);

	public @NotNull CancelToken transform(@NotNull CancelToken cancelToken);

	public boolean isDryRun();

	public void finish(@NotNull ScriptStatus scriptStatus) throws NorteRexException;
}
