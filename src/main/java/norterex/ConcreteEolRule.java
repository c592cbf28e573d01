package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An EOL rule whose SVN eol-style and mime-type are concrete, so resolving it yields the rule itself.
 */
public class ConcreteEolRule extends EolRule {

    /**
     * Holds already resolved SVN values, so it needs no platform choice.
     */
    protected ConcreteEolRule(AttrState textAttribute, EolStyle eolAttribute,
                              SvnEolStyle svnEolStyle, SvnMimeType svnMimeType) {
        super(textAttribute, eolAttribute, svnEolStyle, svnMimeType);
    }

    @Override
    public boolean requiresConversion() {
        return false;
    }

    /**
     * Always returns itself; the platform flag has no effect.
     */
    @Override
    public ConcreteEolRule resolve(boolean isPlatformWindows) {
        return this;
    }

    @NotNull public SvnEolStyle getEol() {
        return svnEolStyle;
    }

    @NotNull public SvnMimeType getMimeType() {
        return svnMimeType;
    }
}
