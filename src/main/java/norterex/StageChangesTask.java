/*
 * Task that stages edited lines: it wraps the line list, codec and separator in an IndexState and
 * writes it for the changeset's repository path through ConflictFileWriter. Progress goes to
 * CommandListener.logging. Unlike RevertChangesTask, it uses the ClientEnvironment the base class
 * provides, and ExpiringTaskCache schedules it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class StageChangesTask extends AbstractClientTask {

  public StageChangesTask( @NotNull Changeset changeset,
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
                               @NotNull ClientEnvironment environment )
  {
    IndexState request = new IndexState( lineList, decoder, lineSeparator );
    ConflictFileWriter.writeMerged( changeset.getRepoPath(), request, environment, CommandListener.logging );
  }

}
