/*
 * Records, as options are visited, the first kind seen for each of the text, eol, svneol, diff and
 * merge attributes, and ignores later options with the same name. Callers read text, eol and
 * svnEol back directly, or through getters that turn an unseen attribute into
 * AttributeValue.UNSET.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the first value of each well-known attribute.
 */
public class CoreAttributes implements Visitor {

    private AttributeValue text;
    private AttributeValue eol2;
    private AttributeValue svnEol;
    private AttributeValue diff;
    private AttributeValue merge;

    /**
     * Separate flags, not null checks, lock each attribute after its first option, so even a null
     * first kind is never replaced.
     */
    private boolean textSet = false;
    private boolean eolSet = false;
    private boolean svnEolSet = false;
    private boolean diffSet = false;
    private boolean mergeSet = false;

    public CoreAttributes() {
    }

    @Override
    public boolean isDone() {
        // Never signals completion, so the visitor sees every option.
        return false;
    }

    @Override
    public void visit(Option option) {
        if (!textSet && "text".equals(option.getName())) {
            text = option.getKind();
            textSet = true;
        } else if (!eolSet && "eol".equals(option.getName())) {
            eol2 = option.getKind();
            eolSet = true;
        } else if (!svnEolSet && "svneol".equals(option.getName())) {
            svnEol = option.getKind();
            svnEolSet = true;
        } else if (!diffSet && "diff".equals(option.getName())) {
            diff = option.getKind();
            diffSet = true;
        } else if (!mergeSet && "merge".equals(option.getName())) {
            merge = option.getKind();
            mergeSet = true;
        }
    }

    @Nullable
    public AttributeValue getEol() {
        return eol2;
    }

    @Nullable
    public AttributeValue getText() {
        return text;
    }

    @NotNull
    public AttributeValue getEolOrDefault() {
        // Null, meaning no eol option was visited or its kind was null, becomes UNSET, so callers
        // always get a non-null value.
        final AttributeValue value = eol2 == null? AttributeValue.UNSET : eol2;
        return value;
    }

    @NotNull
    public AttributeValue getTextOrDefault() {
        AttributeValue value = text == null? AttributeValue.UNSET : text;
        return value;
    }

    @NotNull
    public AttributeValue getSvnEolOrDefault() {
        AttributeValue value = svnEol == null? AttributeValue.UNSET : svnEol;
        return value;
    }
}
