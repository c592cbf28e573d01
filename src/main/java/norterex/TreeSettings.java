package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Both children are created lazily on first get, so writeTo may pass null when a getter was never
 * called.
 */
public final class TreeSettings implements Persistable {
   private LogRootSettings rootSettings;
   private SearchHistory fileFilterConfiguration;

   @NotNull
   public LogRootSettings getRootSettings() {
      if (this.rootSettings == null) {
         this.rootSettings = new LogRootSettings();
      }

      LogRootSettings settings = this.rootSettings;
      return settings;
   }

   public SearchHistory getFileFilterConfiguration() {
      if (this.fileFilterConfiguration == null) {
         this.fileFilterConfiguration = new SearchHistory();
      }

      return this.fileFilterConfiguration;
   }

   public void writeTo(@NotNull ValueWriter pWriter) throws DataException {
      pWriter.putPersistable("rootSettings", this.rootSettings);
      pWriter.putPersistable("fileFilterConfiguration", this.fileFilterConfiguration);
   }

   public void readFrom(@NotNull ValueReader pReader) throws DataException {
      // Missing keys keep the current values, which may still be null.
      this.rootSettings = (LogRootSettings) pReader.getPersistable("rootSettings", this.rootSettings);
      this.fileFilterConfiguration = (SearchHistory) pReader.getPersistable("fileFilterConfiguration", this.fileFilterConfiguration);
   }
}
