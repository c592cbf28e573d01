/*
 * Immutable snapshot of a Git identity (name, e-mail, timestamp, time-zone offset), converted from
 * and back to JGit's PersonIdent, with equals and hashCode over all four fields. Name and e-mail
 * may each be null, and the display helpers choose between them.
 */
package norterex;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PersonInfo
{
   /**
    * PersonIdent's two-argument constructor stamps the current time, so UNKNOWN carries the moment
    * this class was loaded.
    */
   public final static PersonInfo UNKNOWN = PersonInfo.fromIdent( new PersonIdent( "?", "?" ) );

   @Nullable
   private final String name;
   @Nullable
   private final String email;
   @NotNull
   private final Date when;
   private final int timeZoneOffset;

   @NotNull
   public static PersonInfo fromIdent( @NotNull PersonIdent ident )
   {
      return new PersonInfo( ident.getName(), ident.getEmailAddress(), ident.getWhen(), ident.getTimeZoneOffset() );
   }

   @Nullable
   public static PersonInfo fromNullableIdent( @Nullable PersonIdent ident )
   {
      return ident == null ? null : fromIdent( ident );
   }

   @Nullable
   public static String nameOf( @Nullable PersonInfo person )
   {
      return person != null ? person.name : null;
   }

   public static String displayName( @NotNull PersonInfo person )
   {
      final String name = person.name;
      final String email = person.email;
      // Prefers the name and falls back to the e-mail; the chosen value goes through
      // Checks.checkNotNull, which matters when both are null.
      return Checks.checkNotNull( name != null ? name : email );
   }

   public PersonInfo( @Nullable String name, @Nullable String email, @NotNull Date when, int timeZoneOffset )
   {
      this.name = name;
      this.email = email;
      this.when = when;
      this.timeZoneOffset = timeZoneOffset;
   }

   @Override
   public int hashCode()
   {
      return
         ( name != null ? name.hashCode() : 0 ) ^
         ( email != null ? email.hashCode() : 0 ) ^
         when.hashCode() ^
         timeZoneOffset;
   }

   @Override
   public boolean equals( Object obj )
   {
      if ( obj == null || obj.getClass() != this.getClass() )
         return false;
      final PersonInfo pi = (PersonInfo) obj;
      return Objects.equals( name, pi.name ) &&
             Objects.equals( email, pi.email ) &&
             Objects.equals( when, pi.when ) &&
             timeZoneOffset == pi.timeZoneOffset;
   }

   @Override
   public String toString()
   {
      return name + " <" + email + "> " + when;
   }

   public PersonIdent toPersonIdent()
   {
      // PersonIdent receives milliseconds since the epoch and the stored offset unchanged, so
      // fromIdent followed by toPersonIdent keeps both values.
      return new PersonIdent( name, email, when.getTime(), timeZoneOffset );
   }

   @Nullable
   public String getName()
   {
      return name;
   }

   @Nullable
   public String getDisplayName()
   {
      // A null name, or one without '@', is returned as is, with no splitting or trimming.
      if (name == null || !TextUtils.containsChar(name, '@'))
         return name;

      // drop the parts of the name that look like e-mail addresses
      final StringBuilder stripped = new StringBuilder( name.length() );
      // Pieces are appended back unchanged except those holding '@'; the final trim removes
      // separators left at either end by a dropped piece.
      for ( final String part : TextUtils.splitWithDelimiters( name, " \t,-", true ) )
      {
         if (TextUtils.containsChar(part, '@'))
            continue;
         stripped.append( part );
      }

      return stripped.toString().trim();
   }

   @Nullable
   public String getEmail()
   {
      return email;
   }

   @NotNull
   public Date getWhen()
   {
      return when;
   }

   public int getTimeZoneOffset()
   {
      return timeZoneOffset;
   }
}
