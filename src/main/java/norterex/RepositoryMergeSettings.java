package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings with a lazily created root model and two flags; absent keys keep current values on
 * read.
 */
public final class RepositoryMergeSettings implements Persistable, ActionSource {
   private LogRootSettings logRootSettings;
   private boolean fastForward;
   private boolean autoCommit;

   public LogRootSettings getModel() {
      if (this.logRootSettings == null) {
         this.logRootSettings = new LogRootSettings();
      }

      return this.logRootSettings;
   }

   public void writeTo(@NotNull ValueWriter pWriter) throws DataException {
      // May write null when getModel was never called.
      pWriter.putPersistable("logRootSettings", this.logRootSettings);
      pWriter.putBoolean("fastForward", this.fastForward);
      pWriter.putBoolean("autoCommit", this.autoCommit);
   }

   public void readFrom(@NotNull ValueReader pReader) throws DataException {
      this.logRootSettings = (LogRootSettings) pReader.getPersistable("logRootSettings", this.logRootSettings);
      this.fastForward = pReader.getBoolean("fastForward", this.fastForward);
      this.autoCommit = pReader.getBoolean("autoCommit", this.autoCommit);
   }
}
