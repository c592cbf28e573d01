/*
 * Token text with its hash and length computed once, so scorers can compare hashes before
 * comparing text.
 */
package norterex;

public class Token {
   public final int hash;
   public final int length;
   public final String text;

   public Token(String text) {
      this.hash = text.hashCode();
      this.length = text.length();
      this.text = text;
   }
}
