/*
 * Static helpers for the commit message editor. They build the editor node, derive a comment-line
 * filter from repository config, read the commit template while showing progress text, and load
 * registry data from the repository config. Both createCommitNode and createDefaultCommitNode pass
 * amendOnly false to createCommitNodeWithOptions; createDefaultCommitNode also passes an empty
 * list of extra entries.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitSupport {
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.commit");

  @NotNull
  public static MessageEditor createCommitNode(@Nullable String headerText, @Nullable GitRepoSnapshot options, @NotNull PageSource commitOptions, @Nullable AppRegistry templateSource, @Nullable String templateName, @NotNull List extraEntries, @NotNull DialogParent progress) {
    return createCommitNodeWithOptions(headerText, options, commitOptions, templateSource, templateName, false, extraEntries, progress);
  }

  @NotNull
  public static MessageEditor createDefaultCommitNode(@Nullable String headerText, @Nullable GitRepoSnapshot options, @NotNull PageSource commitOptions, @Nullable AppRegistry templateSource, @Nullable String templateName, @NotNull DialogParent progress) {
    return createCommitNodeWithOptions(headerText, options, commitOptions, templateSource, templateName, false, Collections.emptyList(), progress);
  }

  @NotNull
  public static MessageEditor createCommitNodeWithOptions(@Nullable String headerText, @Nullable GitRepoSnapshot options, @NotNull PageSource commitOptions, @Nullable AppRegistry templateSource, @Nullable String templateName, boolean amendOnly, @NotNull List extraEntries, @NotNull DialogParent progress) {
    ChooserContext context = commitOptions.getContext();
    // The same DialogParent is passed twice: once for the superclass progress and once as the
    // dialog parent the node keeps.
    FilteredLogNode node = new FilteredLogNode(commitOptions.getBranches(), progress, amendOnly, options, commitOptions, headerText, templateSource, templateName, progress, context, extraEntries);
    return node;
  }

  public static ObjectMatcher createMessageFilter(@Nullable GitRepoSnapshot options) {
    // A null snapshot passes a null config to the key lookups.
    Config config = options != null ? options.getConfig() : null;
    // Without a configured commit template, no line is treated as a comment.
    if (ConfigKey.commitTemplate.getString(config) == null) {
      return line -> false;
    }
    String prefix = ConfigKey.coreCommentChar.getString(config);
    // Example: with a prefix of "#", the line "# note" matches and "note" does not.
    return line -> ((String) line).startsWith(prefix);
  }

  @Nullable
  public static String searchMessageTemplate(@NotNull ClientEnvironment env, @NotNull final ProgressMonitor monitor) {
    monitor.setText(DialogStrings.appendSpacedEllipsis("Searching message template"));

    String template;
    try {
      template = env.getCommitTemplateReader().readCommitTemplate();
      // The single step is marked done only when reading succeeds. The finally block clears the
      // monitor text either way.
      monitor.setProgress(1L, 1L);
    } finally {
      monitor.setText(null);
    }

    return template;
  }

  @Nullable
  public static AppRegistry findTemplateCommit(@NotNull ClientEnvironment env) {
    try {
      if (false) throw (IOException) null;
      if (false) throw (ConfigInvalidException) null;
      return AppRegistry.from(env.getGitRepo().getConfig());
    } catch (IOException | ConfigInvalidException ex) {
      // Either failure is logged by message only and turned into a null result, so callers must
      // handle null.
      LOG.error(ex.getMessage());
      return null;
    }
  }
}
