/*
 * Splits the path with StringTokenizer on '/' and drops the separators, so empty names are
 * skipped: /a//b/ yields a and b. remove is not supported.
 */
package norterex;

import java.util.Iterator;
import java.util.StringTokenizer;

class PathTokenIterator implements Iterator {
   final PathTokens source;
   final StringTokenizer tokenizer;

   PathTokenIterator(PathTokens source)  {
      super();
      this.source = source;
      tokenizer = new StringTokenizer(this.source.path, "/", false);
   }

   @Override
   public boolean hasNext()  {
      return tokenizer.hasMoreTokens();
   }

   public String nextToken()  {
      return tokenizer.nextToken();
   }

   @Override
   public void remove()  {
      throw new UnsupportedOperationException();
   }

   @Override
   public Object next()  {
      return nextToken();
   }
}
