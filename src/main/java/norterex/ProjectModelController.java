/*
 * Watches a project root through FileMonitorController and passes each set of refreshed files to
 * the model listener as items added to the tracked FileModel.
 */
package norterex;

import java.io.File;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ProjectModelController extends FileMonitorController
{
  private static final Logger2 LOG = LoggerFactory.getLogger( "sc.refresh.controller.model" );

  private final FileModel project;
  private final File projectFile;
  private final FileModelListener modelListener;

  public ProjectModelController(
    @NotNull FileModel trackedModel,
    @NotNull File rootFile,
    @NotNull UnixPath unixPath,
    @NotNull FileMonitor monitor,
    @NotNull FileModelListener listener,
    @NotNull ActivityState state,
    @NotNull TaskContext sink )
  {
    // The root file goes to the monitor base class and is also kept here for log messages.
    super( rootFile, unixPath, monitor, state, sink );

    project = trackedModel;
    projectFile = rootFile;
    modelListener = listener;
  }

  @Override
  protected void refreshFiles( final Set files )
  {
    // The message is built inside a lambda, so the string is formed only if the logger calls it.
    LOG.debug( () -> "[" + projectFile + "]: " + files );
    // Refreshed files are always reported through onItemsAdded, never through onItemsRemoved.
    modelListener.onItemsAdded( project, files );
  }
}
