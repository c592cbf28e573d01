package norterex;

import java.util.HashMap;

/**
 * Builds an EOL translation table.
 */
class EolTableBuilder {

    /**
     * Keyed by TextEolKey; a second rule for the same pair replaces the first.
     */
    final HashMap textRules;
    final HashMap svnRules;

    public EolTableBuilder() {
        this.textRules = new HashMap();
        this.svnRules = new HashMap();
    }

    public EolAttributeTable build() {
        return new EolAttributeTable(textRules, svnRules);
    }

    /** Registers the rule under its Git text/eol attribute pair. */
    public EolTableBuilder addTextRule(EolRule rule) {
        // Git-to-SVN rules are keyed by their own Git attributes, not by their SVN side.
        textRules.put(new TextEolKey(rule.getTextAttribute(), rule.getEolAttribute()), rule);
        return this;
    }

    /** Registers the rule under its concrete SVN eol-style/mime-type pair. */
    public EolTableBuilder addSvnRule(EolRule rule) {
        // Strict resolution turns the rule's SVN side into concrete values for use as a key.
        ConcreteEolRule concreteRule = rule.resolveStrict();
        svnRules.put(new SvnEolKey(concreteRule.getEol(), concreteRule.getMimeType()), rule);
        return this;
    }
}
