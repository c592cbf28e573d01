package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Placeholder document for the divider's renderer; every method throws.
 */
class EmptyLineSource implements DiffDocument {

  @Override
  public int getSize() {
    throw new UnsupportedOperationException();
  }

  @Override
  @Nullable
  public TextBlockWrapper getItem(int index) {
    throw new UnsupportedOperationException();
  }
}
