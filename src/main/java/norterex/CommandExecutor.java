/*
 * Runs some command using a supplied Git executable; DUMMY does nothing with it.
 */
package norterex;

public interface CommandExecutor {



  static final CommandExecutor DUMMY = new CommandExecutor() {
    @Override
    public void executeCommand(final GitExecutable gitExecutor) {
    }
  };

  void executeCommand(GitExecutable gitExecutor);



}
