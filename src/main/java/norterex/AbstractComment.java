/*
 * Adapts a PullRequestRecord into a LogEntry2 comment entry. The constructor scans the record's
 * URL text for '@' mentions and derives three flags by comparing the given author with the
 * record's title, and most getters then read straight through to the record. Rendering goes
 * through TextAttributes: matches writes a header, apply renders the URL text as Markdown with the
 * stored LinkResolver, and writeTo emits a title built by CommentUtils. Comments can also be
 * linked into a tree with addChild, which gives each child exactly one parent.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractComment implements LogEntry2 {

    private final boolean own;
    private final boolean mentioned;
    private final boolean latest;

    private final PullRequestRecord owner;

    private final LinkResolver linkResolver;
    private final List mentions;

    /**
     * Stays null until the first addChild, so comments without replies hold no list.
     */
    private List children;
    private AbstractComment parent;

    // Collects the words that follow an '@' in the text.
    private static List parseMentions(@NotNull String mentions) {
        // Each '@' starts a mention that runs over letters, digits and underscores. For "hi
        // @bob_1, x" the '@' sits at index 3, the scan starts at 4 and stops at the ',' at 10, so
        // "bob_1" is added.
        List list = new ArrayList();

        for (int i = 0; i < mentions.length(); ++i) {
            if (mentions.charAt(i) == '@') {
                // Skips the '@' itself. An '@' as the last character leaves i at the length, so
                // the inner loop does not run and nothing is added.
                ++i;

                for (int j = i; j < mentions.length(); ++j) {
                    // The second test handles a mention that runs to the end of the text. In "a@b"
                    // the scan reaches 'b' at the last index, so end becomes j + 1 and "b" is
                    // still taken.
                    if (!isMentionChar(mentions.charAt(j)) || j == mentions.length() - 1) {
                        int end = isMentionChar(mentions.charAt(j)) ? j + 1 : j;
                        list.add(mentions.substring(i, end));
                        // Moves the outer scan to the terminating character, so the text of a
                        // mention is not scanned again for '@'.
                        i = j;
                        break;
                    }
                }
            }
        }

        return list;
    }

    /**
     * "bob.smith" yields only "bob", because '.' ends the mention.
     */
    private static boolean isMentionChar(char ch) {
        return Character.isLetterOrDigit(ch) || ch == '_';
    }

    protected AbstractComment(
            @NotNull PullRequestRecord owner,
            @NotNull String author,
            @NotNull LinkResolver linkResolver) {
        this.owner = owner;
        this.linkResolver = linkResolver;
        // Mentions come from the record's URL text, the same text that getTitle returns and apply
        // renders.
        this.mentions = parseMentions(owner.getUrl());
        // Objects.equals keeps this null-safe. latest below uses the identical comparison, so
        // isEnabled and isMerge always return the same value.
        this.own = Objects.equals(owner.getTitle(), author);
        // True only if the author string, without the '@', appears exactly among the parsed
        // mentions. The match is case-sensitive because List.contains uses String.equals.
        this.mentioned = this.mentions.contains(author);
        this.latest = Objects.equals(owner.getTitle(), author);
    }

    @Override
    public final boolean isSoft() {
        return this.mentioned;
    }

    @Override
    public final boolean isEnabled() {
        return this.own;
    }

    @NotNull
    @Override
    public final String getAuthorName() {
        // The author name is read from the record's title, not from the author argument given to
        // the constructor.
        String author = this.getOwner().getTitle();
        if (author == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return author;
        }
    }

    @NotNull
    @Override
    public final List getItems() {
        // A read-only view. The underlying list is never changed after construction.
        List mentionList = Collections.unmodifiableList(this.mentions);
        if (mentionList == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return mentionList;
        }
    }

    @NotNull
    @Override
    public final String getTitle() {
        String content = this.getOwner().getUrl();
        if (content == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return content;
        }
    }

    @NotNull
    @Override
    public final TextSource2 getSettings() {
        TextSource2 repository = this.getOwner().getRepository();
        if (repository == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return repository;
        }
    }

    @NotNull
    @Override
    public final Date getDate() {
        Date date = this.getOwner().getDate();
        if (date == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return date;
        }
    }

    @Override
    public final boolean isKeepIndex() {
        return false;
    }

    /**
     * Records carry no store status (isHard is always false), so every record has the same state.
     */
    @NotNull
    @Override
    public final String getState() {
        return "";
    }

    @Override
    public final boolean isHard() {
        return false;
    }

    @Override
    public final boolean matches(@NotNull TextAttributes format, @NotNull DateFormat dateFormat) {
        // The header is built by three calls in order: author name, the fixed " commented on "
        // link text, then the date. The method always returns true.
        format.setText(this.getAuthorName());
        format.setLinkData(" commented on ");
        format.setText(dateFormat.format(this.getDate()));
        return true;
    }

    @Override
    public final void apply(@NotNull TextAttributes results) {
        MarkdownConverter.render(this.getOwner().getUrl(), results, this.linkResolver);
    }

    @Override
    public final void writeTo(@NotNull TextAttributes output) {
        output.setLinkData(CommentUtils.getCommentTitle(this));
    }

    /**
     * Gets the owner.
     *
     * @return the owner
     */
    @NotNull
    public final PullRequestRecord getOwner() {
        // owner is final and set only in the constructor, so this throws only if the constructor
        // received null.
        PullRequestRecord owner = this.owner;
        if (owner == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return owner;
        }
    }

    @Override
    public final boolean isMerge() {
        return this.latest;
    }

    public List getChildren() {
        // Callers always get a read-only list, which is empty before the first addChild.
        return this.children != null ? Collections.unmodifiableList(this.children) : Collections.emptyList();
    }

    public void addChild(AbstractComment comment) {
        // A comment may be attached to only one parent. Adding one that already has a parent fails
        // this check before any state changes.
        Assertions.check(comment.parent == null);
        comment.parent = this;
        if (this.children == null) {
            this.children = new ArrayList();
        }

        this.children.add(comment);
    }

    public AbstractComment getParent() {
        return this.parent;
    }
}
