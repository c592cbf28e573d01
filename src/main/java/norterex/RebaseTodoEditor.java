package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.miratra.q.core.prop.BooleanProperty;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RebaseTodoEditor {

  static final Logger2 LOG = LoggerFactory.getLogger("interactive-rebase");
  static final BooleanProperty propertyDefinition = new SplitUseTwoCommitsOption();

  private static final String PICK = "pick";
  private static final String FIXUP = "fixup";

  /**
   * Shared by all sessions; every read and write, and the id counter, is done while holding this
   * map's lock.
   */
  private static final Map sessions = new HashMap();
  private static long nextId;

  public static RebaseTodoEditor create(@NotNull ClientEnvironment repo, @NotNull RangeLookup context, @NotNull PageSource pageSource, @NotNull OutputLineSink reporter, @NotNull DialogParent parent) {
    RebaseTodoEditor session;
    synchronized (sessions) {
      // Taking the id from nextId inside the lock keeps ids unique across threads; the session
      // stays registered until dispose is called.
      session = new BugtraqFilter(nextId++, repo, reporter, context, pageSource, parent, repo);
      sessions.put(session.id, session);
    }
    return session;
  }

  public static RebaseTodoEditor createFromFile(@NotNull File file, @NotNull TextSource2 newSha1, boolean option, @NotNull ClientEnvironment environment, @NotNull OutputLineSink reporter) {
    RebaseTodoEditor session;
    synchronized (sessions) {
      session = new FixupFilter(nextId++, environment, reporter, newSha1, option);
      sessions.put(session.id, session);
    }
    return session;
  }

  @Nullable
  public static RebaseTodoEditor findById(long id) {
    RebaseTodoEditor session;
    synchronized (sessions) {
      session = (RebaseTodoEditor) sessions.get(id);
    }
    return session;
  }

  /**
   * Receives the parsed FixupCommand list and returns the commands to write, or null to cancel;
   * the items returned are read as CommitAction3.
   */
  @Nullable
  protected abstract List editTodo(@NotNull List commands);

  private final long id;
  private final ClientEnvironment repository;
  private final OutputLineSink reporter;
  private boolean cancelled;

  RebaseTodoEditor(long id, @NotNull ClientEnvironment repository, @NotNull OutputLineSink reporter) {
    this.id = id;
    this.repository = repository;
    this.reporter = reporter;
  }

  /**
   * The environment callback puts the editor script name and this session's id into the map it
   * receives, so the editor started by Git can name the session that must handle the file; on
   * Windows the fixed script name irebase.sh is used.
   */
  public void configureEnvironment(Pathed owner, @Nullable Boolean value, ProgressMonitor monitor, CommandListener listener, ClientEnvironment repository1) throws NorteRexException {
    repository1.getGitRebaseCommand().interactiveRebase(
      owner,
      value,
      target -> {
        String editor = AbstractInjector.scriptName("irebase");
        if (Platform2.isWindows()) {
          editor = "irebase.sh";
        }
        ((Map) target).put("GIT_EDITOR", editor);
        ((Map) target).put("norterex_rebase_id", String.valueOf(id));
      },
      listener,
      monitor
    );
  }

  public void dispose() {
    synchronized (sessions) {
      sessions.remove(id);
    }
  }

  public boolean processFile(File file) throws IOException {
    LOG.info("processing " + file);
    if (file.getName().equals("git-rebase-todo")) {
      return rewriteTodo(file);
    } else {
      reporter.appendError("Unexpected file " + file);
      if (file.getName().equals("COMMIT_EDITMSG")) {

      }
      return false;
    }
  }

  public boolean isCancelled() {
    return cancelled;
  }

  protected void logError(String hint, Throwable t) {
    LOG.error(hint, t);
    reporter.appendError(hint);
  }

  protected void logError(String errormsg) {
    LOG.error(errormsg);
    reporter.appendError(errormsg);
  }

  @NotNull
  private String readCommentChar(ClientEnvironment repository) {
    StoredConfig config = repository.getGitRepo().getConfig();
    String commentChar = ConfigKey.coreCommentChar.requireString(config);
    LOG.debug("core.commentChar = " + commentChar);
    // A comment character that is empty or longer than one character is reported and replaced by
    // the config key's default value.
    if (commentChar.length() != 1) {
      reporter.appendError("core.commentChar ignored, because multiple characters");
      commentChar = ConfigKey.coreCommentChar.defaultValue;
    }

    return commentChar;
  }

  private boolean rewriteTodo(File todoFile) throws IOException {
    GitRepositoryHandle jgitRepo;
    String commentChar;
    try {
      // The config read throws NorteRexException without declaring it; this lets the catch below compile
      if (false) {
        throw (NorteRexException) null;
      }
      jgitRepo = repository.getGitRepo();
      commentChar = readCommentChar(repository);
    } catch (NorteRexException e) {
      logError("Could not read repository config", e);
      return false;
    }

    // Parse lines
    List lines = new ArrayList();
    try (BufferedReader reader = new BufferedReader(
      new InputStreamReader(
        new FileInputStream(todoFile),
        StandardCharsets.UTF_8
      )
    )) {
      String line = reader.readLine();
      while (line != null) {
        // Lines that start with the comment character, and blank lines, are skipped before the
        // format check.
        if (line.startsWith(commentChar) || TextUtils.isNullOrBlank(line)) {
          // ignore
          line = reader.readLine();
          continue;
        }

        // <COMMAND> <COMMIT-ID of at least 7 characters> <COMMIT-TITLE>
        int posOfFirstSpace = line.indexOf(' ');
        // Searches from just after the first space, so this finds the space that ends the commit
        // id, not the last space in the line.
        int posOfLastSpace = line.indexOf(' ', posOfFirstSpace + 1);
        // For "pick 1a2b3c4 Title" the first space is at 4 and the next at 12, and 12 is not below
        // 4+8, so it passes; an id shorter than seven characters, a line with no title space (-1),
        // or a line with no space or a leading one fails.
        if (posOfFirstSpace <= 0 || posOfLastSpace < posOfFirstSpace + 8) {
          logError("Unexpected line: " + line);
          return false;
        }
        String command = line.substring(0, posOfFirstSpace);
        boolean isPick;
        // Only pick and fixup are accepted; any other command, such as squash or reword, stops
        // processing.
        if (command.equals(PICK)) {
          isPick = true;
        } else if (command.equals(FIXUP)) {
          isPick = false;
        } else {
          logError("Unexpected command in line: " + line);
          return false;
        }
        // For the example above this is the seven-character id "1a2b3c4", which is then resolved
        // to a full revision.
        String commitName = line.substring(posOfFirstSpace + 1, posOfLastSpace);
        TextSource2 commit;
        try {
          commit = jgitRepo.resolveRevision(commitName);
        } catch (NorteRexException e) {
          logError("Could not find commit " + commitName + " in line " + line);
          return false;
        }

        GitCommitInfo info;
        try {
          // getCommitInfo() throws NorteRexException without declaring it; this lets the catch below compile
          if (false) {
            throw (NorteRexException) null;
          }
          info = jgitRepo.getCommitInfo(commit);
        } catch (NorteRexException e) {
          logError("Failed to read commit info for " + commit);
          return false;
        }
        // Commits with no parent or with two or more parents are both rejected by this test, not
        // only merges.
        if (info.getParents().size() != 1) {
          logError("The commit " + commitName + " is a merge commit and merge commits are not supported.");
          return false;
        }
        lines.add(new FixupCommand(commit, info, isPick));

        line = reader.readLine();
      }
    }

    // check anything to do?
    if (lines.isEmpty()) {
      return false;
    }

    List newCommands = editTodo(lines);
    if (newCommands == null) {
      // The cancelled flag separates a user cancel from a parse or read error; both return false.
      cancelled = true;

      return false;
    }

    try (Writer writer = new OutputStreamWriter(new FileOutputStream(todoFile), StandardCharsets.UTF_8)) {
      Iterator iterator = newCommands.iterator();

      while (true) {
        while (iterator.hasNext()) {
          CommitAction3 command = (CommitAction3) iterator.next();
          List commits = command.getCommits();
          // A first command must carry exactly one commit, written as an edit line so the rebase
          // stops there; any other count throws.
          if (command.isFirst()) {
            if (commits.size() == 1) {
              String sha1Name = ((TextSource2) commits.get(0)).getValue();
              writer.write("edit " + sha1Name + '\n');
            } else {
              throw new RegistrationException();
            }
          } else {
            // Despite its name, the flag becomes true after the first commit, so the first id is
            // written as pick and the rest as fixup, folding them into one commit.
            boolean first = false;

            // print normal commits
            for (TextSource2 commitId : (List<TextSource2>) commits) {
              writer.write((!first ? "pick" : "fixup") + ' ' + commitId.getValue() + '\n');
              first = true;
            }

            String message = command.getComment();
            if (message != null) {
              // one or multi-line comment
              File messageFile = File.createTempFile("new-message-", ".txt", todoFile.getParentFile());
              writeFile(messageFile, message);
              String escapedPath = escapePath(messageFile);
              writer.write("exec git commit --amend -F " + escapedPath + '\n');
            }
          }
        }

        // All commands have been written; the writer is closed by the try block before the result
        // reaches the caller.
        return true;
      }
    }
  }

  /**
   * Builds a shell-safe absolute path: separators become forward slashes and every other unsafe
   * character gets a backslash, so "C:\tmp\a b.txt" becomes "C:/tmp/a\ b.txt".
   */
  private static String escapePath(File file) {
    String path = file.getAbsolutePath();
    StringBuilder escaped = new StringBuilder();
    for (int i = 0; i < path.length(); i++) {
      char c = path.charAt(i);
      if (c == File.separatorChar) {
        // convert windows -> posix
        c = '/';
      }
      if (needsEscape(c)) {
        escaped.append('\\');
      }
      escaped.append(c);
    }
    return escaped.toString();
  }

  /**
   * True for any character that is not in the checked letter and digit ranges and not one of / : +
   * - _ . , so spaces, quotes and non-ASCII characters are all escaped.
   */
  private static boolean needsEscape(char c) {
    return
      !MathUtil.inRange('0', c, '9') &&
        !MathUtil.inRange('A', c, 'Z') &&
        !MathUtil.inRange('a', c, 'z') &&
        c != '/' && c != ':' && c != '+' && c != '-' && c != '_' && c != '.' && c != ',';
  }

  /**
   * Creates or overwrites the file with the content in UTF-8, with no trailing newline added.
   */
  private static void writeFile(File file, String content) throws IOException {
    try (Writer writer = new OutputStreamWriter(
      new FileOutputStream(file),
      StandardCharsets.UTF_8
    )) {
      writer.write(content);
    }
  }

}
