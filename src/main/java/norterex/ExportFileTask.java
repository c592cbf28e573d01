/*
 * Repository action that passes the directory of the single selected repository to an import
 * handler, together with the project and dialog parent. It applies to any selection. performOn and
 * isApplicableTo cast the context to HgRepositorySelection before delegating.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExportFileTask extends ContextAction
{
  private final MercurialRepositoryView settings;
  private final ImportHandler exporter;
  private String targetName;

  public ExportFileTask( @NotNull MercurialRepositoryView context, @NotNull HgRepositorySelection selection, @NotNull ImportHandler exporter )
  {
    super( selection );
    this.settings = context;
    this.exporter = exporter;
    register();
  }

  protected boolean accepts( @NotNull HgRepositorySelection selection )
  {
    return true;
  }

  protected void exportFor( @NotNull HgRepositorySelection selection )
  {
    File targetFile = getLocalFile( selection );
    exporter.runImport( targetName, settings.getProject(), targetFile, settings.getDialogParent() );
  }

  @Nullable
  private static File getLocalFile( HgRepositorySelection selection )
  {
    HgRepositoryNode node = selection.getSingleSelection();
    // The directory is passed only for a single selected node with VALID status; otherwise the
    // handler receives null.
    return node != null && node.getStatus() == RepositoryStatus.VALID ? node.getDirectory() : null;
  }

  @Override
  protected void performOn( @NotNull Object context )
  {
    exportFor( (HgRepositorySelection) context );
  }

  @Override
  protected boolean isApplicableTo( @NotNull Object context )
  {
    return accepts( (HgRepositorySelection) context );
  }
}
