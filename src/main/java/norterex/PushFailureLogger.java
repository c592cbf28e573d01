package norterex;

import org.jetbrains.annotations.NotNull;

// Reports a rejected push as a short error instead of passing the raw line on.
final class PushFailureLogger extends DelegatingCommandListener
{
  public PushFailureLogger(final CommandListener sink) {super(sink);}
  @Override
    public void printStderr(final @NotNull String line)
  {
    if (line.contains("error: failed to push some refs"))
      {this.printStderr("failed to push some refs");}
    else
      {super.printStderr(line);}
  }
}
