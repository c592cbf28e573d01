/*
 * Abstract "Changes" view model: a subclass supplies the ContentSource, and this class wraps it in
 * a PreviewDiffLines together with the injected factories and binary detector. Any path event
 * refreshes the view, and the stored action is added to menus. setFactories must run before
 * createContentSource, because the factories are read from the fields when each PreviewDiffLines
 * is built.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class ChangesFileModel extends AbstractLabelledView implements PathListener {
  
  private final BinaryFileDetector binaryDetector;
  private EnvironmentFactory environmentFactory;
  private ItemFactory itemFactory;
  private UiAction action;

  @NotNull
  public abstract LinePair createLinePair();

  @NotNull
  protected abstract ContentSource loadContentSource( @NotNull Object settings );

  protected ChangesFileModel( @NotNull CompareEditorSettings settings,
                              @NotNull PaneHost host,
                              @NotNull BinaryFileDetector binaryDetector ) {
    super( "Changes", settings, host );
    this.binaryDetector = binaryDetector;
  }

  @Override
  public final void event( @NotNull Set paths ) {
    getView().refresh();
  }

  @Override
  @NotNull
  protected final PreviewContentSource createContentSource( @NotNull Object settings ) {
    // This method is final, so subclasses change only how the ContentSource is loaded, never how
    // it is wrapped.
    ContentSource contentSource = loadContentSource( settings );
    PreviewDiffLines result = new PreviewDiffLines( contentSource,
                                                    environmentFactory,
                                                    itemFactory,
                                                    binaryDetector );
    return result;
  }

  public void populateMenu( @NotNull MenuBuilder builder ) {
    // Adds whatever action setAction stored last, as a non-default entry.
    builder.addNonDefault( action );
  }

  public final void setFactories( @NotNull EnvironmentFactory envFactory, @NotNull ItemFactory itemFactory ) {
    // Both checks pass only while the factories are unset, so setFactories expects to run once per
    // model.
    Assertions.check( this.environmentFactory == null );
    Assertions.check( this.itemFactory == null );
    this.environmentFactory = envFactory;
    this.itemFactory = itemFactory;
  }

  public void setAction( @NotNull UiAction action ) {
    this.action = action;
  }
}
