/*
 * Acts on the chosen button index of the stage dialog, then runs the continuation.
 */
package norterex;

import java.util.Collections;

class StageOptionHandler implements OptionHandler {

  final int removeIndex;
  final int stageIndex;
  final Runnable onDone;
  final StageConflictPrompt owner;


  StageOptionHandler (final StageConflictPrompt owner, final int removeIndex, final int stageIndex, final Runnable onDone) {

    this.owner = owner;
    this.removeIndex = removeIndex;
    this.stageIndex = stageIndex;
    this.onDone = onDone;
  }

  @Override
  public void handleOption (final int index) {

    // A negative index returns early, so the continuation is not run; an index matching neither
    // stored index, such as Don't Stage, only runs it.
    if (index < 0) {
      return;
    }
    else if (index == removeIndex) {
      owner.stageHandler.execute(new RemoveFilesTask(Collections.singletonList(owner.repository), true), new BaseOutputSource("Stage"));
    }
    else if (index == stageIndex) {
      owner.stageFile();
    }

    onDone.run();
  }
}
