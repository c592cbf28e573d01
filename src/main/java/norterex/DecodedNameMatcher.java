/*
 * Adapts a NamePredicate on SVN property names to a PathPredicate on attribute names. It rejects
 * names without the svn_ or svnc_ prefix, decodes the rest back to SVN form, and returns false
 * after logging when decoding throws.
 */
package norterex;

class DecodedNameMatcher implements PathPredicate
{
    final NamePredicate names;
    final AttributeRegistryAware owner;

    DecodedNameMatcher(final AttributeRegistryAware owner, final NamePredicate names) {
        this.owner = owner;
        this.names = names;
    }

    @Override
    public boolean matches(final String str) {
        if (!AttributeRegistryAware.isSvnName(str)) {
            return false;
        }
        try {
            if (false) throw (CommitParseException) null;
            if (false) throw (GitException2) null;
            return this.names.matches(AttributeRegistryAware.decodeSvnName(str));
        }
        catch (CommitParseException ex) {
            Diagnostics.getLogger().error(ex.getMessage(), (Throwable)ex);
        }
        catch (GitException2 gitException2) {
            Diagnostics.getLogger().error(gitException2.getMessage(), (Throwable)gitException2);
        }
        return false;
    }
}
