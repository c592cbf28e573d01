/*
 * Describes a path and the index range over which PathSegmentIterator scans for '/'; inclusiveEnd
 * decides whether the prefix reaching endIndex is also returned.
 */
package norterex;

import java.util.Iterator;

final  class PathSegments implements Iterable {
   final String path;
   final int startIndex;
   final int endIndex;
   final boolean inclusiveEnd;

   PathSegments(int startIndex, int endIndex, boolean inclusiveEnd, String path)  {
      this.startIndex = startIndex;
      this.endIndex = endIndex;
      this.inclusiveEnd = inclusiveEnd;
      this.path = path;
   }

   @Override
   public Iterator iterator()  {
      return new PathSegmentIterator(this);
   }
}
