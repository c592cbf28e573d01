package norterex;

/**
 * The EOL rule combining the Git text and eol attributes with the
 * Subversion svn:eol-style and svn:mime-type properties.
 */
public class EolRule {

    /**
     * Same as the other of, but takes the Subversion values first. Callers must match the argument
     * order to the overload they call.
     */
    public static EolRule of(
            SvnEolStyle svnEolStyle,
            SvnMimeType svnMimeType,
            AttrState textAttribute,
            EolStyle eolAttribute)
    {
        return new EolRule(textAttribute, eolAttribute , svnEolStyle, svnMimeType);
    }


    public static EolRule of(AttrState textAttribute,
            EolStyle eolAttribute,
            SvnEolStyle svnEolStyle,
            SvnMimeType svnMimeType)
    {
        return new EolRule(textAttribute, eolAttribute, svnEolStyle, svnMimeType);
    }
    // Git text attribute value
    final private AttrState textAttribute;
    // Git eol attribute value
    final private EolStyle eolAttribute;
    // Subversion svn:eol-style property value
    final protected SvnEolStyle svnEolStyle;
    // Subversion svn:mime-type property value
    final protected SvnMimeType svnMimeType;

    /**
     * Constructor for the EolRule of the specific path.
     * @param textAttribute text attribute value
     * @param eolAttribute eol attribute value
     * @param svnEolStyle svn-eol-style property value
     * @param svnMimeType svn-mime-type value
     */
    protected EolRule(AttrState textAttribute,
            EolStyle eolAttribute,
            SvnEolStyle svnEolStyle,
            SvnMimeType svnMimeType)
    {
        this.textAttribute = textAttribute;
        this.eolAttribute = eolAttribute;
        this.svnEolStyle = svnEolStyle;
        this.svnMimeType = svnMimeType;
    }

    @Override
    public String toString()
    {
        return "GsEolRule{" +
                "textAttributeValue=" + textAttribute +
                ", eolAttributeValue=" + eolAttribute +
                ", svnEolStyleValue=" + svnEolStyle +
                ", svnMimeTypeValue=" + svnMimeType +
                '}';
    }

    public AttrState getTextAttribute() {
        return textAttribute;
    }

    public EolStyle getEolAttribute() {
        return eolAttribute;
    }

    /**
     * Conversion is needed when either Subversion value is ambiguous. Such a rule must go through
     * resolve and not resolveStrict.
     */
    public boolean requiresConversion()
    {
        return svnEolStyle.isAmbiguous() ||
                svnMimeType.isAmbiguous();
    }

    /**
     * Only the Subversion values are resolved. The Git attributes are passed on unchanged.
     */
    public ConcreteEolRule resolve(boolean disambiguate)
    {
        return new ConcreteEolRule(textAttribute, eolAttribute,
                svnEolStyle.resolve(disambiguate),
                svnMimeType.resolve(disambiguate));
    }

    /**
     * Resolves this rule without disambiguation.
     * <p>
     * The rule must not require conversion.
     * </p>
     */
    public ConcreteEolRule resolveStrict()
    {
        // Resolving an ambiguous rule without disambiguation is treated as a caller error.
        Diagnostics.assertTrue(!requiresConversion());
        return resolve(false /* disambiguate */);
    }

}
