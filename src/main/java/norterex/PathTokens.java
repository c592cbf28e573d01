/*
 * Iterable over the '/'-separated names of a path; each iterator tokenizes the path anew.
 */
package norterex;

import java.util.Iterator;

final  class PathTokens implements Iterable {
   final String path;

   PathTokens(String path) {
      this.path = path;
   }

   @Override
   public Iterator iterator()  {
      return new PathTokenIterator(this);
   }
}
