package norterex;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

public class PathUtils3
{
    @NotNull
    public static String getParentPath(@NotNull final String path)
    {
        if (path.length() == 0)
        {
            return "";
        }
        final int index = path.lastIndexOf("/");
        if (index == -1)
        {
            return "";
        }
        return path.substring(0, index);
    }

    public static boolean isAncestor(@NotNull final String path,
                                     @NotNull final String ancestor,
                                     final boolean strictly)
    {
        if (path.length() < ancestor.length())
        {
            return false;
        }

        if (ancestor.length() == 0)
        {
            return path.length() != 0 || !strictly;
        }

        if (!path.startsWith(ancestor))
        {
            return false;
        }

        if (path.length() == ancestor.length())
        {
            return !strictly;
        }

        final int separatorEnd = ancestor.endsWith("/") ? ancestor.length() - 1 : ancestor.length();
        return path.charAt(separatorEnd) == '/' && path.charAt(path.length() - 1) != '/';
    }

    /**
     * Get number of segments in this path. That is, the number of separators + 1.
     * That means that "/foo" has two segments ([root], foo), while "foo" has one.
     * 'null' and '' have zero segments.
     */
    public static int countSegments(@Nullable final String path)
    {
        if (path == null)
        {
            return 0;
        }
        final int length = path.length();
        if (length == 0)
        {
            return 0;
        }
        int segments = 1;
        for (int i = 0; i < length; i++)
        {
            if (path.charAt(i) == '/')
            {
                segments++;
            }
        }
        return segments;
    }

    @NotNull
    public static Iterable subPathSegments(@NotNull final String path, final int from, final boolean reverse)
    {
        final int length = path.length();
        int bias = 0;
        if (from > 0)
        {
            int separators = 0;
            bias = length + 1;
            for (int i = 0; i < length; i++)
            {
                if (path.charAt(i) == '/')
                {
                    separators++;
                }
                if (separators == from) // Found desired separator
                {
                    bias = i;
                    break;
                }
            }
            if (length > 0 && separators == from - 1) // Path has exactly from - 1 separators
            {
                bias = length;
            }
        }
        return new PathSegments(bias, length, reverse, path);
    }

    public static int countCommonSegments(@NotNull final String path0, @NotNull final String path1)
    {
        final int length0 = path0.length();
        final int length1 = path1.length();
        if (length0 == 0 || length1 == 0)
        {
            return 0;
        }

        int result = 0;
        int length = Math.min(length0, length1);
        for (int i = 0; i < length; i++)
        {
            final char c0 = path0.charAt(i);
            final char c1 = path1.charAt(i);
            if (c0 != c1)
            {
                return result;
            }
            if (c0 == '/' && i < length0 - 1 && i < length1 - 1)
            {
                result++;
            }
        }
        // If we hit the end of either string, but they are equal
        if (length0 == length || path0.charAt(length) == '/')
        {
            if (length1 == length || path1.charAt(length) == '/')
            {
                return result + 1;
            }
        }

        return result;
    }

    @NotNull
    public static String truncateToDepth(@NotNull final String path, final int depth)
    {
        if (depth == 0)
        {
            return "";
        }

        final int length = path.length();
        int seen = 0;
        for (int i = 0; i < length; i++)
        {
            if (path.charAt(i) == '/' && i < length - 1)
            {
                seen++;
            }
            if (seen == depth)
            {
                return path.substring(0, i);
            }
        }
        return path;
    }

    @NotNull
    public static String stripLeadingSlash(@NotNull final String path)
    {
        if (path.length() == 0)
        {
            return path;
        }
        Diagnostics.assertTrue(path.charAt(0) == '/');
        return path.substring(1);
    }

    public static boolean isAncestorOrDescendant(@NotNull final String path,
                                                 @NotNull final String other)
    {
        return isAncestor(path, other, false) || isAncestor(other, path, false);
    }

    @NotNull
    public static String joinPaths(@NotNull final String path,
                                   @NotNull final String other)
    {
        if (path.length() == 0)
        {
            return other;
        }
        if (other.length() == 0)
        {
            return path;
        }
        return path + "/" + other;
    }

    @NotNull
    public static String getLastSegment(@NotNull final String path)
    {
        if (path.length() == 0)
        {
            return "";
        }
        final int index = path.lastIndexOf("/");
        if (index == -1)
        {
            return path;
        }
        return path.substring(index + 1);
    }

    @Nullable
    public static String tryRelativize(@Nullable final String base, @Nullable final String path)
    {
        if (path == null || path.length() == 0)
        {
            Diagnostics.assertTrue(path == null || path.length() == 0);
            return "";
        }
        if (path.equals(base))
        {
            return "";
        }
        if (base == null || base.length() == 0)
        {
            return path;
        }
        if (!path.startsWith(base + '/'))
        {
            return null;
        }
        return path.substring(base.length() + 1, path.length());
    }

    @NotNull
    public static String relativize(@NotNull final String base, @NotNull final String path)
    {
        Diagnostics.assertTrue(isAncestor(path, base, false));
        if (base.length() == 0)
        {
            return path;
        }
        if (base.length() == path.length())
        {
            return "";
        }
        return path.substring(base.length() + 1);
    }

    @NotNull
    public static String getFirstChildSegment(@NotNull final String base, @NotNull final String child)
    {
        Diagnostics.assertTrue(isAncestor(base, child, true));
        final String useChild = child.startsWith("/") ? child.substring(1) : child;
        final int startIndex = useChild.length() == 0 ? 0 : useChild.length() + 1;
        final String useBase = base.startsWith("/") ? base.substring(1) : base;
        final int endIndex = useBase.indexOf("/", startIndex);
        return useBase.substring(startIndex, endIndex == -1 ? useBase.length() : endIndex);
    }

    @NotNull
    public static Iterable getSegments(@NotNull final String path)
    {
        return new PathTokens(path);
    }

    public static boolean segmentsMatch(@NotNull final String path0, @NotNull final String path1)
    {
        if (countSegments(path0) != countSegments(path1))
        {
            return false;
        }
        final Iterable segments0 = getSegments(path0);
        final Iterable segments1 = getSegments(path1);
        final Iterator it0 = segments0.iterator();
        final Iterator it1 = segments1.iterator();
        while (it0.hasNext() && it1.hasNext())
        {
            if (!segmentsCompatible((String) it0.next(), (String) it1.next()))
            {
                return false;
            }
        }
        return true;
    }

    private static int addSegment(final String path, final int newEnd, final int oldEnd,
                                  final List components, final int i)
    {
        if (i != -1)
        {
            components.add(path.substring(oldEnd, i));
        }
        return newEnd;
    }

    @Nullable
    public static String[] matchWildcard(@NotNull final String pattern, @NotNull final String text)
    {
        // The pattern is split into literal parts between wildcards; these are then
        // searched in the text from its end backwards, capturing what each wildcard matched.
        final int[] literalStart = new int[pattern.length() + 1];
        final int[] literalEnd = new int[pattern.length() + 1];
        int segments = 0;
        int start = 0;
        int end = 0;
        for (int i = 0; i < pattern.length(); i++)
        {
            if (pattern.charAt(i) == '*')
            {
                literalStart[segments] = start;
                literalEnd[segments] = end;
                segments++;
                while (i + 1 < pattern.length() && pattern.charAt(i + 1) == '*')
                {
                    i++;
                }
                start = i + 1;
                end = start;
            }
            else
            {
                end++;
            }
        }
        literalStart[segments] = start;
        literalEnd[segments] = end;
        segments++;

        int posFinal = text.length();

        if (segments == 1)
        {
            return pattern.equals(text) ? new String[0] : null;
        }

        int nextWildcard = -1;
        final List wildcards = new ArrayList();
        for (int i = segments - 1; i >= 0; i--)
        {
            final int _start = literalStart[i];
            final int _end = literalEnd[i];
            final int len = _end - _start;
            if (i == 0)
            {
                final String s = pattern.substring(_start, _end);
                if (!text.substring(0, posFinal).startsWith(s))
                {
                    return null;
                }
                wildcards.add(text.substring(len, nextWildcard));
                posFinal = 0;
                break;
            }
            if (_start == _end)
            {
                nextWildcard = posFinal;
            }
            else if (i == segments - 1)
            { // Last non-empty segment, so we must exactly match the tail of the text
                final String s = pattern.substring(_start, _end);
                if (posFinal < len || !s.equals(text.substring(posFinal - len, posFinal)))
                {
                    return null;
                }
                final int oldEnd = posFinal;
                posFinal -= len;
                nextWildcard = addSegment(text, posFinal, oldEnd, wildcards, nextWildcard);
            }
            else
            {
                final int i1 = lastIndexOfSegment(text, pattern, _start, _end, posFinal);
                if (i1 < 0)
                {
                    return null;
                }
                final int oldC = i1;
                posFinal = i1 - len;
                nextWildcard = addSegment(text, posFinal, oldC, wildcards, nextWildcard);
            }
        }
        Collections.reverse(wildcards);
        return posFinal == 0 ? (String[]) wildcards.toArray(new String[wildcards.size()]) : null;
    }

    private static int lastIndexOfSegment(final String text, final String str, final int strStart,
                                          final int strEnd, final int textEnd)
    {
        final int len = strEnd - strStart;
        if (textEnd < len)
        {
            return -1;
        }

        final char finalChar = str.charAt(strEnd - 1);
        for (int i = textEnd; i >= len; i--)
        {
            if (text.charAt(i - 1) == finalChar)
            {
                final String match = text.substring(i - len, i);
                final String toFind = str.substring(strStart, strEnd);
                if (match.equals(toFind))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    @Nullable
    public static String captureWildcard(@NotNull final String pattern, @NotNull final String text)
    {
        final int index = pattern.indexOf('*');
        if (index < 0)
        {
            return pattern.equals(text) ? pattern : null;
        }
        final String head = pattern.substring(0, index);
        final String tail = pattern.substring(index + "*".length());
        if (text.length() < head.length() + tail.length())
        {
            return null;
        }
        if (!text.startsWith(head) || !text.endsWith(tail))
        {
            return null;
        }
        return text.substring(head.length(), text.length() - tail.length());
    }

    /**
     * Matches the text against a pattern in which '*' stands for any string.
     */
    public static boolean matchesPattern(@NotNull final String pattern, @NotNull final String text)
    {
        if (pattern.equals("*") || pattern.equals(text))
        {
            return true; // Single wildcard or exact match
        }
        if (pattern.indexOf('*') < 0)
        {
            return false; // No wildcards but no exact match
        }
        return matchWildcard(pattern, text) != null;
    }

    public static boolean globMatches(@NotNull final String patternStr, @NotNull final String string)
    {
        if (patternStr.length() == 0)
        {
            return string.length() == 0;
        }

        int strPos = 0;
        int fragBegin = 0;
        for (int patternPos = 0; patternPos <= patternStr.length(); patternPos++)
        {
            if (patternPos == patternStr.length() || patternStr.charAt(patternPos) == '*')
            {
                final String fragStr = patternStr.substring(fragBegin, patternPos);
                if (fragStr.length() != 0)
                {
                    final boolean first = fragBegin == 0;
                    final boolean last = patternPos == patternStr.length();
                    final int lastFound = string.lastIndexOf(fragStr);
                    strPos = last ? (lastFound >= strPos ? lastFound : -1) : string.indexOf(fragStr, strPos);
                    if (strPos < 0)
                    {
                        return false;
                    }
                    if (first && strPos != 0)
                    {
                        return false;
                    }
                    strPos += fragStr.length();
                    if (last && strPos != string.length())
                    {
                        return false;
                    }
                }
                fragBegin = patternPos + "*".length();
            }
        }
        return true;
    }

    public static boolean matchesSegments(@NotNull final String path,
                                          @NotNull final String base,
                                          final boolean strictly)
    {
        final Iterator pathSegments = getSegments(path).iterator();
        final Iterator baseSegments = getSegments(base).iterator();
        for (; ; )
        {
            final boolean hasNext = pathSegments.hasNext();
            final boolean hasNext1 = baseSegments.hasNext();
            if (!hasNext && !hasNext1)
            {
                // If we ran out of path segments at the same time as base segments, that's a match iff strictly==false
                return !strictly;
            }
            if (!hasNext1)
            {
                // We ran out of base segments but still have path segments, that's a match
                return true;
            }
            if (!hasNext)
            {
                // We ran out of path segments while still matching base segments: that is not a match.
                return false;
            }

            // We have both path and base segments. We have a match iff the current segment pair matches.
            if (!matchesPattern((String) pathSegments.next(), (String) baseSegments.next()))
            {
                return false;
            }
        }
    }

    public static boolean containsWildcard(@NotNull final String pattern)
    {
        return pattern.contains("*");
    }

    @NotNull
    public static String getTail(@NotNull final String path)
    {
        return SVNPathUtil.tail(path);
    }

    @NotNull
    public static String removeLastSegment(@NotNull final String path)
    {
        return SVNPathUtil.removeTail(path);
    }

    @NotNull
    public static String firstComponent(@NotNull final String path)
    {
        return SVNPathUtil.head(path);
    }

    @NotNull
    public static String removeFirstComponent(@NotNull final String path)
    {
        return SVNPathUtil.removeHead(path);
    }

    public static boolean segmentsPatternMatch(@NotNull final String path0, @NotNull final String path1)
    {
        final String[] segments0 = path0.split("/");
        final String[] segments1 = path1.split("/");
        if (segments0.length != segments1.length)
        {
            return false;
        }
        for (int i = 0; i < segments0.length; i++)
        {
            if (!segments0[i].equals(segments1[i]) && !segments0[i].equals("*"))
            {
                return false;
            }
        }
        return true;
    }

    @NotNull
    public static String encodePath(@NotNull final String path)
    {
        if (path.length() == 0)
        {
            return "";
        }

        final Iterable tokens = getSegments(path);
        final StringBuilder sb = new StringBuilder();
        for (Object segment : tokens)
        {
            sb.append(encodeSegment((String) segment)).append('/');
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    @NotNull
    public static String decodePath(@NotNull final String path)
    {
        if (path.length() == 0)
        {
            return "";
        }

        final Iterable tokens = getSegments(path);
        final StringBuilder sb = new StringBuilder();
        for (Object segment : tokens)
        {
            sb.append(decodeSegment((String) segment)).append('/');
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    @NotNull
    private static String encodeSegment(@NotNull final String segment)
    {
        try
        {
            return encodeUnsafeChars(segment);
        }
        catch (UnsupportedEncodingException e)
        {
            return segment;
        }
    }

    @NotNull
    private static String decodeSegment(@NotNull final String segment)
    {
        try
        {
            return urlDecode(segment);
        }
        catch (UnsupportedEncodingException e)
        {
            return segment;
        }
    }

    @NotNull
    private static String encodeUnsafeChars(@NotNull final String s) throws UnsupportedEncodingException
    {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            final char ch = s.charAt(i);
            if (needsEscape(s, i, ch))
            {
                String escaped;
                if (isEscapableChar(ch))
                {
                    final int cpLen = Character.charCount(s.codePointAt(i));
                    escaped = URLEncoder.encode(s.substring(i, i + cpLen), "UTF-8");
                    i += cpLen - 1;
                }
                else
                {
                    escaped = escapeSpecialChar(ch);
                }
                sb.append(escaped);
            }
            else
            {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    @NotNull
    private static String urlDecode(@NotNull final String s) throws UnsupportedEncodingException
    {
        try
        {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (IllegalArgumentException e)
        {
            // Thrown without being declared
            throw rethrowUnchecked(new CommitParseException(e));
        }
    }

    private static boolean needsEscape(final String s, final int i, final char ch)
    {
        return isUnsafeChar(ch)
            || isPortableChar(ch)
            || needsEscapeAt(s, i, ch);
    }

    private static boolean needsEscapeAt(final String s, final int i, final char ch)
    {
        return (ch == '.' && i == 0)
            || (ch == '.' && i == s.length() - 1)
            || (ch == '.' && nextCharIs(s, i, '.'))
            || (ch == '@' && nextCharIs(s, i, '{'))
            || (s.endsWith(".lock") && i == s.length() - ".lock".length());
    }

    private static boolean isPortableChar(final char ch)
    {
        return GitSvnRepository.isWindows() ? !isValidFileChar(ch) : false;
    }

    private static boolean nextCharIs(final String s, final int i, final char ch)
    {
        return i + 1 < s.length() && s.charAt(i + 1) == ch;
    }

    private static boolean isUnsafeChar(final char ch)
    {
        return !isSafeAscii(ch)
            || ch == ';'
            || ch == '%'
            || ch == '+'
            || ch == '\u007f';
    }

    private static boolean isSafeAscii(char ch)
    {
        if (isAscii(ch))
        {
            if (ch >= 0 && ch <= 32) // Control chars and spaces
            {
                return false;
            }
            if (ch == '~' // Exclude single chars not valid for ref name
                || ch == '^'
                || ch == ':'
                || ch == '\\'
                || ch == '?'
                || ch == '['
                || ch == '*')
            {
                return false;
            }
            return true;
        }
        return false;
    }

    private static boolean isValidFileChar(char ch)
    {
        return !(ch == '\\' || ch == ':' || ch == '*' || ch == '?'
            || ch == '"' || ch == '<' || ch == '>' || ch == '|' || ch == '`');
    }

    private static boolean isEscapableChar(final char ch)
    {
        return ch != '*' && ch != '.';
    }

    private static String escapeSpecialChar(final char ch)
    {
        switch (ch)
        {
            case '*':
                return "%2A";
            case '.':
                return "%2E";
        }
        return String.valueOf(ch);
    }

    public static boolean isAscii(char ch)
    {
        return ch >= '\u0000' && ch < '\u0080';
    }

    /**
     * Brings a path into the canonical form that isCanonicalPath accepts: backslashes become
     * slashes, leading, trailing and doubled separators are dropped. For example "/a//b/" gives
     * "a/b".
     */
    @NotNull
    public static String normalize(@NotNull final String path)
    {
        final StringBuilder result = new StringBuilder(path.length());
        for (final String segment : path.replace('\\', '/').split("/"))
        {
            if (segment.length() == 0)
            {
                continue;
            }
            if (result.length() > 0)
            {
                result.append('/');
            }
            result.append(segment);
        }
        return result.toString();
    }

    // Function checks only simple malformed path facts and doesn't guarantee, that path is accepted
    public static boolean isCanonicalPath(@NotNull String path)
    {
        if (path.length() == 0)
        {
            return true;
        }
        if (path.startsWith("/") || path.endsWith("/"))
        {
            return false;
        }
        if (path.contains("//"))
        {
            return false;
        }

        return true;
    }

    public static void validatePath(@NotNull String value) throws CommitParseException
    {
        if (!isCanonicalPath(value))
        {
            throw new CommitParseException("Pattern \"" + value +
                "\" is not empty and doesn't have format segment1/segment2/.../segmentN");
        }
    }

    /**
     * @return true if the path of the second URL lies within the path of the first one,
     * both taken in their stripped form.
     */
    public static boolean isWithinSameBase(@NotNull final SvnUrl x, @NotNull final SvnUrl y)
    {
        final SvnUrl xStripped = x.withoutUserInfo();
        final SvnUrl yStripped = y.withoutUserInfo();
        return SVNPathUtil.isWithinBasePath(xStripped.toDecodedString(), yStripped.toDecodedString());
    }

    /**
     * Get the relative path between two URLs
     */
    public static String relativePathBetween(@NotNull final SvnUrl x, @NotNull final SvnUrl y)
    {
        final SvnUrl xStripped = x.withoutUserInfo();
        final SvnUrl yStripped = y.withoutUserInfo();
        return SVNPathUtil.getRelativePath(xStripped.toDecodedString(), yStripped.toDecodedString());
    }

    private static boolean segmentsCompatible(@NotNull final String segment0, @NotNull final String segment1)
    {
        // A single wildcard or an exact match
        if ("*".equals(segment0) || "*".equals(segment1) || segment0.equals(segment1))
        {
            return true;
        }

        final int i = segment0.indexOf('*');
        final String prefix0 = i == -1 ? segment0 : segment0.substring(0, i);
        final int j = segment1.indexOf('*');
        final String prefix1 = j == -1 ? segment1 : segment1.substring(0, j);

        if (i == -1 && j == -1)
        {
            // Two literal expressions
            return false;
        }

        if (i == -1)
        {
            // segment1 is a pattern
            return matchesPattern(segment1, segment0);
        }

        if (j == -1)
        {
            // segment0 is a pattern
            return matchesPattern(segment0, segment1);
        }

        // Two patterns; the prefixes don't match, give up right now
        if (!prefix0.startsWith(prefix1) && !prefix1.startsWith(prefix0))
        {
            return false;
        }

        // If one segment ends in a wild card, they'll be compatible.
        // Similarly, if the trailing non-wildcard portion of one is a
        // suffix of the other
        final int lastWildcard0 = segment0.lastIndexOf('*');
        final String postfix0 = lastWildcard0 == -1 ? segment0 : segment0.substring(lastWildcard0 + 1);
        final int lastWildcard1 = segment1.lastIndexOf('*');
        final String postfix1 = lastWildcard1 == -1 ? segment1 : segment1.substring(lastWildcard1 + 1);
        // They are compatible iff one's postfix is the tail of the other
        return postfix0.endsWith(postfix1) || postfix1.endsWith(postfix0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
