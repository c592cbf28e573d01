/*
 * Callback told when a remote repository or a local directory has been handled; NO_OP ignores
 * both.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface DoneListener
  {
    public static final DoneListener NO_OP = new NoOpListener();

    void repositoryDone( RemoteLocation repository );

    void fileDone( @NotNull File repository );
  }
