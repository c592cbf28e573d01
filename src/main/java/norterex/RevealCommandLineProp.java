package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

/**
 * Represents the external program and command line used to reveal a file or directory
 * in the file manager.
 */
final class RevealCommandLineProp extends @QPropDescS(
  key = "reveal.commandLine",
  needsRestart = false,
  desc = "The command line used for revealing a file or directory in a file manager. " +
    "The default depends on the operating system and installed applications. " +
    "You may use the placeholder `${filePath}` or `${fileUri}`."
) StringProperty {
}
