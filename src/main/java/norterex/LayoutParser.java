/*
 * Converts DockLayout trees to and from text. toText delegates to the layout's appendTo, while
 * parseLayout reads with a one-character PushbackReader by recursive descent. parseChildren
 * alternates parseNested and parseRow, and each of these peeks one character and pushes it back
 * when it does not start its form. Parse errors surface as IOException; copyLayout and findItem
 * turn failures into RegistrationException.
 */
package norterex;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes the textual layout form: nested layouts are enclosed in "(" and ")",
 * groups in "[" and "]" holding items of the form "+WxH:id " or "-WxH:id ", followed by
 * the current id when a group holds more than one item.
 */
public final class LayoutParser {
    @NotNull
    public static DockLayout newLayout() {
        DockLayout layout = new DockLayout();
        return layout;
    }

    @NotNull
    public static String toText(@NotNull DockLayout layout) {
        StringBuilder builder = new StringBuilder();
        layout.appendTo(builder);
        String text = builder.toString();
        return text;
    }

    /**
     * The whole text must be consumed: "[+1x1:a ]x" parses the group and then fails on the
     * trailing x with EOF expected. An empty string gives an empty layout.
     */
    @NotNull
    public static DockLayout parseLayout(@NotNull String text) throws IOException {
        DockLayout layout = newLayout();
        PushbackReader reader = new PushbackReader(new StringReader(text), 1);
        parseChildren(reader, layout);
        if (reader.read() != -1) {
            throw new IOException("EOF expected");
        }

        return layout;
    }

    /**
     * Copies by writing the layout to text and parsing it back, so anything appendTo does not
     * write is lost, and then normalizes the copy. A parse failure of that text is rethrown as
     * RegistrationException.
     */
    public static DockLayout copyLayout(@NotNull DockLayout layout) {
        DockLayout copy;
        try {
            copy = parseLayout(toText(layout));
        } catch (IOException e) {
            throw new RegistrationException(e);
        }

        copy.normalize();
        return copy;
    }

    @NotNull
    public static LayoutItem findItem(@NotNull String id, @NotNull DockLayout layout) {
        // The one-slot array lets the visitor hand the match back; with several items of the same
        // name, the last one visited is returned.
        LayoutItem[] found = new LayoutItem[1];
        layout.accept(new LayoutItemFinder(id, found));
        if (found[0] == null) {
            throw new RegistrationException("No item " + id + " was found in layout " + toText(layout));
        } else {
            LayoutItem item = found[0];
            return item;
        }
    }

    private static void parseChildren(@NotNull PushbackReader reader, @NotNull DockLayout layout) throws IOException {
        // Loops until neither a nested layout nor a group starts at the next character, which
        // leaves that character unread for the caller, such as the closing ) in parseNested.
        while(true) {
            DockLayout child = parseNested(reader);
            if (child != null) {
                layout.addChild(child);
            } else {
                LayoutGroup group = parseRow(reader);
                if (group == null) {
                    return;
                }

                layout.addChild(group);
            }
        }
    }

    @Nullable
    private static DockLayout parseNested(@NotNull PushbackReader reader) throws IOException {
        int read = reader.read();
        // 40 is '(' and 41 below is ')'. Anything else but the end of input (-1, which a
        // PushbackReader cannot take back) is pushed back so the caller can try another form.
        if (read != 40) {
            if (read != -1) reader.unread(read);
            return null;
        } else {
            DockLayout layout = new DockLayout();
            parseChildren(reader, layout);
            int closing = reader.read();
            if (closing != 41) {
                reader.unread(closing);
                throw new IOException("Expected )");
            } else {
                return layout;
            }
        }
    }

    @Nullable
    private static LayoutGroup parseRow(@NotNull PushbackReader reader) throws IOException {
        // 91 is '[' and 93 below is ']'.
        int read = reader.read();
        if (read != 91) {
            if (read != -1) reader.unread(read);
            return null;
        } else {
            // Collects the distinct item names; duplicates in one group are still added as items
            // but count once here.
            Set ids = new HashSet();
            LayoutGroup group = new LayoutGroup();

            while(true) {
                LayoutItem item = parseItem(reader);
                if (item == null) {
                    String currentId;
                    // A group needs at least one item, so "[]" fails with item expected. With one
                    // distinct name, that name becomes current without being written. With more, a
                    // space-terminated current id must follow: "[+1x2:a -3x1:b b ]" yields items a
                    // and b with b current.
                    if (!ids.isEmpty()) {
                        if (ids.size() == 1) {
                            currentId = (String)ids.iterator().next();
                        } else {
                            currentId = readId(reader);
                            if (currentId.length() == 0) {
                                throw new IOException("current-id expected");
                            }

                            if (!ids.contains(currentId)) {
                                throw new IOException("invalid current-id '" + currentId + "' found; expected one of " + ids.toString());
                            }
                        }

                        group.setActiveKey(currentId);
                        int closing = reader.read();
                        if (closing != 93) {
                            reader.unread(closing);
                            throw new IOException("Expected ]");
                        }

                        return group;
                    }

                    throw new IOException("item expected");
                }

                ids.add(item.name);
                group.addItem(item);
            }
        }
    }

    @Nullable
    private static LayoutItem parseItem(@NotNull PushbackReader reader) throws IOException {
        int read = reader.read();
        // 43 is '+', 45 is '-', and 120 and 58 below are 'x' and ':'; the sign is kept as the
        // item's plus flag.
        if (read != 43 && read != 45) {
            if (read != -1) reader.unread(read);
            return null;
        } else {
            boolean plus = read == 43;
            int weightX = readWeight(reader);
            if (reader.read() != 120) {
                throw new IOException("Expected 'x' between weightX and weightY");
            } else {
                int weightY = readWeight(reader);
                if (reader.read() != 58) {
                    throw new IOException("Expected ':' between weightY and id");
                } else {
                    String id = readId(reader);
                    if (id.length() == 0) {
                        throw new IOException("Expected non-empty id");
                    } else {
                        return new LayoutItem(id, weightX, weightY, plus);
                    }
                }
            }
        }
    }

    /**
     * Reads up to and consumes the next space, which is not included in the id. A leading space
     * gives an empty id, and input ending before a space raises EOFException.
     */
    private static String readId(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        int read = reader.read();

        while(read != 32) {
            if (read == -1) {
                throw new EOFException();
            }

            builder.append((char)read);
            read = reader.read();
        }

        return builder.toString();
    }

    private static int readWeight(PushbackReader reader) throws IOException {
        StringBuilder builder = new StringBuilder();

        int read;
        // Accepts only ASCII digits 48 to 57; the first other character is pushed back for the
        // caller's 'x' or ':' check.
        for(read = reader.read(); read >= 48 && read <= 57; read = reader.read()) {
            builder.append((char)read);
        }

        reader.unread(read);
        if (builder.length() == 0) {
            throw new IOException("Could not parse weight");
        } else {
            // Digit runs beyond the int range, such as 99999999999, make parseInt throw and are
            // reported as the same parse error.
            try {
                return Integer.parseInt(builder.toString());
            } catch (NumberFormatException e) {
                throw new IOException("Could not parse weight", e);
            }
        }
    }

    /**
     * True only for non-empty text with no space, the same character that ends ids in the text
     * form.
     */
    public static boolean isSingleWord(@NotNull String text) {
        return text.length() > 0 && text.indexOf(32) < 0;
    }
}
