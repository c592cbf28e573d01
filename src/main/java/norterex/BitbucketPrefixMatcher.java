/*
 * Matches text sources whose value starts with a fixed prefix. Concrete subclasses supply the
 * prefix, which is also the matcher's string form.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class BitbucketPrefixMatcher implements ClientMatcher
{
   private final String prefix;

   protected BitbucketPrefixMatcher(@NotNull String prefix)
   {
      this.prefix = prefix;
   }

   @Override
   public boolean matches(@NotNull TextSource2 commitCommentKey)
   {
      return commitCommentKey.getValue().startsWith(prefix);
   }

   @Override
   public String toString()
   {
      return prefix;
   }

   @NotNull
   public String getPrefix()
   {
      return prefix;
   }
}
