package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProviderPrCommentNode extends CommitInfoBase implements MarkedItem {
private final PullRequestRef pullRequest;
final LabelSet labels;
AbstractBinding commentThread;

public ProviderPrCommentNode(@NotNull PullRequestRef pullRequest, 
        @NotNull GitCommitInfo base, @NotNull LabelSet labels) {
    super(base);
    if (pullRequest == null) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (base == null) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (labels == null) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    this.pullRequest = pullRequest;
    this.labels = labels;
}

@Override
public String name() {
    return "provider-pr\u0000" + this.pullRequest.getRef().getTitle();
}

@Override
public String toString() {
    return this.pullRequest.toString();
}

@Override
public boolean isMerge() {
    return false;
}

@Override
public synchronized void render(@NotNull Context c, @NotNull TextAttributes st, @NotNull DateFormatSource dateFormatSource) {
    if (c == null) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (st == null) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (dateFormatSource == null) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    if (this.isLocallyOutdated()) {
        st.appendColored("[locally outdated] ", Themes.warning);
    }
    st.appendColored(("#" + this.pullRequest.getId() + ": "), Themes.info);
    if (this.commentThread != null) {
        this.commentThread.writeHeader(st, dateFormatSource);
    }
    st.appendColored((" [" + this.pullRequest.getRef().getTitle() + "]"), Themes.info);
}

@Override
@Nullable
public synchronized String getText() {
    StringBuilder key = new StringBuilder();
    key.append(this.getRefName());
    if (this.commentThread != null) {
        key.append("\u0000");
        key.append(this.commentThread.getKey());
    }
    return key.toString();
}

@Override
protected void addLines(@NotNull List out, @NotNull DateFormatSource dateFormatSource) {
    if (out == null) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (dateFormatSource == null) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    out.add(new ProviderPrCommentRenderer(this, dateFormatSource));
}
@NotNull
public PullRequestRef getPullRequest() {
    PullRequestRef pullRequestRef = this.pullRequest;
    if (pullRequestRef == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
    }
    return pullRequestRef;
}

@Nullable
public AbstractBinding getCommentThread() {
    return this.commentThread;
}

public void setCommentThread(@Nullable AbstractBinding commentThread) {
    this.commentThread = commentThread;
}

public boolean isLocallyOutdated() {
    return this.commentThread != null && !this.commentThread.getContext().getAnchor().getRemote().getMatcher().matches(this.pullRequest.getOwner());
}

@NotNull
private String getRefName() {
    String string = this.pullRequest.getRef().getTitle();
    if (string == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
    }
    return string;
}
}
