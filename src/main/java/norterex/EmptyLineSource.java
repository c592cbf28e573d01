/*
 * Document handed to the divider's renderer whose two methods both throw
 * UnsupportedOperationException when called.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class EmptyLineSource implements DiffDocument {

  @Override
  public int getLineCount() {
    throw new UnsupportedOperationException();
  }

  @Override
  @Nullable
  public TextBlockWrapper getLineObject(int index) {
    throw new UnsupportedOperationException();
  }
}
