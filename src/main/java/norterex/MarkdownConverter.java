/*
 * Turns Markdown into styled text. The input is parsed with flexmark, with strikethrough, GitHub
 * user and issue references and autolinks enabled, and renderNode then walks the tree depth first,
 * writing into a TextAttributes sink. A formatting node gets a copied RenderState with raised
 * counters, and applyStyleTransition applies the difference on entry and reverts it on exit.
 * convert renders into a fresh StyledTextBuilder with an empty reference map and returns its plain
 * text. render first gathers link definitions, then renders into the caller's sink with the
 * caller's resolver.
 */
package norterex;

import com.vladsch.flexmark.Extension;
import com.vladsch.flexmark.ast.AutoLink;
import com.vladsch.flexmark.ast.Block;
import com.vladsch.flexmark.ast.BlockQuote;
import com.vladsch.flexmark.ast.BulletList;
import com.vladsch.flexmark.ast.Code;
import com.vladsch.flexmark.ast.Document;
import com.vladsch.flexmark.ast.Emphasis;
import com.vladsch.flexmark.ast.FencedCodeBlock;
import com.vladsch.flexmark.ast.Heading;
import com.vladsch.flexmark.ast.Image;
import com.vladsch.flexmark.ast.IndentedCodeBlock;
import com.vladsch.flexmark.ast.InlineLinkNode;
import com.vladsch.flexmark.ast.ListItem;
import com.vladsch.flexmark.ast.Node;
import com.vladsch.flexmark.ast.OrderedList;
import com.vladsch.flexmark.ast.RefNode;
import com.vladsch.flexmark.ast.Reference;
import com.vladsch.flexmark.ast.SoftLineBreak;
import com.vladsch.flexmark.ast.StrongEmphasis;
import com.vladsch.flexmark.ast.Text;
import com.vladsch.flexmark.ast.ThematicBreak;
import com.vladsch.flexmark.ext.autolink.AutolinkExtension;
import com.vladsch.flexmark.ext.gfm.issues.GfmIssue;
import com.vladsch.flexmark.ext.gfm.issues.GfmIssuesExtension;
import com.vladsch.flexmark.ext.gfm.strikethrough.Strikethrough;
import com.vladsch.flexmark.ext.gfm.strikethrough.StrikethroughExtension;
import com.vladsch.flexmark.ext.gfm.users.GfmUser;
import com.vladsch.flexmark.ext.gfm.users.GfmUsersExtension;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.options.DataHolder;
import com.vladsch.flexmark.util.options.MutableDataSet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MarkdownConverter {
    private static final Logger2 LOG = LoggerFactory.getLogger("sc.markdown");
    /**
     * These parser options are shared by every parse, and the extensions listed here decide
     * whether Strikethrough, GfmUser, GfmIssue and autolink nodes can appear.
     */
    private static final DataHolder OPTIONS = new MutableDataSet().set(Parser.EXTENSIONS, Arrays.asList(new Extension[]{StrikethroughExtension.create(), GfmUsersExtension.create(), GfmIssuesExtension.create(), AutolinkExtension.create()}));
    private final LinkResolver linkResolver;

    public static String convert(@NotNull String markdown) {
        if (markdown == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else {
            Document document = parseDocument(markdown);
            // No references are collected, so a reference link such as [text][ref] comes out as
            // just its text. The dummy resolver turns user and issue references into links whose
            // target is their own text.
            StyledTextBuilder builder = new StyledTextBuilder();
            (new MarkdownConverter(LinkResolver.DUMMY)).renderNode(document, builder, new RenderState(new HashMap()));
            return builder.toPlainText();
        }
    }

    public static void render(@NotNull String markdown, @NotNull TextAttributes attributes, @NotNull LinkResolver resolver) {
        if (markdown == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else if (attributes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        } else if (resolver == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
        } else {
            // Any failure while parsing or rendering is logged under "sc.markdown" and then
            // rethrown.
            try {
                Document document = parseDocument(markdown);
                HashMap<String, String> references = new HashMap();
                // Definitions are gathered from the whole tree before rendering, so a reference
                // link can use a definition that appears later in the text.
                collectReferences(document, references);
                (new MarkdownConverter(resolver)).renderNode(document, attributes, new RenderState(references));
            } catch (Throwable e) {
                LOG.error(e.getMessage(), e);
                throw e;
            }
        }
    }

    private MarkdownConverter(LinkResolver linkResolver) {
        this.linkResolver = linkResolver;
    }

    /**
     * Renders one node and its subtree without changing the caller's state. Any node that alters
     * formatting works on a copy, so siblings still see the caller's counters after this returns.
     */
    private void renderNode(@NotNull Node node, @NotNull TextAttributes attributes, @NotNull RenderState state) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else if (attributes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        } else if (state == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
        } else {
            // before keeps the caller's state so that the closing applyStyleTransition call can
            // switch the styles back.
            RenderState before = state;
            // Code blocks count as both a block, which gets the gray line background, and
            // monospace. A Code span is monospace plus the shaded inline background.
            if (!(node instanceof IndentedCodeBlock) && !(node instanceof FencedCodeBlock)) {
                if (node instanceof Code) {
                    state = state.copy();
                    ++state.codeSpanDepth;
                    ++state.monospaceDepth;
                } else if (node instanceof Emphasis) {
                    state = state.copy();
                    ++state.emphasisDepth;
                } else if (node instanceof StrongEmphasis) {
                    state = state.copy();
                    ++state.strongDepth;
                } else if (node instanceof Heading) {
                    state = state.copy();
                    ++state.strongDepth;
                    state.headingLevel = ((Heading)node).getLevel();
                } else if (node instanceof BlockQuote) {
                    state = state.copy();
                    ++state.blockDepth;
                    ++state.emphasisDepth;
                    attributes.ensureTrailingNewlines(2);
                } else if (node instanceof Strikethrough) {
                    state = state.copy();
                    ++state.strikeDepth;
                } else if (node instanceof BulletList) {
                    state = state.copy();
                    if (state.listDepth == 0) {
                        state.ordered = Boolean.FALSE;
                    }

                    ++state.listDepth;
                } else if (node instanceof OrderedList) {
                    state = state.copy();
                    if (state.listDepth == 0) {
                        state.ordered = Boolean.TRUE;
                    }

                    ++state.listDepth;
                } else if (node instanceof ListItem) {
                    attributes.setExpanded(state.ordered);
                }
            } else {
                state = state.copy();
                ++state.blockDepth;
                ++state.monospaceDepth;
            }

            applyStyleTransition(attributes, before, state);
            // Text is written unescaped, so a Markdown escape such as \* appears as *.
            if (node instanceof Text) {
                attributes.setLinkData(node.getChars().unescape());
            } else if (node instanceof GfmUser || node instanceof GfmIssue) {
                String text = node.getChars().toString();
                String link = this.linkResolver.createLink(text);
                if (link != null) {
                    attributes.appendLink(text, link);
                } else {
                    attributes.setLinkData(text);
                }
            } else if (node instanceof IndentedCodeBlock) {
                attributes.setLinkData(node.getChars().toString());
            } else if (node instanceof SoftLineBreak) {
                attributes.ensureTrailingNewlines(1);
                if (state.ordered != null) {
                    attributes.setExpanded((Boolean)null);
                }
            } else if (node instanceof ThematicBreak) {
                attributes.ensureTrailingNewlines(1);
                attributes.setLinkData("―");
                attributes.ensureTrailingNewlines(1);
            }

            // link contents are collected separately and emitted as a single link
            TextAttributes outer = null;
            // For inline links and autolinks, the scratch builder's plain text becomes the link
            // text, so emphasis inside link text is not kept.
            if (node instanceof InlineLinkNode || node instanceof RefNode || node instanceof AutoLink) {
                outer = attributes;
                attributes = new StyledTextBuilder();
            }

            // inner and after describe the previous child. After a ListItem the next child starts
            // on a new line, after any other Block it follows a blank line, and after inline nodes
            // nothing is added. For example, two paragraphs end up with two newlines between them.
            boolean after = false;
            boolean inner = false;
            Iterator iterator = node.getChildren().iterator();

            while (iterator.hasNext()) {
                Node child = (Node)iterator.next();
                if (inner) {
                    attributes.ensureTrailingNewlines(1);
                } else if (after) {
                    attributes.ensureTrailingNewlines(2);
                }

                this.renderNode(child, attributes, state);
                inner = child instanceof ListItem;
                after = child instanceof Block && !inner;
            }

            String url;
            StyledTextBuilder text;
            if (node instanceof InlineLinkNode) {
                url = ((InlineLinkNode)node).getUrl().toString();
                text = (StyledTextBuilder)attributes;
                String content = text.toPlainText();
                // An image becomes a link to its URL with wrapped alt text, so ![logo](a.png)
                // gives "[Image: logo]" linking to a.png.
                if (node instanceof Image) {
                    content = "[Image: " + content + "]";
                }

                outer.appendLink(content, url);
                attributes = outer;
            } else if (node instanceof AutoLink) {
                url = ((AutoLink)node).getText().toString();
                text = (StyledTextBuilder)attributes;
                outer.appendLink(text.toPlainText(), url);
                attributes = outer;
            } else if (node instanceof RefNode) {
                RefNode refNode = (RefNode)node;
                // A null from trimToNull means no label or no reference. With a known reference
                // the link uses the collected URL, with only a label the label is written as plain
                // text, and with no label nothing is emitted.
                String textString = TextUtils.trimToNull(refNode.getText().toString());
                String ref = TextUtils.trimToNull(refNode.getReference().toString());
                String path = ref != null ? (String)state.references.get(ref) : null;
                if (textString != null && path != null) {
                    outer.appendLink(textString, path);
                } else if (textString != null) {
                    outer.setLinkData(textString);
                }
            } else if (node instanceof BulletList || node instanceof OrderedList) {
                --state.listDepth;
            }

            // Reverts from this node's state to the caller's, so bold, for example, ends where the
            // StrongEmphasis node ends.
            applyStyleTransition(attributes, state, before);
        }
    }

    private static Document parseDocument(String markdown) {
        // Holding the class lock means only one thread parses at a time.
        synchronized(MarkdownConverter.class) {
            // CRLF is replaced before a lone CR, so "a\r\nb" gets one line break, not two.
            markdown = markdown.replace("\r\n", "\n").replace("\r", "\n");
            return Parser.builder(OPTIONS).build().parse(markdown);
        }
    }

    private static void collectReferences(@NotNull Node node, @NotNull Map references) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else if (references == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        } else {
            // Definitions lacking a label or a URL are skipped. A later definition with the same
            // label replaces an earlier one.
            if (node instanceof Reference) {
                Reference reference = (Reference)node;
                String ref = TextUtils.emptyToNull(reference.getReference().toString());
                String path = TextUtils.emptyToNull(reference.getUrl().toString());
                if (ref != null && path != null) {
                    references.put(ref, path);
                }
            }

            Iterator iterator = node.getChildren().iterator();

            while(iterator.hasNext()) {
                Node child = (Node)iterator.next();
                collectReferences(child, references);
            }

        }
    }

    /**
     * Bold, italic, monospace and strikeout are set outright from whether the next state's depth
     * is non-zero. Backgrounds, padding spaces and heading indent change only when a depth crosses
     * zero.
     */
    private static void applyStyleTransition(TextAttributes attributes, RenderState previous, RenderState next) {
        // On entry the gray background is set before the space is written, so the padding space is
        // shaded. On exit the space is written before the background is cleared, for the same
        // reason.
        if (previous.codeSpanDepth == 0 && next.codeSpanDepth > 0) {
            attributes.setBackground(new ColorSpec(RgbColor.LIGHT_GRAY));
            attributes.setLinkData(" ");
        }

        attributes.setBold(next.strongDepth != 0);
        attributes.setItalic(next.emphasisDepth != 0);
        attributes.setMonospace(next.monospaceDepth != 0);
        attributes.setStrikeout(next.strikeDepth != 0);
        if (previous.blockDepth == 0 && next.blockDepth > 0) {
            attributes.setLineBackground(new ColorSpec(RgbColor.LIGHT_GRAY));
        } else if (previous.blockDepth > 0 && next.blockDepth == 0) {
            attributes.setLineBackground((ColorSpec)null);
            attributes.ensureTrailingNewlines(2);
        }

        if (previous.codeSpanDepth > 0 && next.codeSpanDepth == 0) {
            attributes.setLinkData(" ");
            attributes.setBackground((ColorSpec)null);
        }

        if (previous.headingLevel == 0 && next.headingLevel > 0) {
            // Indent drops by two per heading level: level 1 gets 4, level 2 gets 2, and level 3
            // and deeper get 0.
            attributes.setIndent(Math.max(6 - next.headingLevel * 2, 0));
        } else if (previous.headingLevel > 0 && next.headingLevel == 0) {
            attributes.setIndent(0);
        }

    }
}
