/*
 * Records the first text and eol attribute kinds offered to it, for later line-ending conversion;
 * it never rejects an attribute.
 */
package norterex;

class EolAttributeReader implements AttributeFilter {
    private AttributeValue textMode = null;
    private AttributeValue eolMode = null;
    private boolean textSeen = false;
    private boolean eolSeen = false;

    @Override
    public boolean accept(Option attr) {
        String key = attr.getName();
        // Only the first occurrence of each key counts and later ones are ignored, so both getters
        // return null until that key is seen.
        if (!textSeen && "text".equals(key)) {
            textSeen = true;
            textMode = attr.getKind();
        } else if (!eolSeen && "eol".equals(key)) {
            eolSeen = true;
            eolMode = attr.getKind();
        }

        return true;
    }

    public AttributeValue getTextMode() {
        return textMode;
    }

    public AttributeValue getEolMode() {
        return eolMode;
    }
}
