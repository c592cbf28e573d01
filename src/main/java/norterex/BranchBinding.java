/*
 * Maps a local path pattern to a remote git ref name, written as "local:remote". A '*' marks a
 * wildcard, and validate requires each side to have the same number of them. Parsing splits the
 * text at the right ':' and can run validate on both sides. bindLocal and bindRef match a concrete
 * path or ref against one side and copy the captured wildcard text into the other side's asterisks
 * in order, returning a concrete binding. reverseBind and reverseLocal instead match a path
 * against the tail of the local pattern. No method changes the fields after construction; each
 * transformation returns a new binding or this.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchBinding {
   private String local;
   private String remote;


   /**
    * Shared comparator instance; BranchBindingComparator has no fields, so one instance can serve
    * every caller.
    */
   public static final BranchBindingComparator COMPARATOR = new BranchBindingComparator();


   /**
    * True when either the local sides or the remote sides match according to
    * PathUtils3.segmentsMatch; one matching side is enough.
    */
   public static boolean overlaps(@NotNull BranchBinding first, @NotNull BranchBinding second) {
      if (PathUtils3.segmentsMatch(first.getLocal(), second.getLocal())) {
         return true;
      }
      if (PathUtils3.segmentsMatch(first.getRemote(), second.getRemote())) {
         return true;
      }
      return false;
   }

   @SuppressWarnings("ReturnOfNull")
   @Nullable
   @SneakyThrows
   public static BranchBinding parse(@Nullable String binding) {

      try {
         if (null == binding) return null;
         int separatorIndex = findSeparator(binding, ':', "refs/");
         if (separatorIndex == -1) {
            throw new CommitParseException(
               "Bad format of branch binding " +
               binding +
                  ": it doesn't contain char ':' or contains it multiple times" // @NON-NLS
            );
         }
         // Only the local side loses one leading and one trailing slash; the remote is kept
         // verbatim, so validate's ref-name check sees it exactly as written.
         String local = stripSlashes(binding.substring(0, separatorIndex));
         String remote = binding.substring(separatorIndex + 1);
         BranchBinding result = new BranchBinding(local, remote);
         result.validate();
         return result;
      } catch (IllegalArgumentException iae) {
         throw new CommitParseException(iae);
      }
   }

   /**
    * Splits the text the same way as parse, but reports bad format with IllegalArgumentException
    * and never calls validate, so asterisk counts and ref format are not checked here.
    */
   public BranchBinding(@NotNull final String binding) {
      int separatorIndex = findSeparator(binding, ':', "refs/");
      if (separatorIndex == -1) {
         throw new IllegalArgumentException(
            "Bad format of branch binding " +
            binding +
               ": it doesn't contain char ':' or contains it multiple times" //@NON-NLS
         );
      }
      this.local = stripSlashes(binding.substring(0, separatorIndex));
      this.remote = binding.substring(separatorIndex + 1);
   }

   /**
    * Stores both sides as given, with no slash stripping or validation.
    */
   public BranchBinding(@NotNull final String local, @NotNull final String remote) {
      this.local  = local;
      this.remote = remote;
   }

   @Override
   public String toString() {
      return local + ":" + remote;
   }

    /**
     * Equal only when both sides are identical strings; wildcards get no special treatment here.
     */
    @Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		BranchBinding that = (BranchBinding) o;

		if (local.equals(that.local) && remote.equals(that.remote)) {
			return true;
		}
		return false;
	}

	/**
	 * Uses only the remote side. This still agrees with equals because equal bindings have equal
	 * remotes, but bindings that differ only in local share a hash.
	 */
	@Override
	public int hashCode() {
		int result = getRemote().hashCode();
		return result;
	}

   @NotNull
   public String getLocal() {
      //noinspection ConstantConditions
      return local;
   }

   /**
    * Fails with IllegalStateException for an empty remote; otherwise hands the whole remote
    * string, asterisks included, to GitRef.forFullName.
    */
   @NotNull
   public GitRef getRemoteRef() {
      if (remote.length() == 0) throw new IllegalStateException("Cannot get git reference of binding " + toString() + ": it is wildcard");
      //noinspection ConstantConditions
      return GitRef.forFullName(remote);
   }

    /**
     * substitute uses this to return the binding unchanged when neither side has a wildcard.
     */
    public boolean isWildcard() {
        return PathUtils3.containsWildcard(local) || PathUtils3.containsWildcard(remote);
    }

   public void validate() throws CommitParseException {
      String local = getLocal();
      String remote = getRemote();

      int localAsterisks = countAsterisks(local);
      int remoteAsterisks = countAsterisks(remote);

      PathUtils3.validatePath(local);
      PathUtils3.validatePath(remote);

      if (localAsterisks != remoteAsterisks)
      {
 		 throw new CommitParseException("Number of asterisks ('*') on the left and right side of the mapping definition differs, when it should be equal.");
      }

      if (!GitRef.isRefName(remote)) {
          throw new CommitParseException("Git reference name " + remote + " of " + toString() + " mapping has incorrect format (probably it doesn't start with \"refs/\")");
      }
   }

	public boolean localMatches(@NotNull final String svnPath) {
		return pathMatches(local, svnPath);
	}

	/**
	 * Needs equal segment counts, and each pattern segment must accept the path segment at the
	 * same position. Because matching is done per segment, a pattern segment can never cover more
	 * than one path segment. An empty string is treated as zero segments, because "".split("/")
	 * would yield one empty segment. String.split drops trailing empty strings, so "a/b/" counts
	 * as two segments.
	 */
	public static boolean pathMatches(@NotNull final String pattern, @NotNull final String path) {
		String[] patternSegments = pattern.length() == 0 ? new String[0] : pattern.split("/");
		String[] pathSegments = path.length() == 0 ? new String[0] : path.split("/");

		if (pathSegments.length != patternSegments.length) {
			return false;
		}

		for (int i = 0; i < pathSegments.length; i++) {
			String patternSegment = patternSegments[i];
			String pathSegment = pathSegments[i];

			if (!PathUtils3.matchesPattern(patternSegment, pathSegment)) {
				return false;
			}

		}
		return true;
	}

	/**
	 * Same segment alignment as pathMatches, but each segment is tested with
	 * PathUtils3.globMatches instead of matchesPattern.
	 */
	public static boolean pathMatchesLoose(@NotNull final String pattern, @NotNull final String path) {
		String[] patternSegments = pattern.length() == 0 ? new String[0] : pattern.split("/");
		String[] pathSegments = path.length() == 0 ? new String[0] : path.split("/");


        if (pathSegments.length != patternSegments.length) {
			return false;
		}

		for (int i = 0; i < pathSegments.length; i++) {
			String patternSegment = patternSegments[i];
			String pathSegment = pathSegments[i];

			if (!PathUtils3.globMatches(patternSegment, pathSegment)) {
				return false;
			}

		}
		return true;
	}


   /**
    * Returns null when localPath does not match the local pattern, and also when substituteRemote
    * rejects the resulting remote as malformed.
    */
   @Nullable
   public BranchBinding bindLocal(@NotNull String localPath)
   {
      if (localMatches(localPath))
      {
         //noinspection ConstantConditions
         return substituteRemote(localPath);
      }
      else
      {
         return null;
      }
   }


   /**
    * Matches the ref's full name against the remote pattern through bindRemote.
    */
   @Nullable
   public BranchBinding bindRef(@NotNull final GitRef gitRef)
   {
      return bindRemote(gitRef.getName());
   }


   /**
    * Precondition: local must begin with this binding's local path, since only that path's length
    * is cut off, not its text. Example: with binding local "trunk", argument "trunk/src/a" gives
    * "/src/a" and then "src/a", while argument "trunk" gives "".
    */
   @NotNull
   public String stripLocalPrefix(@NotNull String local)
   {
      Diagnostics.assertTrue(!local.startsWith("/"), "SVN path " + local + " starts with '/'");

      final String result = local.substring(getLocal().length());
      if (!result.isEmpty() && result.charAt(0) == '/')
      {
         //noinspection ConstantConditions
         return result.substring(1);
      }
      //noinspection ConstantConditions
      return result;
   }


   @NotNull
   public BranchBinding substitute(@NotNull String onWhat)
   {
      final BranchBinding result;

      if (!isWildcard())
      {
         //noinspection ConstantConditions
         return identity();
      }
      else
      {
         String remote = getRemote();
         String local = getLocal();

         result = new BranchBinding(
                 replaceFirstOccurrence(local, '*', onWhat),
                 replaceFirstOccurrence(remote, '*', onWhat)
         );
      }

      //noinspection ConstantConditions
      return result;
   }


   /**
    * Captures wildcard values by aligning path with the end of the local pattern, then writes them
    * into both sides; null when the path does not fit.
    */
   @Nullable
   public BranchBinding reverseBind(@NotNull String path)
   {
        List<String> values = captureWildcards(path);

        if (values == null) {
          return null;
       }

      return new BranchBinding(
         substituteWildcards(values, local),
         substituteWildcards(values, remote));
   }

   /**
    * Joins the captured values with '/' in the order captureWildcards collects them, which is last
    * path segment first; gives "" when nothing was captured.
    */
   @Nullable
   public String reverseLocal(@NotNull String path)
   {
       List<String> values = captureWildcards(path);
       if (values == null) {
           return null;
       }

       return joinSegments(values);
   }

   @NotNull
   private static String joinSegments(@NotNull List<String> values)
   {
       if (values.size() == 0) {
           //noinspection ConstantConditions
           return "";
       }

       // Example: values [x, y] build "x/y/", and the trailing slash is then removed to give
       // "x/y".
       StringBuilder sb = new StringBuilder();
       for (String value : values)
       {
           sb.append(value).append('/');
       }
       //noinspection ConstantConditions
       return trimTrailingSlash(sb).toString();
   }

    @NotNull
    private static StringBuilder trimTrailingSlash(@NotNull StringBuilder sb) {
        int asteriskPos = sb.length() - 1;
        // Precondition: the builder ends in '/', which joinSegments guarantees by appending one
        // after every value.
        Diagnostics.assertTrue(sb.charAt(asteriskPos) == '/');
        //noinspection ConstantConditions
        return sb.deleteCharAt(asteriskPos);
    }

   /**
    * Compares only remote sides, using the same segment test that overlaps applies.
    */
   public boolean sameRemote(@NotNull BranchBinding binding)
   {
      return PathUtils3.segmentsMatch(getRemote(), binding.getRemote());
   }

   @NotNull
   public BranchBinding withLocal(String local) {
      //noinspection ConstantConditions
      return new BranchBinding(local, remote);
   }

   public int countLocalWildcards() {
      return countAsterisks(getLocal());
   }

   /**
    * Captures the values that match the wildcards of the local pattern.
    *
    * @return the captured values, or null if the path doesn't match
    */
   @Nullable
   private List<String> captureWildcards(@NotNull final String path)
   {
        final List<String> result = new ArrayList<String>();
        final String[] remoteSegments = local.split("/");
        final String[] path2 = path.split("/");

        if (path.length() == 0) {
            // matches only if the local pattern is also empty
            return (local.length() == 0) ? result : null;
        }  else {
            if (path2.length > remoteSegments.length) {
                // cannot have more segments than the pattern
               return null; 
            }
        }

        for (int i = 1; i <= remoteSegments.length; i++) {
            String remoteSegment = remoteSegments[remoteSegments.length - i];

            if (i <= path2.length) {
                String localSegment = path2[path2.length - i];

                if (!PathUtils3.containsWildcard(remoteSegment)) {
                    //equal segments
                    if (!localSegment.equals(remoteSegment)) {
                        return null;
                    } else {
                        continue;
                    }
                }

                // A segment that PathUtils3 reports as wildcard must still contain a '*';
                // otherwise the whole local pattern is treated as broken.
                if (remoteSegment.indexOf('*') < 0) {
                    throw new IllegalStateException(local + " is wildcard without any *");
                }

                String captured = PathUtils3.captureWildcard(remoteSegment, localSegment);
                if (captured == null) {
                    return null;
                } else  {
                   result.add(captured);
                }
            } else if ("*".equals(remoteSegment)) {
                // a lone '*' cannot match a missing segment
                return null;
            }
        }

        return result;
   }

   /**
    * Unlike pathMatches, both strings are split directly, so an empty string yields one empty
    * segment rather than none. Each remote pattern segment must accept the ref segment at the same
    * position.
    */
   private boolean remoteMatches(@NotNull final String remotePath)
   {
      String[] localSegments = remote.split("/");
      String[] remoteSegments = remotePath.split("/");

      if (remoteSegments.length != localSegments.length) {
         return false;
      }
      for (int i = 0; i < remoteSegments.length; i++) {
         String remoteSegment = remoteSegments[i];
         String localSegment = localSegments[i];

         if (!PathUtils3.matchesPattern(localSegment, remoteSegment)) {
            return false;
         }
      }
      return true;

   }

   /**
    * Null when remotePath does not match the remote pattern, or when substituteLocal produces a
    * malformed local path.
    */
   @Nullable
   private BranchBinding bindRemote(@NotNull String remotePath) {
      if (remoteMatches(remotePath)) {
         //noinspection ConstantConditions
         return substituteLocal(remotePath);
      } else {
         return null;
      }
   }


   @NotNull
   private String getRemote() {
      //noinspection ConstantConditions
      return remote;
   }

   //doesn't change anything
   private BranchBinding identity() {
      return this;
   }
   
   /**
    * Counts every '*' anywhere in the string; BranchBindingComparator.compareSpecificity also
    * relies on it.
    */
   protected static int countAsterisks(@NotNull String str) {
      int result = 0;
      for (int i = 0; i < str.length(); i++) {
         result += str.charAt(i) == '*' ? 1 : 0;
      }
      return result;
   }

   @Nullable
   private BranchBinding substituteRemote(@NotNull String localPath)
   {
      String remote = this.remote;
      String local = this.local;

      if (null == remote) {
         remote = "";
      }

      if (null == local) {
         local = "";
      }

      Iterable<String> remoteValues = PathUtils3.getSegments(localPath);
      Iterable<String> wildMaskValues = PathUtils3.getSegments(local);

      Iterator<String> remoteValuesIt = remoteValues.iterator();
      Iterator<String> wildMaskValuesIt = wildMaskValues.iterator();

      while (remoteValuesIt.hasNext() && wildMaskValuesIt.hasNext()) {
         String remoteValue = remoteValuesIt.next();
         String wildMaskValue = wildMaskValuesIt.next();
         if (PathUtils3.containsWildcard(wildMaskValue)) {
             String[] capture = PathUtils3.matchWildcard(wildMaskValue, remoteValue);
             Diagnostics.requireNotNull(capture);

             for (String wildcard : capture) {
                 remote = replaceFirstOccurrence(remote, '*', wildcard);
             }
         }
      }

      // An empty capture can leave a double or trailing slash in the remote; such a result is
      // rejected instead of returned.
      if (isMalformedPath(remote)) {
         // doesn't match
         return null;
      }

      //noinspection ConstantConditions
      return new BranchBinding(localPath, remote);
   }

   /**
    * Mirror of substituteRemote with the sides swapped: captures come from remotePath matched
    * against the remote pattern and fill the local pattern's asterisks. The result keeps
    * remotePath itself as its remote side.
    */
   @Nullable
   private BranchBinding substituteLocal(@NotNull String remotePath) {
      String remote = this.remote;
      String local = this.local;

      if (null == remote) {
         remote = "";
      }
      if (null == local) {
         local = "";
      }

      Iterable<String> localValues = PathUtils3.getSegments(remotePath);
      Iterable<String> wildMaskValues = PathUtils3.getSegments(remote);

      Iterator<String> localValuesIt = localValues.iterator();
      Iterator<String> wildMaskValuesIt = wildMaskValues.iterator();


      while (localValuesIt.hasNext() && wildMaskValuesIt.hasNext()) {
         String localValue = localValuesIt.next();
         String wildMaskValue = wildMaskValuesIt.next();
         if (PathUtils3.containsWildcard(wildMaskValue)) {
             String[] capture = PathUtils3.matchWildcard(wildMaskValue, localValue);
             Diagnostics.requireNotNull(capture);

             for (String wildcard : capture) {
                 local = replaceFirstOccurrence(local, '*', wildcard);
             }
         }
      }
      if (isMalformedPath(local)) {
         // doesn't match
         return null;
      }
      //noinspection ConstantConditions
      return new BranchBinding(local, remotePath);
   }

   // an empty segment: double, leading or trailing slash
   private static boolean isMalformedPath(@NotNull String path) {
      // Examples: "a//b", "/a" and "a/" are malformed; "a/b" and "" are not.
      for (int i = 0; i < path.length(); i++) {
         if (path.charAt(i) == '/') {
            if (i - 1 >= 0 && path.charAt(i - 1) == '/') {
               return true;
            }
            if (i == 0 || i == path.length() - 1) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Removes at most one slash at each end, so "//a//" becomes "/a/" and "/" becomes "".
    */
   private static String stripSlashes(@NotNull final String str) {
        String value = str;
        if (value.startsWith("/")) {
            value = value.substring("/".length());
        }
        if (value.endsWith("/")) {
            value = value.substring(0, value.length() - "/".length());
        }
        //noinspection ConstantConditions
        return value;
   }

   @NotNull
   private static String substituteWildcards(@NotNull List<String> values, @NotNull String path)
   {
      if (path.length() == 0) {
          //noinspection ConstantConditions
          return "";
      }
      int i;

      String[] segments = path.split("/");
      int asteriskIndex = values.size();
      if (asteriskIndex == 0)
      {
         //noinspection ConstantConditions
         return path;
      }
      else
      {
          i = 1;
      }
      for (int pass1 = 0; pass1 < segments.length; pass1++)
      {
         if (PathUtils3.containsWildcard(segments[pass1]))
         {
            segments[pass1] = replaceFirstOccurrence(segments[pass1], '*', values.get(asteriskIndex - i));
            i++;
         }
      }
      StringBuilder builder = new StringBuilder(segments[0]);
      for (int pass2 = 1; pass2 < segments.length; pass2++)
      {
         builder.append('/').append(segments[pass2]);
      }
      //noinspection ConstantConditions
      return builder.toString();
   }

    private static String replaceFirstOccurrence(String source, char symbol, String replaceTo) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            if(ch == symbol) {
                result.append(replaceTo);
                if(i + 1 < source.length()) {
                    result.append(source.substring(i + 1));
                }
                return result.toString();
            } else {
                result.append(ch);
            }
        }
        return result.toString();

    }

   /**
    * Finds the index of <code>separator</code> in <code>vssBindingStr</code>.
    * If the separator occurs exactly once, its index is returned; otherwise the last index
    * of <code>separator</code> followed by <code>prefix</code> is returned, or -1 if there is none.
    */
    private static int findSeparator(@NotNull String vssBindingStr, char separator, @NotNull String prefix) {
        int separatorFirstIndex = -1;
        for (int i = 0; i < vssBindingStr.length(); i++) {
            if (vssBindingStr.charAt(i) == separator) {
                if (separatorFirstIndex != -1) {   // ':' was already found
                    separatorFirstIndex = -1;
                    break;
                } else {
                    separatorFirstIndex = i;
                }
            }
        }

        if (separatorFirstIndex >= 0) {
            return separatorFirstIndex;
        } else {
            // separator + prefix concatenates a char and a String into ":refs/". Example:
            // "a:b:refs/heads/x" has two colons, so the scan gives up and this returns 3,
            // splitting the text into "a:b" and "refs/heads/x". Text with no ':' returns -1.
            return vssBindingStr.lastIndexOf(separator + prefix);
        }
    }
}
