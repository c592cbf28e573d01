/*
 * Sets the phase of one revision. The three known change kinds map to their flags, and any other
 * value raises an exception before anything runs.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Phase command.
 *
 */
public final class PhaseCommand extends RepositoryCommand {

  public PhaseCommand(@NotNull RepositoryRoot repo,
    @NotNull CommandRunner runner,
    @NotNull File tempDirectory)
  {
    super(repo, runner, tempDirectory);
  }

  public void setPhase(@NotNull TextSource2 revision,
    @NotNull FileChanges changes,
    @NotNull CommandListener listener)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    // The call is always forced, so the phase may also move backward, for example from public back
    // to draft.
    arguments.add("--force");
    if (changes == FileChanges.PUBLIC) {
      arguments.add("--public");
    } else if (changes == FileChanges.DRAFT)
    {
      arguments.add("--draft");
    } else if (changes == FileChanges.SECRET) {
      arguments.add("--secret");
    } else {
      throw new RegistrationException();
    }
    arguments.add(revision.getValue());
    // This call cannot be cancelled.
    executeWithExitCodes("phase",
      arguments, listener, new int[0], CancelToken.NEVER);
  }

}
