# NorteRex Mercurial extension: prints the state of the working directory as "keyword<TAB>value"
# lines (read by norterex.WorkingState):
#   heads, then one "head" line per working directory parent; mergeparent; commonancestor;
#   headrev; tip; tiprev; branch; bookmark; mergestate (True/False), when True followed by
#   "unresolved" with the count and one "path<TAB>local<TAB>other<TAB>ancestor" line per
#   unresolved file; state (normal, merging, grafting or rebasing), for rebasing followed by
#   wdparent, wdparentrev, target and targetrev.
# A missing changeset is written as an empty value.
from mercurial import node as nodemod, registrar

try:
    from mercurial import mergestate as mergestatemod
except ImportError:  # Mercurial before 5.6
    from mercurial import merge as mergestatemod

cmdtable = {}
command = registrar.command(cmdtable)
testedwith = b'4.0 5.0 6.0'


def _field(ui, key, value):
    if isinstance(value, int):
        value = b'%d' % value
    ui.write(key + b'\t' + (value or b'') + b'\n')


def _rev(repo, hexnode):
    try:
        return repo[hexnode].rev()
    except Exception:
        return -1


@command(b'sgwtstate', [], b'hg sgwtstate')
def sgwtstate(ui, repo):
    wctx = repo[None]
    parents = [p for p in wctx.parents() if p.node() != nodemod.nullid]
    _field(ui, b'heads', len(parents))
    for p in parents:
        _field(ui, b'head', p.hex())

    p1 = wctx.p1()
    p2 = wctx.p2()
    merging = p2.node() != nodemod.nullid
    _field(ui, b'mergeparent', p2.hex() if merging else b'')
    _field(ui, b'commonancestor', p1.ancestor(p2).hex() if merging else b'')
    _field(ui, b'headrev', p1.rev())
    tip = repo[b'tip']
    _field(ui, b'tip', tip.hex() if tip.node() != nodemod.nullid else b'')
    _field(ui, b'tiprev', tip.rev())
    _field(ui, b'branch', repo.dirstate.branch())
    _field(ui, b'bookmark', repo._activebookmark or b'')

    ms = mergestatemod.mergestate.read(repo)
    active = ms.active()
    _field(ui, b'mergestate', b'True' if active else b'False')
    if active:
        unresolved = sorted(ms.unresolved())
        _field(ui, b'unresolved', len(unresolved))
        for f in unresolved:
            # state record: [state, hash, local path, ancestor path, ancestor node, other path, ...]
            record = ms._state.get(f, [])
            local = record[2] if len(record) > 2 else f
            ancestor = record[3] if len(record) > 3 else b''
            other = record[5] if len(record) > 5 else f
            ui.write(b'\t'.join([f, local or b'', other or b'', ancestor or b'']) + b'\n')

    rebasestate = repo.vfs.tryread(b'rebasestate').splitlines()
    if rebasestate:
        _field(ui, b'state', b'rebasing')
        # .hg/rebasestate: the original working directory parent, then the destination (empty
        # since Mercurial 4.3, which gives it as the third field of the "old:new:destination"
        # lines that follow the six header lines)
        wdparent = rebasestate[0].strip()
        target = rebasestate[1].strip() if len(rebasestate) > 1 else b''
        if not target:
            for line in rebasestate[6:]:
                fields = line.split(b':')
                if len(fields) > 2:
                    target = fields[2]
                    break
        _field(ui, b'wdparent', wdparent)
        _field(ui, b'wdparentrev', _rev(repo, wdparent))
        _field(ui, b'target', target)
        _field(ui, b'targetrev', _rev(repo, target))
    elif repo.vfs.exists(b'graftstate'):
        _field(ui, b'state', b'grafting')
    elif merging:
        _field(ui, b'state', b'merging')
    else:
        _field(ui, b'state', b'normal')
