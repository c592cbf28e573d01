/*
 * Supplies "Merging failed with conflicts." when the base adapter gives no output and the exit
 * code is 1. Output from the base adapter always takes precedence, and any other exit code without
 * it yields null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class MergeConflictListener extends CallbackAdapter {
  final MergeCommand3 owner;

  MergeConflictListener(MergeCommand3 owner, CommandListener listener, ProgressTracker tracker) {
    super(listener, tracker);
    this.owner = owner;
  }

  @Override
  @Nullable
  public String getOutput(int exitCode) {
    String output = super.getOutput(exitCode);
    if (output != null) {
      return output;
    }
    if (exitCode == 1) {
      return "Merging failed with conflicts.";
    }
    return null;
  }
}
