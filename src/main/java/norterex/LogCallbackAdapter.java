/*
 * Passes commit results into a GraphState. accept stores the delivered list on the state under the
 * state's own lock and then calls fail on the task handle. isEmpty reports whether the handle
 * accepts that state. All three references are fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LogCallbackAdapter implements CommitSink
  {
    final TaskHandle handle;
    final GraphState fileRef;
    final GraphLogModel owner;

    LogCallbackAdapter(GraphLogModel owner, TaskHandle handle, GraphState fileRef)
    {
      this.owner = owner;
      this.handle = handle;
      this.fileRef = fileRef;
    }

    @Override
    public boolean isEmpty()
    {
      return handle.accepts(fileRef);
    }

    @Override
    public void accept(@NotNull GraphCommitList commitList)
    {
      //noinspection ConstantConditions
      if (commitList == null)
      {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }
      synchronized (fileRef)
      {
        fileRef.commitList = commitList;
      }
      handle.fail();
    }

  }
