/*
 * Creates a ScriptRunner for a script file, given a dry-run flag and optional transferred text.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScriptFactory
{
	public ScriptRunner create(
	  @NotNull File scriptFile,
	  boolean isDryRun,
	  @Nullable String transferred);
}
