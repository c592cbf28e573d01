package norterex;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Writes a settings document as XML: an optional declaration naming the encoding, then each
 * element on its own line, indented by its depth, with its attributes, text and children.
 * {@link XmlDocumentReader} reads it back.
 */
final class XmlTreeWriter implements Closeable {
    private final Writer out;
    private final String indent;
    private final boolean declaration;
    private final String encoding;

    XmlTreeWriter(@NotNull Writer out, @NotNull String indent, boolean declaration, @NotNull String encoding) {
        this.out = out;
        this.indent = indent;
        this.declaration = declaration;
        this.encoding = encoding;
    }

    void write(@NotNull SettingsDocument document) throws IOException {
        if (declaration) {
            out.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
        }
        final SettingsNode root = document.getRoot();
        if (root != null) {
            writeNode(root, 0);
        }
        out.flush();
    }

    private void writeNode(@NotNull SettingsNode node, int depth) throws IOException {
        writeIndent(depth);
        final String name = node.getName();
        out.write('<');
        out.write(name);
        final List names = new ArrayList();
        node.collectAttributeNames(names);
        for (Object key : names) {
            final String value = node.getAttribute((String) key);
            if (value != null) {
                out.write(' ');
                out.write((String) key);
                out.write("=\"");
                out.write(escape(value));
                out.write('"');
            }
        }

        final String text = node.getText();
        if (!node.hasChildren() && text == null) {
            out.write("/>\n");
            return;
        }

        out.write('>');
        if (text != null) {
            out.write(escape(text));
        }
        if (node.hasChildren()) {
            out.write('\n');
            for (Iterator it = node.childIterator(); it.hasNext(); ) {
                writeNode((SettingsNode) it.next(), depth + 1);
            }
            writeIndent(depth);
        }
        out.write("</");
        out.write(name);
        out.write(">\n");
    }

    private void writeIndent(int depth) throws IOException {
        for (int i = 0; i < depth; i++) {
            out.write(indent);
        }
    }

    @NotNull
    private static String escape(@NotNull String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
