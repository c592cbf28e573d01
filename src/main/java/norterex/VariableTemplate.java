/*
 * Finds, checks and replaces ${name} tokens in text templates, and splits a command-like string
 * into tokens with variables expanded. extractVariableNames and substituteVariables scan the same
 * way: find "${", then the next "}", and reject an unfinished, empty or nested name with a
 * ParseException whose offset is the position of "${". splitWithVariables breaks the input on
 * unquoted spaces and hands each token to flushToken. flushToken lets tryAddWholeVariable expand a
 * token that is exactly one variable, possibly into several list entries, and otherwise runs
 * substituteVariables on the token.
 */
package norterex;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper functions for substituting text templates containing variable substitution tokens.
 */
public final class VariableTemplate {

    /**
     * Wraps the given variable name into a variable expression.
     *
     * @param variableName the variable name to wrap
     */
    public static String wrapVariable(final String variableName) {
        return "${" + variableName + '}';
    }

    /**
     * Returns all variable names occurring in the template.
     */
    public static List extractVariableNames(final String template) throws ParseException {
        // Names keep their order of appearance and duplicates are kept, so "${a}-${b}${a}" gives
        // [a, b, a].
        List names = new ArrayList();

        int searchOffset = 0;
        int idx = -1;
        while ((idx = template.indexOf("${", searchOffset)) >= 0) {
            // Only the first "}" after the opener ends the name, so "${a${b}" yields the name
            // "a${b", which is rejected as nested below.
            final int endIdx = template.indexOf("}", idx + "${".length());

            if (endIdx < 0) {
                throw new ParseException("Variable expression '" + template.substring(idx) + "' not finished!", idx);
            }

            String name = template.substring(idx + "${".length(), endIdx);

            if (name.length() == 0) {
                throw new ParseException("Empty variables are not allowed.", idx);
            } else if (name.contains("${")) {
                // Nested variables are not supported
                throw new ParseException("Nested variables are not supported!", idx);
            }

            names.add(name);

            searchOffset = endIdx + "}".length();
        }

        return names;
    }

    /**
     * Replaces all variables in the template with the values provided by the converter.
     */
    public static String substituteVariables(final String template, final
            @Nullable Converter converter) throws ParseException {
        final StringBuilder buffer = new StringBuilder(template.length());

        int searchOffset = 0;
        int idx = -1;
        while ((idx = template.indexOf("${", searchOffset)) >= 0) {
            if (searchOffset < idx) {
                // Literal text between the previous variable and this one is copied unchanged.
                buffer.append(template.substring(searchOffset, idx));
            }

            final int endIdx = template.indexOf("}", idx + "${".length());

            if (endIdx < 0) {
                throw new ParseException("Variable expression '" + template.substring(idx) + "' not finished!", idx);
            }

            final String name = template.substring(idx + "${".length(), endIdx);

            if (name.length() == 0) {
                throw new ParseException("Empty variables are not allowed.", idx);
            } else if (name.contains("${")) {
                // Nested variables are not supported
                throw new ParseException("Nested variables are not supported!", idx);
            }

            // A null converter, or a null result for a name, fails the whole call. With x mapped
            // to "1", "a${x}b" copies "a", appends "1", then the tail "b", giving "a1b".
            String strTmp = converter != null ? (String) converter.convert(name) : null;
            if (strTmp != null) {
                buffer.append(strTmp);
            } else {
                throw new ParseException("Unknown variable '" + name + "'!", idx);
            }

            searchOffset = endIdx + "}".length();
        }

        // Appends the tail after the last variable, so a template without variables is returned as
        // is.
        if (searchOffset < template.length()) {
            buffer.append(template.substring(searchOffset));
        }

        return buffer.toString();
    }

    // *********************************************** SplitString ***********************************************

    @NotNull
    public static List splitWithVariables(@NotNull final String stringToSplit,
                                            @Nullable final Converter<String, String> converter,
                                            @Nullable final Converter multiValueConverter) throws ParseException {

        final List result = new ArrayList();

        boolean insideQuote = false;
        boolean escapeQuoteIsNext = false;

        final StringBuilder tokenBuilder = new StringBuilder();
        for (int i = 0; i < stringToSplit.length(); i++) {
            final char ch = stringToSplit.charAt(i);

            // The character right after a quote decides its meaning. A second quote is kept as a
            // literal quote, so x""y gives x"y. Any other character toggles quoting and is then
            // handled, and a space still ends the token.
            if (escapeQuoteIsNext) {
                escapeQuoteIsNext = false;

                if (ch != '\"') {
                    // A single quote toggles quoting, a doubled quote stands for a literal quote
                    insideQuote = !insideQuote;
                }

                if (ch == ' ') {
                    flushToken(tokenBuilder, result, converter, multiValueConverter);
                } else {
                    tokenBuilder.append(ch);
                }
                continue;
            }

            if (ch == '"') {
                escapeQuoteIsNext = true;
                continue;
            }

            // With the input a "b c", the tokens are a and b c, because the space inside quotes is
            // appended rather than splitting.
            if (ch == ' ' && !insideQuote) {
                flushToken(tokenBuilder, result, converter, multiValueConverter);
                continue;
            }

            tokenBuilder.append(ch);
        }
        // Flushes the final token; a quote at the very end of the input is dropped without
        // toggling.
        flushToken(tokenBuilder, result, converter, multiValueConverter);

        return result;
    }

    private static void flushToken(final StringBuilder tokenBuilder, final List result,
                                   final @Nullable Converter converter,
                                   final @Nullable Converter multiValueConverter) throws ParseException {
        // An empty builder, as after consecutive spaces, adds nothing to the result.
        if (tokenBuilder.length() == 0) {
            return;
        }

        final String token = tokenBuilder.toString();
        if (!tryAddWholeVariable(token, result, converter, multiValueConverter)) {
            result.add(substituteVariables(token, converter));
        }

        tokenBuilder.setLength(0);
    }

    private static boolean tryAddWholeVariable(final String token, final List result,
                                               final @Nullable Converter converter,
                                               final @Nullable Converter multiValueConverter) throws ParseException {
        final int lastVariableIdx = token.lastIndexOf("${");
        final int closingIdx = token.indexOf("}");

        // A token with neither "${" nor "}" is added verbatim and skips substitution.
        if (lastVariableIdx < 0 && closingIdx < 0) {
            result.add(token);
            return true;
        }

        // Only a token that is exactly one "${name}" is expanded here. Mixed text such as "a${x}"
        // returns false, so the caller substitutes inside the string.
        if (lastVariableIdx != 0 ||
                closingIdx != token.length() - "}".length()) {
            return false;
        }

        final String name = token.substring("${".length(), closingIdx);

        // The single-value lookup is tried first. Only when it yields null is the multi-value
        // converter asked, and each of its list entries becomes a separate token.
        final String strTmp = converter != null ? (String) converter.convert(name) : null;
        if (strTmp != null) {
            result.add(strTmp);
            return true;
        }

        // Try to convert to a multi value
        final List values = multiValueConverter != null ? (List) multiValueConverter
                .convert(name) : null;
        if (values != null) {
            //noinspection unchecked
            result.addAll(values);
            return true;
        }

        // Offset 0 points at the start of the token, not its place in the whole input string.
        throw new ParseException("Unknown variable '" + name + "'!", 0);
    }

}
