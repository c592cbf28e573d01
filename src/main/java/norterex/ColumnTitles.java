/*
 * Fixed English header labels for five columns: ID, author, date, committer and commit date.
 */
package norterex;

public final class ColumnTitles {
   public static String getIdLabel() {
      return "ID";
   }

   public static String getAuthorLabel() {
      return "Author";
   }

   public static String getDateLabel() {
      return "Date";
   }

   public static String getCommitterLabel() {
      return "Committer";
   }

   public static String getCommitDateLabel() {
      return "Commit Date";
   }
}
