package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs "git config" to set a key-value pair in the Git config file
 */
public class SetConfigCommand extends FileCommand
{
  /**
   * The config command executed in a repository
   *
   * @param repository The repository in which the command is executed.
   * @param runner The runner next layer down, to which the constructed
   * command will be passed to execute the actual work.
   */
  public SetConfigCommand(@NotNull final RepositoryRoot repository, @NotNull final GitRunner runner)
  {
    super(repository, runner);
  }

  /**
   * The key and value are passed as separate arguments, so a value containing spaces stays a
   * single argument and the command writes that one entry.
   */
  public void setConfig(@NotNull final String key, @NotNull final String value, @NotNull final CommandListener listener)
  {
    final List arguments = new ArrayList();
    arguments.add(key);
    arguments.add(value);

    run("config", arguments, listener);
  }
}
