/*
 * Shows a given file in the system file manager by running an external command. The constructor
 * picks the command once: a configured property wins; otherwise each OS gets a default, and on
 * Linux the code probes for Dolphin, then Nemo, then Nautilus. reveal substitutes the file into
 * the command tokens, logs them, starts the process and passes it to ProcessStreamEater.
 * Subclasses react to failures through onRevealFailed and the optional onCommandFailed hook.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import com.miratra.q.core.prop.StringProperty;

import org.jetbrains.annotations.NotNull;

public abstract class FileRevealer {

  private static final Logger2 LOG = LoggerFactory.getLogger("sc.application.revealInFinder");
  private static final StringProperty REVEAL_COMMAND_PROP = new RevealCommandLineProp();

  private final TaskContext context;
  private final String commandLine;
  private final String description;

  protected abstract void onRevealFailed(IOException e, File file);

  protected FileRevealer(@NotNull TaskContext context) {
    this.context = context;

    // Read custom command line from property
    String commandLine = REVEAL_COMMAND_PROP.getValue();
    String description = "file manager";

    // On an OS that is not Windows, macOS or Linux, with no property set, the command stays null
    // and isSupported reports false.
    if (commandLine == null) {
      // Use default command line if necessary
      if (Platform2.isWindows()) {
        commandLine = "explorer.exe /select, ${filePath}";
        description = "Windows Explorer";
      }
      else if (Platform2.isMac()) {
        commandLine = "/usr/bin/open --reveal ${filePath}";
        description = "Finder";
      }
      else if (Platform2.isLinux()) {
        // Open Dolphin if it exists in the default location
        // Open Nemo if it exists in the default location
        // Fall back to Nautilus otherwise
        if (new File("/usr/bin/dolphin").isFile()) {
          commandLine = "/usr/bin/dolphin --select -- ${fileUri}";
          description = "Dolphin";
        }
        else if (new File("/usr/bin/nemo").isFile()) {
          commandLine = "/usr/bin/nemo ${fileUri}";
          description = "Nemo";
        }
        else {
          commandLine = "/usr/bin/nautilus ${fileUri}";
          description = "Nautilus";
        }
      }
    }

    this.commandLine = commandLine;
    this.description = description;
  }

  public final void reveal(@NotNull final File file) {
    // A null command fails this check, so callers are expected to test isSupported before calling
    // reveal.
    Assertions.checkNotNull(commandLine);

    final String absoluteFilePath = file.getAbsolutePath();

    final String[] cmdTokens;
    try {
      // Only filePath and fileUri resolve; filePath becomes the absolute path and fileUri the
      // ASCII form of the file URI, in which a space becomes %20. Any other name resolves to null.
      List cmdTokenList = VariableTemplate.splitWithVariables(commandLine, name -> {
        if (name.equals("filePath")) {
          return absoluteFilePath;
        }
        else if (name.equals("fileUri")) {
          return file.toURI().toASCIIString();
        }

        return null;
      }, null);

      cmdTokens = (String[]) cmdTokenList.toArray(new String[cmdTokenList.size()]);
    }
    catch (ParseException e) {
      LOG.error("Error parsing command line: " + commandLine);
      onCommandFailed(commandLine, file);
      return;
    }

    StringBuilder builder = new StringBuilder();
    builder.append("Executing command:");

    for (String cmdToken : cmdTokens) {
      builder.append("\n");
      builder.append(cmdToken);
    }

    LOG.info(builder.toString());

    try {
      // exec with a token array starts the program directly, without a shell parsing the line.
      Process process = Runtime.getRuntime().exec(cmdTokens);
      ProcessStreamEater.eat(process, context);
    } catch (IOException e) {
      // A failure to start the process is logged with the path and passed to the subclass hook.
      LOG.error("Error revealing '" + absoluteFilePath + "'", e);
      onRevealFailed(e, file);
    }
  }

  /**
   * Does nothing by default; subclasses override it to react to an unparsable command line.
   */
  protected void onCommandFailed(String commandLine, File file) {
  }

  public boolean isSupported() {
    return commandLine != null;
  }

  public String getFileManagerName() {
    return description;
  }

}
