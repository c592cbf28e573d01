/*
 * Task that reverts by writing the given line list to the changeset's file through ExportWriter,
 * using the supplied codec and line separator. It ignores the ClientEnvironment that the base
 * class passes in. ExpiringTaskCache creates it for delayed execution.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

final class RevertChangesTask extends AbstractClientTask {

  public RevertChangesTask( @NotNull Changeset changeset,
                            @NotNull LineList lineList,
                            @NotNull TextCodec decoder,
                            @NotNull LineSeparator lineSeparator,
                            @NotNull EnvironmentFactory environmentFactory,
                            @NotNull ComparePreview settings )
  {
    super( changeset, lineList, decoder, lineSeparator, environmentFactory, settings );
  }

  @Override
  protected void performOperation( Changeset changeset,
                               LineList lineList,
                               TextCodec decoder,
                               LineSeparator lineSeparator,
                               @NotNull ClientEnvironment environment ) throws IOException
  {
    ExportWriter.writeToFile( changeset.getFile(), lineList, decoder, lineSeparator );
  }

}
