package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Mercurial "annotate" command: tells for each line of a file at a revision the revision and
 * the path the line comes from.
 */
public final class AnnotateCommand extends CommandBase {

  public AnnotateCommand(@NotNull CommandRunner runner)
  {
    super(runner);
  }

  /**
   * Hands each line of the file at the revision, in file order, to the handler.
   */
  public void annotate(@NotNull UnixPath file, @NotNull TextSource2 revision, @NotNull AnnotateLineHandler handler) throws NorteRexException
  {
    final List<String> arguments = new ArrayList<>();
    arguments.add("-r");
    arguments.add(revision.getValue());
    // One output line per file line: source revision, source path and the text, tab separated.
    arguments.add("-T");
    arguments.add("{lines % '{rev}\\t{path}\\t{line}'}");
    arguments.add("path:" + file.withoutLeadingSlash());
    execute("annotate", arguments, new DelegatingCommandListener(CommandListener.logging) {
      @Override
      public void printStdout(@NotNull String line) {
        final int revisionEnd = line.indexOf('\t');
        final int pathEnd = line.indexOf('\t', revisionEnd + 1);
        handler.onLine(Integer.parseInt(line.substring(0, revisionEnd)),
                       UnixPath.fromString(line.substring(revisionEnd + 1, pathEnd)),
                       line.substring(pathEnd + 1));
      }
    }, CancelToken.NEVER);
  }
}
