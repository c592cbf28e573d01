/*
 * Holds an old and a new commit id, an author and a message; toString joins them with single
 * spaces into one line, with the author in JGit's external identity form.
 */
package norterex;

import org.eclipse.jgit.lib.PersonIdent;

public class CommitSummary
{
   private final CommitHash oldId;
   private final CommitHash newId;
   private final PersonIdent author;
   private final String message;

   public CommitSummary(CommitHash oldId, CommitHash newId, PersonIdent author, String message)
   {
      this.oldId = oldId;
      this.newId = newId;
      this.author = author;
      this.message = message;
   }

   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      sb.append(oldId);
      sb.append(' ');
      sb.append(newId);
      sb.append(' ');
      sb.append(author.toExternalString());
      sb.append(' ');
      sb.append(message);
      return sb.toString();
   }
}
