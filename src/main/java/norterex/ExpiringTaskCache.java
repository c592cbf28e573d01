/*
 * Delays staging and reverting of a file's lines by 500 ms, so that only the latest request per
 * file and kind runs. Each schedule call builds a task, stores it under the changeset's file and
 * starts a timer with an ExpiryRemover. A newer task for the same file overwrites the older one in
 * the map, and the older timer then finds it gone. Stage and revert use separate maps, so a
 * pending stage never displaces a pending revert. eventBus and eventContext are package-visible
 * because ExpiryRemover executes the surviving task through them.
 */
package norterex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class ExpiringTaskCache implements PreviewNavListener {

  /**
   * Pending tasks keyed by file, at most one per file because put overwrites; revertTasks works
   * the same way.
   */
  private final Map stageTasks;
  private final Map revertTasks;
  private final ComparePreview settings;
  private final EnvironmentFactory environmentFactory;
  final TaskContext eventBus;
  final EdtHolder eventContext;

  protected ExpiringTaskCache( @NotNull ComparePreview settings,
                               @NotNull EnvironmentFactory environmentFactory,
                               @NotNull TaskContext eventBus,
                               @NotNull EdtHolder eventContext ) {
    stageTasks = new HashMap();
    revertTasks = new HashMap();
    this.settings = settings;
    this.environmentFactory = environmentFactory;
    this.eventBus = eventBus;
    this.eventContext = eventContext;
  }

  protected final void scheduleStage( Changeset changeset,
                                      LineList lineList,
                                      TextCodec decoder,
                                      LineSeparator lineSeparator )
  {
    // The maps are plain HashMaps, so scheduling is tied to the SWT thread.
    UiThread.checkSwtThread();
    File key = changeset.getFile();
    AbstractCommand2 task = new StageChangesTask( changeset,
                                                 lineList,
                                                 decoder,
                                                 lineSeparator,
                                                 environmentFactory,
                                                 settings );
    scheduleExpiry( key, task, stageTasks );
  }

  protected final void scheduleRevert( Changeset changeset,
                                       LineList lineList,
                                       TextCodec decoder,
                                       LineSeparator lineSeparator )
  {
    UiThread.checkSwtThread();
    File key = changeset.getFile();
    AbstractCommand2 task = new RevertChangesTask( changeset,
                                                  lineList,
                                                  decoder,
                                                  lineSeparator,
                                                  environmentFactory,
                                                  settings );
    scheduleExpiry( key, task, revertTasks );
  }

  private void scheduleExpiry( File key, AbstractCommand2 task, Map taskMap ) {
    taskMap.put( key, task );
    // Example: stage requests at 0 ms and 300 ms for one file. The first timer fires at 500 ms,
    // sees the second task in the map and does nothing; the second fires at 800 ms and runs.
    UiThread.timerExec( 500, new ExpiryRemover( this, taskMap, key, task ) );
  }

}
