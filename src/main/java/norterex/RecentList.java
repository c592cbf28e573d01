package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
* Most-recently-used list of strings.
*/
public final class RecentList {

  private final List items = new ArrayList();

  /**
   * Returns an unmodifiable snapshot without null entries; later changes to the list do not show
   * in it.
   */
  public List getItems() {
      List retVal = new ArrayList(items);
      for (Iterator iter = retVal.iterator(); iter.hasNext(); ) {
          String value = (String) iter.next();
          if (value == null) {
              iter.remove();
          }
      }

      return Collections.unmodifiableList(retVal);
  }

  /**
   * Adds a String element to the top of the list and trims
   * list to given size.
   */
  public void add(String element, int maxSize) {
      // Removing first keeps each element at most once, so re-adding an existing entry moves it to
      // the top.
      items.remove(element);
      items.add(0, element);
      trim(maxSize);
  }

  /**
   * Trims the list to given size. Null values are kept and not counted.
   */
  private void trim(int maxSize) {
      for (Iterator it = items.iterator(); it.hasNext(); ) {
          Object value = it.next();
          // Counts down only non-null entries. With maxSize 2 and [a, null, b, c], c is removed
          // and null stays. A maxSize of zero or less removes every non-null entry.
          if (value == null || --maxSize >= 0) {
              continue;
          }
          it.remove();
      }
  }

  public void save(String key, ValueWriter data) throws DataException {
      data.putCollection(key, items);
  }

  public void load(String key, ValueReader data) throws DataException {
      data.getCollection(key, items);
  }
  
  public void writeSorted(String path, Settings props) {
  	SettingsLists.writeList(path, items, props);
  }

  public void readList(String path, Settings props) {
  	// Fills the list from the settings through SettingsLists.readList.
  	SettingsLists.readList(path, false, props, items);
  }
}
