package norterex;

/**
 * Sequentially numbered ids.
 */
public final class ColumnIds {
  /** Next id. */ static private int nextId;

  /**
   * Returns the next ID without consuming it.
   * @return the next ID
   */
  static public int peekNextId() {
    // The value equals the number of ids handed out so far, once all static fields have been
    // initialized.
    return nextId;
  } // peekNextId()

  /**
   * Static initializers run in the order they appear, so these constants get consecutive values
   * starting at zero. Reordering them changes the values.
   */
  static public final int columnIdA   = nextId++;
  static public final int columnIdB   = nextId++;
  static public final int columnIdC   = nextId++;
  static public final int columnIdD   = nextId++;
  static public final int columnIdE   = nextId++;
  static public final int columnIdF   = nextId++;
  static public final int columnIdG   = nextId++;
  static public final int columnIdH   = nextId++;

} // ColumnIds
