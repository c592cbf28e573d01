/*
 * Compiles attribute path patterns into one of four matchers: an exact literal for slash-bearing
 * patterns without wildcards, a name-only matcher for *, a JGit-backed glob otherwise, and a
 * no-match pattern when a literal's escapes are broken. matchesAll tells RuleIndex whether a
 * pattern is filed under its own text.
 */
package norterex;

public abstract class PathPattern {
    public abstract boolean matchesAll();

    public abstract boolean matches(String path);

    public static PathPattern compile(String name) {
        String simpleName = name;
        if (name.endsWith("/")) {
            simpleName = name.substring(0, name.length() - 1);
        }

        // A pattern is simple-matchable when it is / or contains a slash other than a trailing
        // one. For example, /a/b yields the literal a/b, while a/ and *.c are not simple-matchable
        // and become globs.
        boolean simpleMatchable = name.equals("/") || simpleName.contains("/");
        if (name.startsWith("/")) {
            name = name.substring(1);
        }

        String path = name;
        if (simpleMatchable && isLiteral(name)) {
            String unescaped;

            try {
                unescaped = unescape(name);
            } catch (CommitParseException e) {
                return matchNothing();
            }

            return new LiteralPathPattern(unescaped);
        } else {
            return isWildcardAll(name) ? new NameOnlyPattern() : new GlobPattern(path);
        }
    }

    public static String unescape(String base) throws CommitParseException {
        StringBuilder sb = new StringBuilder();
        boolean escape = false;

        // Each unescaped backslash is dropped and the character after it is kept as is, so a\*b
        // becomes a*b and a\\b becomes a\b.
        for (int i = 0; i < base.length(); ++i) {
            char c = base.charAt(i);
            if (c == '\\' && !escape) {
                escape = true;
            } else {
                sb.append(c);
                escape = false;
            }
        }

        if (escape) {
            throw new CommitParseException("Path \"" + base + "\" ends with '\\'");
        } else {
            return sb.toString();
        }
    }

    public static boolean isLiteral(String base) {
        for (int i = 0; i < base.length(); ++i) {
            char c = base.charAt(i);
            boolean wildChar = c == '*' || c == '?' || c == '[' || c == ']';
            // A wildcard directly after a backslash counts as escaped, so a\*b is literal and a*b
            // is not.
            boolean nonEscaped = i == 0 || base.charAt(i - 1) != '\\';
            if (wildChar && nonEscaped) {
                return false;
            }
        }

        return true;
    }

    private static PathPattern matchNothing() {
        return new MatchAllPattern();
    }

    private static boolean isWildcardAll(String path) {
        return "*".equals(path);
    }
}
