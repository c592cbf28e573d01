package norterex;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An enumeration over the elements of an iterator, for APIs such as Properties.keys that still
 * hand out an Enumeration.
 */
final class IteratorEnumeration implements Enumeration {
 private final Iterator iterator;

 IteratorEnumeration(Iterator iterator) {
  this.iterator = iterator;
 }

 @Override
 public boolean hasMoreElements() {
  return iterator.hasNext();
 }

 @Override
 public Object nextElement() {
  return iterator.next();
 }
}
