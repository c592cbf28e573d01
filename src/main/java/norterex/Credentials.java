/*
 * Builds the display data for a blame: short author names and relative date strings, each mapped
 * from its original for lookup, plus the distinct commit entries sorted by author date. create
 * makes two passes over the items. The first pass only measures the widest date string so that the
 * second can pad every date to that width. Each instance carries a sequence number drawn from a
 * static counter and renewed by bumpSequence.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Credentials
{
  /**
   * Both switches are read once from system properties and default to true; when off, full author
   * names and the absolute date format are used.
   */
  private static final boolean shortAuthors = SystemProps.getBooleanProperty( "blame.shortAuthors", true );
  private static final boolean shortDates = SystemProps.getBooleanProperty( "blame.shortDates", true );

  @NotNull
  public static String shortAuthor( @NotNull String author )
  {
    if ( !shortAuthors ) return author;

    final List authorParts = TextUtils.splitWithDelimiters( author, " .", false );
    // A one-part name is returned unchanged.
    if ( authorParts.size() == 1 )
    {
      final String noafraid = (String) authorParts.get( 0 );
      return noafraid;
    }

    final StringBuilder sb = new StringBuilder();
    for ( String part : (List<String>) authorParts )
    {
      // Every part starting with a letter or digit contributes its first character in upper case,
      // so parts "ada" and "lovelace" give "AL".
      if ( part.length() != 0 && Character.isLetterOrDigit( part.charAt( 0 ) ) )
      {
        sb.append( Character.toUpperCase( part.charAt( 0 ) ) );
      }
    }
    final String result = sb.toString();
    return result;
  }

  /**
   * Shared by all instances; each constructor call and each bumpSequence takes the next value, so
   * a larger sequence means a more recent creation or bump.
   */
  private static long idCounter = 0;

  public static Credentials create( @NotNull Collection entries, @NotNull Commit repository, @NotNull DateFormatBase dateFormat )
  {
    final Set entriesWired = new HashSet();
    final long now = System.currentTimeMillis();

    // First pass: only measures the longest relative date among the items' context commits.
    int maxDateLength = 0;
    for ( StateItem e : (Collection<StateItem>) entries )
    {
      final FileLine line = e.getContext();
      if ( line != null )
      {
        final Commit commit = line.getCommit();
        if ( commit != null )
        {
          final Date date = commit.getCommitInfo().getAuthorDate();
          if ( date != null )
          {
            maxDateLength = Math.max( maxDateLength, formatRelative( date, dateFormat, now ).length() );
          }
        }
      }
    }

    final Credentials result = new Credentials( repository );
    // Every item gets the new result as its listener, including items that have no view.
    entries.forEach( (Consumer<StateItem>) entry -> entry.setListener( result ) );

    for ( StateItem e : (Collection<StateItem>) entries )
    {
      final GitCommitInfo entry = e.getView();
      if ( entry == null ) continue;
      // A set, so items sharing one commit view add a single entry.
      entriesWired.add( entry );

      final String author = entry.getAuthorName();
      if ( author != null )
      {
        final String shortAuthor = shortAuthor( author );
        result.authors.add( shortAuthor );
        result.authorShortNames.put( author, shortAuthor );
      }

      final Date authorDate = entry.getAuthorDate();
      if ( authorDate != null )
      {
        // Dates are padded with spaces to at least the width found in the first pass.
        final String dateStr = TextUtils.padAt( formatRelative( authorDate, dateFormat, now ), maxDateLength, 0, ' ' );
        result.dates.add( dateStr );
        result.dateStrings.put( authorDate, dateStr );
        maxDateLength = Math.max( maxDateLength, dateStr.length() );
      }
    }

    result.entries.addAll( entriesWired );
    // Sorted ascending by author date; when either date is null, the ordering given by
    // Comparisons.compareNulls is reversed.
    result.entries.sort( (Comparator<GitCommitInfo>) ( e1, e2 ) -> {
      // date authored
      final Date d1 = e1.getAuthorDate();
      final Date d2 = e2.getAuthorDate();
      if ( d1 == null || d2 == null )
      {
        return ( -Comparisons.compareNulls( d1, d2 ) );
      }
      return Comparisons.compareNullable( d1, d2 );
    } );

    return result;
  }

  /**
   * Has no repository and no entries, so hasAuthors and hasDates are false.
   */
  public static Credentials empty()
  {
    return new Credentials( null );
  }

  private final List entries = new ArrayList();
  private final SortedSet authors = new TreeSet();
  private final SortedSet dates = new TreeSet();
  private final Map authorShortNames = new HashMap();
  private final Map dateStrings = new HashMap();

  private long sequence;
  private final Commit repository;

  private Credentials( @Nullable Commit repo )
  {
    repository = repo;
    sequence = ++idCounter;
  }

  public List getEntries()
  {
    return Collections.unmodifiableList( entries );
  }

  public Collection getAuthors()
  {
    return Collections.unmodifiableCollection( authors );
  }

  @Nullable
  public String getShortAuthor( @Nullable String author )
  {
    // Null for an author not seen by create.
    return (String) authorShortNames.get( author );
  }

  public boolean hasAuthors()
  {
    return !authors.isEmpty();
  }

  public Collection getDates()
  {
    return Collections.unmodifiableCollection( dates );
  }

  @Nullable
  public String getDateString( @Nullable Date date )
  {
    return (String) dateStrings.get( date );
  }

  public boolean hasDates()
  {
    return !dates.isEmpty();
  }

  @Nullable
  public Commit getRepository()
  {
    return repository;
  }

  public long getSequence()
  {
    return sequence;
  }

  void bumpSequence()
  {
    sequence = ++idCounter;
  }

  private static String formatRelative( Date authorDate, DateFormatBase dateFormat, long now )
  {
    if ( !shortDates ) return dateFormat.format( authorDate );

    // Example: a date 90,000 ms ago gives 90 s, then 1 min and 0 h, so "1m"; 400 days gives 1
    // year, so "1Y"; a future date gets a leading "-". Each unit is truncated, and years count
    // 365-day blocks.
    long timeDelta = now - authorDate.getTime();
    String sign = "";
    if ( timeDelta < 0 )
    {
      sign = "-";
      timeDelta *= -1;
    }
    String timeStr;
    final long seconds = timeDelta / 1000;
    long minutes = seconds / 60;
    if ( minutes == 0 )
    {
      timeStr = sign + seconds + "s";
    }
    else
    {
      long hours = minutes / 60;
      if ( hours == 0 )
      {
        timeStr = sign + minutes + "m";
      }
      else
      {
        long days = hours / 24;
        if ( days == 0 )
        {
          timeStr = sign + hours + "h";
        }
        else
        {
          long years = days / 365;
          if ( years == 0 )
          {
            timeStr = sign + days + "d";
          }
          else
          {
            timeStr = sign + years + "Y";
          }
        }
      }
    }
    return timeStr;
  }
}
