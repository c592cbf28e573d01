package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * A SAX handler that builds a SettingsDocument. Subclasses create a node per element, and this
 * instance handles its own content, entities and errors.
 */
public abstract class XmlTreeParser implements ContentHandler, EntityResolver, ErrorHandler {
    private static final Logger2 log = LoggerFactory.getLogger("q.xml.reader");
    private final List nodeStack;
    private final InputSource input;
    private final XMLReader reader;
    private SettingsDocument result;
    private boolean skipExternal;

    protected abstract SettingsNode createNode(List stack, String elementType) throws SettingsFormatException;

    protected XmlTreeParser(InputStream in) throws SettingsFormatException {
        this(new InputSource(in));
    }

    protected XmlTreeParser(@NotNull InputSource input) throws SettingsFormatException {
        this.nodeStack = new LinkedList();
        this.skipExternal = true;
        this.input = input;
        SAXParserFactory factory = SAXParserFactory.newInstance();

        try {
            // Parser setup failures surface as SettingsFormatException carrying only the message.
            this.reader = factory.newSAXParser().getXMLReader();
        } catch (Exception ex) {
            throw new SettingsFormatException(ex.getMessage());
        }

        this.reader.setContentHandler(this);
        this.reader.setEntityResolver(this);
        this.reader.setErrorHandler(this);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() {
        this.nodeStack.clear();
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void startElement(String nameSpaceURI, String localName, String elementType, Attributes attrs) throws SAXException {
        // Index 0 is the innermost open element, because the stack is pushed and popped at the
        // front.
        SettingsNode parent = this.nodeStack.size() > 0 ? (SettingsNode) this.nodeStack.get(0) : null;
        SettingsNode node;
        try {
            // Subclasses get a read-only view of the open ancestors, innermost first.
            node = this.createNode(Collections.unmodifiableList(this.nodeStack), elementType);
        } catch (SettingsFormatException u) {
            throw new SAXException(u.getMessage());
        }

        Assertions.checkNotNull(node);
        if (parent != null) {
            this.addChild(parent, node);
        } else {
            // A node with no open parent becomes the root, and a new document replaces any earlier
            // result.
            this.result = new SettingsDocument();
            this.result.setRoot(node);
        }

        for (int ix = 0; ix < attrs.getLength(); ++ix) {
            node.setAttribute(attrs.getQName(ix), attrs.getValue(ix));
        }

        // Pushed after its attributes are set, so it becomes the parent of nested elements and
        // receives their text.
        this.nodeStack.add(0, node);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // A name mismatch is only logged, and parsing continues.
        SettingsNode node = (SettingsNode) this.nodeStack.remove(0);
        String elementType = node.getName();
        if (!elementType.equals(qName)) {
            log.error("expected '" + elementType + "', found '" + localName + "'");
        }

    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void skippedEntity(String name) {
    }

    @Override
    @Nullable
    public InputSource resolveEntity(String publicId, String systemId) {
        return this.skipExternal ? null : new InputSource(new StringReader(""));
    }

    @Override
    public void warning(SAXParseException exc) {
        log.warn("Xml-Warning: " + exc.getMessage());
    }

    @Override
    public void error(SAXParseException exc) throws SAXParseException {
        // Recoverable errors abort the parse just like fatal ones, while warnings are only logged.
        throw exc;
    }

    @Override
    public void fatalError(SAXParseException exc) throws SAXParseException {
        throw exc;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (length != 0) {
            // Text is appended to the innermost open element, including whitespace between child
            // elements.
            String str = new String(ch, start, length);
            ((SettingsNode) this.nodeStack.get(0)).appendText(str);
        }
    }

    public SettingsDocument parse() throws SettingsFormatException {
        return this.parse(true);
    }

    /**
     * Resets the result before each parse. IO and SAX failures become SettingsFormatException.
     */
    public SettingsDocument parse(boolean skipExternal) throws SettingsFormatException {
        this.skipExternal = skipExternal;
        this.result = null;

        try {
            this.reader.parse(this.input);
        } catch (IOException | SAXException ex) {
            throw new SettingsFormatException(ex);
        }

        return this.result;
    }

    /**
     * Override to change how children attach. This is called before the child's attributes are
     * set.
     */
    protected void addChild(SettingsNode parent, SettingsNode node) {
        parent.addChild(node);
    }
}
