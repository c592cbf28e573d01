# NorteRex Mercurial extension: prints the changesets listed in a file, one revision number or
# node per line, as "commit" records (read by norterex.CommitLoader through
# norterex.BranchRef.parse):
#   commit<TAB>node<TAB>rev<TAB>p1 node<TAB>p1 rev<TAB>p2 node<TAB>p2 rev<TAB>branch<TAB>
#   time offset<TAB>author<TAB>phase<TAB>message<NUL>
# A missing parent has the revision -1 and an empty node. In the branch and author a tab, line
# feed and carriage return are written as \t, \n and \r (a backslash as it is); the message is
# written as it is, up to the NUL that ends the record.
from mercurial import registrar, scmutil

cmdtable = {}
command = registrar.command(cmdtable)
testedwith = b'4.0 5.0 6.0'


def escape(text):
    return (text.replace(b'\t', b'\\t')
            .replace(b'\n', b'\\n').replace(b'\r', b'\\r'))


def commitfields(ctx):
    """The fields of a changeset in the order norterex.BranchRef.parse reads them."""
    parents = ctx.parents()
    p1 = parents[0] if len(parents) > 0 and parents[0].rev() >= 0 else None
    p2 = parents[1] if len(parents) > 1 and parents[1].rev() >= 0 else None
    time, offset = ctx.date()
    return [ctx.hex(), b'%d' % ctx.rev(),
            p1.hex() if p1 else b'', b'%d' % (p1.rev() if p1 else -1),
            p2.hex() if p2 else b'', b'%d' % (p2.rev() if p2 else -1),
            escape(ctx.branch()), b'%d %d' % (int(time), offset), escape(ctx.user()),
            ctx.phasestr(), ctx.description()]


@command(b'sggetcommitinfo', [], b'hg sggetcommitinfo FILE')
def sggetcommitinfo(ui, repo, listfile):
    with open(listfile, 'rb') as f:
        items = [line.strip() for line in f.read().splitlines()]
    for item in items:
        if not item:
            continue
        ctx = scmutil.revsingle(repo, item)
        ui.write(b'\t'.join([b'commit'] + commitfields(ctx)) + b'\0')
