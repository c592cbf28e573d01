/*
 * XML tree parser that builds one node class per element name (obj, prop, ref, collection) and
 * rejects any other element with SettingsFormatException. It passes character data on to the base
 * parser only when keepCharacters is set.
 */
package norterex;

import java.io.InputStream;
import java.util.List;

/**
 * Читает документ, создавая узлы по имени элемента.
 */
class XmlDocumentReader extends XmlTreeParser {
    private final boolean keepCharacters;

    public XmlDocumentReader(InputStream source, boolean keepCharacters) throws SettingsFormatException {
        super(source);
        this.keepCharacters = keepCharacters;
    }

    @Override
    public SettingsNode createNode(List trace, String localName) throws SettingsFormatException {
        // распределение элементов по типам
        if (localName.equals("obj")) {
            return new ObjectElement();
        }
        if (localName.equals("prop")) {
            return new PropertyNode();
        }
        if (localName.equals("ref")) {
            return new RefElement();
        }
        if (localName.equals("collection")) {
            return new CollectionElement();
        }
        // Element names are matched exactly and case-sensitively.
        throw new SettingsFormatException("Don't know element type '" + localName + "'.");
    }

    @Override
    public void characters(char[] chars, int start, int length) {
        // When false, text content is dropped before it reaches XmlTreeParser.
        if (!keepCharacters) {
            return;
        }
        super.characters(chars, start, length);
    }
}
