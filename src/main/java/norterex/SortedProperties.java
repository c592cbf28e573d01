/*
 * Properties whose keys() enumerates a sorted copy of the keys, ordered by Comparisons.comparator;
 * PropertyRegistry.save builds its file contents in it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

class SortedProperties extends Properties {
 final PropertyRegistry owner;

 SortedProperties(PropertyRegistry aOwner) {
  super();
  this.owner = aOwner;
 }

 @Override
 public synchronized Enumeration keys() {
  List keyL = new ArrayList();
  Enumeration keyE = super.keys();
  while (keyE.hasMoreElements()) {
   // Each key is cast to String, so a non-String key throws ClassCastException.
   keyL.add((String) keyE.nextElement());
  }
  keyL.sort(Comparisons.comparator);
  return new IteratorEnumeration(keyL.iterator());
 }
}
