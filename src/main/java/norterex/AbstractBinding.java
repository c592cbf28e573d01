/*
 * Binds one pull-request item (PrItem) to its display as a tree row and as a detail pane. render
 * writes a coloured "#<age>: " prefix and then hands over to writeHeader for the rest of the row.
 * renderEnd and writeBody write the longer text: the direction, the author and date, the wrapped
 * description, an optional markdown message and a note when the contents are inaccessible. The
 * PrItem, LinkResolver and LabelSet are fixed at construction and shared by every method. Equality
 * uses the runtime class, the key and the text, while the hash uses the key alone.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractBinding implements CommitSummaryDescribable, Node3 {
   private final PrItem commitContext;
   private final LinkResolver textRenderer;
   private final LabelSet branchInfo;

   /**
    * Each null check reports the zero-based position of the argument that was null, so "0" means
    * commitContext.
    */
   protected AbstractBinding(@NotNull PrItem commitContext, @NotNull LinkResolver textRenderer, @NotNull LabelSet branchInfo) {
      if (commitContext == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (textRenderer == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (branchInfo == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         this.commitContext = commitContext;
         this.textRenderer = textRenderer;
         this.branchInfo = branchInfo;
      }
   }

   @Override
   public void render(@NotNull Context context, @NotNull TextAttributes text, @NotNull DateFormatSource viewSettings) {
      if (context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (text == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (viewSettings == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         // For example, an age of 42 and a remote with a null URL give "#42 (inaccessible): ".
         // With a URL, the same item gives "#42: ".
         StringBuilder code = new StringBuilder();
         code.append("#");
         code.append(this.commitContext.getAnchor().getAge());
         if (this.commitContext.getAnchor().getRemote().getUrl() == null) {
            code.append(" (inaccessible)");
         }

         code.append(": ");
         text.appendColored(code.toString(), Themes.info);
         // The header goes after the coloured prefix, on the same text sink.
         this.writeHeader(text, viewSettings);
      }
   }

   @Override
   public void writeBody(@NotNull TextAttributes text, @NotNull DateFormatSource viewSettings) {
      if (text == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (viewSettings == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else {
         // isActive picks the wording. Incoming text names the source repository's provider and
         // both branch titles. Outgoing text names the source branch and then the target provider
         // and branch.
         boolean isIncoming = this.commitContext.isActive();
         CommitAnchor commitData = this.commitContext.getAnchor();
         RepositoryHostingInfo source = commitData.getRemote();
         RepositoryHostingInfo target = commitData.getCommitRef();
         if (isIncoming) {
            text.setText("Incoming");
            text.setLinkData(" from repository ");
            text.setText(source.getProvider().getName());
            text.setLinkData(" branch ");
            text.setText(source.getRef().getTitle());
            text.setLinkData(" to branch ");
            text.setText(target.getRef().getTitle());
         } else {
            text.setText("Outgoing");
            text.setLinkData(" from branch ");
            text.setText(source.getRef().getTitle());
            text.setLinkData(" to repository ");
            text.setText(target.getProvider().getName());
            text.setLinkData(" branch ");
            text.setText(target.getRef().getTitle());
         }

         // The ensureTrailingNewlines calls between blocks alternate between 2 and 1 as shown. Keep this
         // sequence when inserting lines.
         text.ensureTrailingNewlines(2);
         MultiLineTooltip.writeKey("Author", text);
         text.setLinkData(commitData.getRevisionName());
         text.ensureTrailingNewlines(1);
         MultiLineTooltip.writeKey("Date", text);
         text.setLinkData(viewSettings.getFormatter().format(commitData.getTimestamp()));
         text.ensureTrailingNewlines(2);
         text.setText(TextWrap.wrap(this.commitContext.getAnchor().getDescription(), 100, 120));
         String body = this.commitContext.getAnchor().getMessage();
         // The message is fetched again for rendering, and it is skipped when it is null or empty,
         // so no blank gap is left for it.
         if (body != null && body.length() > 0) {
            text.ensureTrailingNewlines(2);
            MarkdownConverter.render(this.commitContext.getAnchor().getMessage(), text, this.textRenderer);
         }

         // This is the same null-URL test that adds "(inaccessible)" in render. The noun in the
         // sentence comes from the second entry of branchInfo.
         if (this.commitContext.getAnchor().getRemote().getUrl() == null) {
            text.ensureTrailingNewlines(2);
            text.setLinkData("Contents of this " + this.branchInfo.getSecond() + " are inaccessible, probably due to permission problems.");
         }
      }
   }

   @Override
   public void renderEnd(@NotNull Context context, @NotNull TextAttributes text, @NotNull DateFormatSource viewSettings) {
      if (context == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (text == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (viewSettings == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         // The context is checked for null but is not used otherwise; the end of a row shows the
         // same body as writeBody.
         this.writeBody(text, viewSettings);
      }
   }

   @Override
   @Nullable
   public String getText() {
      // This can be null, and equals compares it null-safely.
      return this.commitContext.getAnchor().getDescription();
   }

   /**
    * The Branches tree keeps a row's node, and its selection, while its item stays equal: a binding
    * rebuilt for the same pull request, as Sync builds it anew, is the same row by its key. The row
    * keeps its item, so one whose text changed on the server is a new row.
    */
   @Override
   public boolean equals(Object other) {
      // Because the text is part of equality but not of hashCode, two bindings with the same key
      // and different text share a hash bucket and are still unequal. Equal bindings always have
      // equal keys, so the hash contract holds.
      return other != null && other.getClass() == this.getClass() && ((AbstractBinding) other).getKey().equals(this.getKey())
            && Objects.equals(((AbstractBinding) other).getText(), this.getText());
   }

   @Override
   public int hashCode() {
      return this.getKey().hashCode();
   }

   /**
    * The key the bound item is matched by, as built by {@link PullRequestRef#buildKey}.
    */
   @NotNull
   public String getKey() {
      // The key depends only on the anchor's target, so rebuilding the binding for the same target
      // gives the same key.
      return PullRequestRef.buildKey(this.commitContext.getAnchor().getAnchorTarget());
   }

   @Override
   @NotNull
   public PrItem getContext() {
      // The constructor already rejects null, so this branch cannot be reached after construction.
      PrItem context = this.commitContext;
      if (context == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return context;
      }
   }
}
