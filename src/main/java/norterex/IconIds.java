/*
 * Gives each icon field a distinct sequential id during class initialization: each field takes the
 * current counter value and then advances it, so iconIdA is 0, iconIdB is 1, and iconIdU is 20.
 * peekNextId reports the next value the counter would hand out.
 */
package norterex;

/**
 * Sequentially numbered image ids.
 */
public final class IconIds {
  /** Next id. */ static private int nextId;

  /**
   * Returns the next ID without consuming it.
   * @return the next ID
   */
  static public int peekNextId() {
    // After initialization this returns 21, one past iconIdU; nothing in the class advances the
    // counter later.
    return nextId;
  } // peekNextId()

  /**
   * Ids follow declaration order, so inserting or moving a field renumbers every field below it.
   */
  static public final int iconIdA   = nextId++;
  static public final int iconIdB   = nextId++;
  static public final int iconIdC   = nextId++;
  static public final int iconIdD   = nextId++;
  static public final int iconIdE   = nextId++;
  static public final int iconIdF   = nextId++;
  static public final int iconIdG   = nextId++;
  static public final int iconIdH   = nextId++;
  static public final int iconIdI   = nextId++;
  static public final int iconIdJ   = nextId++;
  static public final int iconIdK   = nextId++;
  static public final int iconIdL   = nextId++;
  static public final int iconIdM   = nextId++;
  static public final int iconIdN   = nextId++;
  static public final int iconIdO   = nextId++;
  static public final int iconIdP   = nextId++;
  static public final int iconIdQ   = nextId++;
  static public final int iconIdR   = nextId++;
  static public final int iconIdS   = nextId++;
  static public final int iconIdT   = nextId++;
  static public final int iconIdU   = nextId++;

} // IconIds
