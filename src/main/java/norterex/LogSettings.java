/*
 * Persisted holder of one LogRootSettings that it exposes as its revision source. The object is
 * created on the first getRevisionSource call. writeTo stores the field as it is, and readFrom
 * restores it, passing the current object as the fallback.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LogSettings
implements RevisionSource, Persistable
{
  private LogRootSettings logRootSettings;

  @Override
  public LogRootSettings getRevisionSource()
  {
    // Created on first use, so repeated calls return the same object.
    if (logRootSettings == null) {
      logRootSettings = new LogRootSettings();
    }
    return logRootSettings;
  }

  @Override
  public void writeTo(@NotNull ValueWriter paramValueWriter)
    throws DataException
  {
    if (paramValueWriter == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    // Writes the field directly, so it is null here if getRevisionSource was never called.
    paramValueWriter.putPersistable("logRootSettings", logRootSettings);
  }

  @Override
  public void readFrom(@NotNull ValueReader paramValueReader)
    throws DataException
  {
    if (paramValueReader == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    // The current object, possibly null, is the fallback if the reader has nothing under this key.
    logRootSettings = ((LogRootSettings)paramValueReader.getPersistable("logRootSettings", logRootSettings));
  }
}
