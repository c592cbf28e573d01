/*
 * Records the eol attribute for RuleSet.valueOf, keeping the last value seen.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class EolVisitor implements AttributeFilter {

    private String eol;

    @Nullable
    public String getEol() {
        return this.eol;
    }

    @Override
    public boolean accept(Option option) {
        String name = option.getName();
        // Other names return true; an eol option returns false, unset clears the value to null,
        // and a null kind leaves it as it was.
        if (!"eol".equals(name)) {
            return true;
        } else {
            AttributeValue kind = option.getKind();
            if (kind == AttributeValue.UNSET) {
                this.eol = null;
            } else if (kind != null) {
                this.eol = kind.getName();
            }

            return false;
        }
    }
}
