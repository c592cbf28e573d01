/*
 * Yields growing prefixes of a path, each ending just before a '/' (character 47) or at endIndex,
 * as set out by PathSegments. For path a/b/c with start 0, end 5 and inclusiveEnd true, the
 * prefixes are "", a, a/b and a/b/c; without inclusiveEnd the last one is left out.
 */
package norterex;

import java.util.Iterator;

class PathSegmentIterator implements Iterator {
   final PathSegments segments;
   private int index;
   private int scanIndex;

   PathSegmentIterator(PathSegments segments)  {
      super();
      this.segments = segments;
      scanIndex = segments.startIndex;
      index = segments.startIndex;
   }

   @Override
   public boolean hasNext()  {
      return index < segments.endIndex || segments.inclusiveEnd && index == segments.endIndex;
   }

   public String nextSegment()  {
      String val = segments.path.substring(0, index);

      ++scanIndex;

      while (scanIndex < segments.endIndex)
      {
         if (segments.path.charAt(scanIndex) == 47)
         {
            break;
         }

         ++scanIndex;
      }

      index = scanIndex;
      return val;
   }

   @Override
   public void remove()  {
      throw new UnsupportedOperationException();
   }

   @Override
   public Object next()  {
      return nextSegment();
   }
}
