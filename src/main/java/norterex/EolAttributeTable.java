/*
 * Translates between SVN eol-style/mime-type pairs and Git text/eol attribute pairs using two maps
 * of EolRule, one keyed by SvnEolKey and one by TextEolKey. The shared DEFAULT instance is filled
 * by EolTableBuilder in the static block, and the constructor then runs self-checks over the enum
 * combinations, so these run once when the class is initialized. The match methods chain both
 * lookups: an SVN pair is mapped to Git attributes, the rule for those attributes is resolved for
 * the platform, and the resulting concrete SVN pair is compared with the starting one.
 */
package norterex;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Lookup table for translating between SVN EOL properties (the eol-style and mime-type properties)
 * and Git attributes (the text and eol attributes).
 */
public class EolAttributeTable {

    /**
     * Built once in the static block below and handed to every caller of getDefault.
     */
    private static final EolAttributeTable DEFAULT;

    static {
        // Each addSvnRule call files the rule under its strictly resolved SVN pair, and each
        // addTextRule call files it under its text/eol pair; a repeated key replaces the earlier
        // rule in the builder's HashMap. The SVN rules are written for all 15 pairs of the five
        // concrete eol styles and three concrete mime types: binary always gives text=unset, CR
        // and unset eol always give text=unset, and native gives text=auto. The text rules for
        // auto hold ambiguous values that only become concrete when resolved for a platform.
        DEFAULT = new EolTableBuilder()
                // SVN properties -> Git attributes
                .addSvnRule(EolRule.of( SvnEolStyle.UNSET, SvnMimeType.TEXT, AttrState.UNSET, EolStyle.UNDEF))
                .addSvnRule(EolRule.of( SvnEolStyle.UNSET, SvnMimeType.UNSET, AttrState.UNSET, EolStyle.UNDEF))
                .addSvnRule(EolRule.of( SvnEolStyle.UNSET, SvnMimeType.BINARY, AttrState.UNSET, EolStyle.UNDEF))
                .addSvnRule(EolRule.of( SvnEolStyle.LF, SvnMimeType.TEXT, AttrState.SET, EolStyle.LF))
                .addSvnRule(EolRule.of( SvnEolStyle.LF, SvnMimeType.UNSET, AttrState.SET, EolStyle.LF))
                .addSvnRule(EolRule.of( SvnEolStyle.LF, SvnMimeType.BINARY, AttrState.UNSET, EolStyle.UNDEF))
                .addSvnRule(EolRule.of( SvnEolStyle.CR, SvnMimeType.TEXT, AttrState.UNSET, EolStyle.UNDEF))
                .addSvnRule(EolRule.of( SvnEolStyle.CR, SvnMimeType.UNSET, AttrState.UNSET, EolStyle.UNDEF))
                .addSvnRule(EolRule.of( SvnEolStyle.CR, SvnMimeType.BINARY, AttrState.UNSET, EolStyle.UNDEF))
                .addSvnRule(EolRule.of( SvnEolStyle.CRLF, SvnMimeType.TEXT, AttrState.SET, EolStyle.CRLF))
                .addSvnRule(EolRule.of( SvnEolStyle.CRLF, SvnMimeType.UNSET, AttrState.SET, EolStyle.CRLF))
                .addSvnRule(EolRule.of( SvnEolStyle.CRLF, SvnMimeType.BINARY, AttrState.UNSET, EolStyle.UNDEF))
                .addSvnRule(EolRule.of( SvnEolStyle.NATIVE, SvnMimeType.TEXT, AttrState.AUTO, EolStyle.UNDEF))
                .addSvnRule(EolRule.of( SvnEolStyle.NATIVE, SvnMimeType.UNSET, AttrState.AUTO, EolStyle.UNDEF))
                .addSvnRule(EolRule.of( SvnEolStyle.NATIVE, SvnMimeType.BINARY, AttrState.UNSET, EolStyle.UNDEF))


                // Git attributes -> SVN properties
                .addTextRule(EolRule.of( AttrState.UNSET, EolStyle.UNDEF, SvnEolStyle.UNSET, SvnMimeType.UNSET_OR_BINARY))
                .addTextRule(EolRule.of( AttrState.UNSET, EolStyle.UNSET, SvnEolStyle.UNSET, SvnMimeType.UNSET_OR_BINARY))
                .addTextRule(EolRule.of( AttrState.UNSET, EolStyle.SET, SvnEolStyle.NATIVE, SvnMimeType.UNSET))
                .addTextRule(EolRule.of( AttrState.UNSET, EolStyle.LF, SvnEolStyle.LF, SvnMimeType.UNSET))
                .addTextRule(EolRule.of( AttrState.UNSET, EolStyle.CRLF, SvnEolStyle.CRLF, SvnMimeType.UNSET))
                .addTextRule(EolRule.of( AttrState.UNDEF, EolStyle.UNDEF, SvnEolStyle.UNSET, SvnMimeType.UNSET_OR_BINARY))
                .addTextRule(EolRule.of( AttrState.UNDEF, EolStyle.UNSET, SvnEolStyle.UNSET, SvnMimeType.UNSET_OR_BINARY))
                .addTextRule(EolRule.of( AttrState.UNDEF, EolStyle.SET, SvnEolStyle.NATIVE, SvnMimeType.UNSET))
                .addTextRule(EolRule.of( AttrState.UNDEF, EolStyle.LF, SvnEolStyle.LF, SvnMimeType.UNSET))
                .addTextRule(EolRule.of( AttrState.UNDEF, EolStyle.CRLF, SvnEolStyle.CRLF, SvnMimeType.UNSET))
                .addTextRule(EolRule.of( AttrState.SET, EolStyle.UNDEF, SvnEolStyle.NATIVE, SvnMimeType.UNSET))
                .addTextRule(EolRule.of( AttrState.SET, EolStyle.UNSET, SvnEolStyle.NATIVE, SvnMimeType.UNSET))
                .addTextRule(EolRule.of( AttrState.SET, EolStyle.SET, SvnEolStyle.NATIVE, SvnMimeType.UNSET))
                .addTextRule(EolRule.of( AttrState.SET, EolStyle.LF, SvnEolStyle.LF, SvnMimeType.UNSET))
                .addTextRule(EolRule.of( AttrState.SET, EolStyle.CRLF, SvnEolStyle.CRLF, SvnMimeType.UNSET))
                .addTextRule(EolRule.of( AttrState.AUTO, EolStyle.UNDEF, SvnEolStyle.NATIVE_OR_UNSET, SvnMimeType.UNSET_OR_BINARY))
                .addTextRule(EolRule.of( AttrState.AUTO, EolStyle.UNSET, SvnEolStyle.NATIVE_OR_UNSET, SvnMimeType.UNSET_OR_BINARY))
                .addTextRule(EolRule.of( AttrState.AUTO, EolStyle.SET, SvnEolStyle.NATIVE_OR_UNSET, SvnMimeType.UNSET_OR_BINARY))
                .addTextRule(EolRule.of( AttrState.AUTO, EolStyle.LF, SvnEolStyle.LF_OR_UNSET, SvnMimeType.UNSET_OR_BINARY))
                .addTextRule(EolRule.of( AttrState.AUTO, EolStyle.CRLF, SvnEolStyle.CRLF_OR_UNSET, SvnMimeType.UNSET_OR_BINARY))

        .build();
    }

    public static EolAttributeTable getDefault() {
        return DEFAULT;
    }

    /**
     * Raw maps from TextEolKey and SvnEolKey to EolRule; values are cast back to EolRule on
     * lookup.
     */
    private final Map textRules;
    private final Map svnRules;

    EolAttributeTable( Map textRules,
                       Map svnRules) {
        // Wrapped as read-only views, so the table's lookups cannot alter the rules; the builder's
        // maps remain the backing store.
        this.textRules = Collections.unmodifiableMap(textRules);
        this.svnRules = Collections.unmodifiableMap(svnRules);

        // Must come after both fields are assigned, because every check resolves rules through
        // these maps.
        initialize();
    }

    /**
     * Returns the rule for the given Git text and eol attributes.
     */
    @NotNull
    public EolRule resolveTextEol(AttrState textAttribute,
                                  EolStyle eolAttribute) {
        // A fresh key is built on each call; keys compare by their two enum fields, so a new
        // instance finds the rule stored by the builder.
        EolRule eolRule = lookupTextRule(textKey(textAttribute, eolAttribute));
        return eolRule;
    }

    /**
     * Returns the rule for the given SVN eol-style and mime-type.
     */
    @NotNull
    public EolRule resolveSvn(@NotNull SvnEolStyle svnEolStyle,
                              @NotNull SvnMimeType svnMimeType) {
        // The SVN rules in DEFAULT are filed only under concrete values, which is why
        // verifySvnEntry resolves ambiguous values such as NATIVE_OR_UNSET before calling this.
        EolRule rule = lookupSvnRule(svnKey(svnEolStyle, svnMimeType));
        return rule;
    }

    /**
     * Returns <code>true</code> iff the given SVN properties, mapped to Git attributes and
     * resolved back, give the same SVN properties.
     */
    public boolean matchesSvn(SvnEolStyle svnEolStyle,
                              SvnMimeType svnMimeType,
                              boolean isPlatformWindows) {
        // The Git side is derived from the SVN pair itself, so this answers whether that pair
        // survives a round trip on the given platform.
        return checkSvn(svnKey(svnEolStyle, svnMimeType), isPlatformWindows);
    }

    /**
     * Returns <code>true</code> iff the given Git attributes, resolved to concrete SVN properties,
     * give the given SVN properties.
     */
    public boolean matchesRule(SvnEolStyle svnEolStyle,
                               SvnMimeType svnMimeType,
                               AttrState textAttribute,
                               EolStyle eolStyle,
                               boolean isPlatformWindows) {
        // Unlike matchesSvn, the Git pair is given rather than derived from the SVN pair.
        return checkRule(svnKey(svnEolStyle, svnMimeType), textKey(textAttribute, eolStyle), isPlatformWindows);
    }

    /**
     * Returns <code>true</code> iff converting the given SVN properties to Git attributes and back
     * gives the given SVN properties.
     */
    private boolean checkSvn(SvnEolKey svnKey, boolean isPlatformWindows) {
        // Example: (NATIVE, TEXT) looks up the SVN rule giving text=auto and eol=UNDEF; the text
        // rule for that pair holds NATIVE_OR_UNSET and UNSET_OR_BINARY, which are resolved for the
        // platform before being compared with (NATIVE, TEXT).
        return checkRule(svnKey, textKeyOf(lookupSvnRule(svnKey)), isPlatformWindows);
    }

    /**
     * Returns <code>true</code> iff the given Git attributes, resolved to concrete SVN properties,
     * give the given SVN properties.
     */
    private boolean checkRule(SvnEolKey svnKey, TextEolKey textKey, boolean isPlatformWindows) {
        // resolve yields a ConcreteEolRule whose eol and mime type form the key, and
        // SvnEolKey.equals compares both enums, so the result is true only when both match.
        return svnKeyOf(lookupTextRule(textKey).resolve(isPlatformWindows)).equals(svnKey);
    }

    /**
     * The raw map returns Object, hence the cast; the key's equals and hashCode decide which rule
     * is found.
     */
    @NotNull
    private EolRule lookupTextRule(@NotNull TextEolKey key) {
        EolRule eolRule = (EolRule) textRules.get(key);
        return eolRule;
    }

    @NotNull
    private EolRule lookupSvnRule(@NotNull SvnEolKey key) {
        EolRule eolRule = (EolRule) svnRules.get(key);
        return eolRule;
    }

    private TextEolKey textKey(AttrState text, EolStyle eol) {
        return new TextEolKey(text, eol);
    }

    private SvnEolKey svnKey(SvnEolStyle svnEolStyle, SvnMimeType svnMimeType) {
        return new SvnEolKey(svnEolStyle, svnMimeType);
    }

    private TextEolKey textKeyOf(EolRule rule) {
        return new TextEolKey(rule.getTextAttribute(), rule.getEolAttribute());
    }

    /**
     * The rule is already concrete, so its eol and mime values serve as the key without further
     * resolving.
     */
    private SvnEolKey svnKeyOf(ConcreteEolRule rule) {
        return svnKey(rule.getEol(), rule.getMimeType());
    }

    // Self-checks of the tables, run on construction

    private void initialize() {
        // The combination checks run first, then the fixed expectations for CR and unset
        // eol-styles.
        verifyTables();
        verifyFallbacks();
    }

    private void verifyTables() {
        verifyTextCombinations();
        verifySvnCombinations();
    }

    /**
     * Asks for a rule for every AttrState and EolStyle pair, once for each platform flag.
     */
    private void verifyTextCombinations() {
        AttrState[] texts = AttrState.values();
        EolStyle[] eols = EolStyle.values();
        boolean[] platformFlags = new boolean[] { true, false };

        for (AttrState text : texts) {
            for (EolStyle eol : eols) {
                for (boolean isPlatformWindows : platformFlags) {
                    verifyTextEntry(text, eol, isPlatformWindows);
                }
            }
        }
    }

    /**
     * Every SvnEolStyle and SvnMimeType, including the ambiguous ones, is checked under both
     * flags, because resolving them depends on the flag.
     */
    private void verifySvnCombinations() {
        SvnEolStyle[] svnEols = SvnEolStyle.values();
        SvnMimeType[] svnMimes = SvnMimeType.values();
        boolean[] platformFlags = new boolean[] { true, false };

        for (SvnEolStyle svnEol : svnEols) {
            for (SvnMimeType svnMime : svnMimes) {
                for (boolean isPlatformWindows : platformFlags) {
                    verifySvnEntry(svnEol, svnMime, isPlatformWindows);
                }
            }
        }
    }

    private void verifyTextEntry(AttrState text, EolStyle eol, boolean isPlatformWindows) {
        Diagnostics.requireNotNull(resolveTextEol(text, eol));
    }

    private void verifySvnEntry(SvnEolStyle svnEol, SvnMimeType svnMime, boolean isPlatformWindows) {
        // Example: NATIVE_OR_UNSET resolves to UNSET when the flag is true, since getValueOrUnset
        // gives null, and to NATIVE when it is false; UNSET_OR_BINARY resolves to UNSET when the
        // flag is false. fromAttribute and fromMimeType only return concrete values, so the lookup
        // always uses one of the 15 concrete pairs.
        EolRule rule = resolveSvn(svnEol.resolve(isPlatformWindows), svnMime.resolve(isPlatformWindows));
        Diagnostics.requireNotNull(rule);
    }

    /**
     * Both checks resolve the mime type with the flag false, under which an ambiguous mime type
     * falls back to its own value, for example UNSET_OR_BINARY to UNSET.
     */
    private void verifyFallbacks() {
        verifyCrUnset();
        verifyUnsetUnset();
    }

    /**
     * Whatever the mime type, a CR eol-style must map to text=unset.
     */
    private void verifyCrUnset() {
        for (SvnMimeType mimeType : SvnMimeType.values()) {
            EolRule rule = resolveSvn(SvnEolStyle.CR, mimeType.resolve(false));
            Diagnostics.assertTrue(AttrState.UNSET.equals(rule.getTextAttribute()));
        }
    }

    /**
     * Whatever the mime type, an unset eol-style must map to text=unset.
     */
    private void verifyUnsetUnset() {
        for (SvnMimeType mimeType : SvnMimeType.values()) {
            EolRule rule = resolveSvn(SvnEolStyle.UNSET, mimeType.resolve(false));
            Diagnostics.assertTrue(AttrState.UNSET.equals(rule.getTextAttribute()));
        }
    }
}
