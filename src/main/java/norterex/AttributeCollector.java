/*
 * Gathers text handling, filter name and ident flag from the attribute options that a scope passes
 * to accept, keeping the last value seen for each, so RuleSet.getAttributes can read them through
 * the getters after the check.
 */
package norterex;

class AttributeCollector implements AttributeFilter {

    private TriState textMode;
    private String filter;
    private boolean ident;

    public TriState getTextMode() {
        return this.textMode;
    }

    public String getFilter() {
        return this.filter;
    }

    public boolean isIdent() {
        return this.ident;
    }

    @Override
    public boolean accept(Option option) {
        String name = option.getName();
        if ("filter".equals(name)) {
            AttributeValue kind = option.getKind();
            // Only a named value counts as a filter; a plain set, an unset or a null kind clears
            // it to null.
            this.filter = kind != null && kind != AttributeValue.SET && kind != AttributeValue.UNSET ? kind.getName() : null;
        } else if ("ident".equals(name)) {
            this.ident = option.getKind() == AttributeValue.SET;
        }

        // Both text and eol drive textMode: unset gives FALSE, the value auto gives AUTO, any
        // other non-null kind, such as eol=lf, gives TRUE, and a null kind leaves it unchanged.
        if (!"text".equals(name) && !"eol".equals(name)) {
            return true;
        } else {
            AttributeValue kind = option.getKind();
            if (kind == AttributeValue.UNSET) {
                this.textMode = TriState.FALSE;
            } else if (kind != null) {
                if ("auto".equals(kind.getName())) {
                    this.textMode = TriState.AUTO;
                } else {
                    this.textMode = TriState.TRUE;
                }
            }

            // Of all names, only text returns false here; eol and every other option return true.
            return "eol".equals(name);
        }
    }
}
