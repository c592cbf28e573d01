/*
 * Persistent on/off switch stored under the key detectMoves. It is on for a new instance and also
 * when the data being read lacks the key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MoveDetectionSettings implements OnOffState, Persistable {
  private boolean detectMoves = true;

  @Override
  public boolean isOn() {
    return this.detectMoves;
  }

  @Override
  public void setOn(final boolean on) {
    this.detectMoves = on;
  }

  @Override
  public void writeTo(@NotNull final ValueWriter valueWriter) {
    valueWriter.putBoolean("detectMoves", this.detectMoves);
  }

  @Override
  public void readFrom(@NotNull final ValueReader valueReader) throws DataException {
    this.detectMoves = valueReader.getBoolean("detectMoves", true);
  }
}
