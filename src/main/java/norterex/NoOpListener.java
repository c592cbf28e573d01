/*
 * DoneListener whose two callbacks do nothing; DoneListener.NO_OP is an instance of it.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

final class NoOpListener implements DoneListener
    {
      @Override
      public void repositoryDone( RemoteLocation repository )
      {
      }

      @Override
      public void fileDone( @NotNull File repository )
      {
      }
    }
