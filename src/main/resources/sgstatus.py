# NorteRex Mercurial extension: prints the status of every file of the working directory (read by
# norterex.StatusParser), one "F<TAB>index<TAB>worktree<TAB>path" line per file, sorted by path.
# index: M modified, A added, O added as a copy, R removed, ! missing, ? unknown, I ignored,
# C clean; worktree: X unresolved conflict, Y resolved conflict, else a blank. A copy is followed
# by the line " <TAB> <TAB>source".
# Every directory below the root that holds a listed file gets a "D<TAB>index<TAB> <TAB>path" line
# before the lines of its files (the parser starts a directory afresh on its D line); index:
# ! missing on disk, C holds a tracked file, ? holds unknown files, else I ignored.
import os

from mercurial import registrar

try:
    from mercurial import mergestate as mergestatemod
except ImportError:  # Mercurial before 5.6
    from mercurial import merge as mergestatemod

cmdtable = {}
command = registrar.command(cmdtable)
testedwith = b'4.0 5.0 6.0'


@command(b'sgstatus', [], b'hg sgstatus')
def sgstatus(ui, repo):
    st = repo.status(ignored=True, clean=True, unknown=True)
    codes = {}
    for code, files in ((b'C', st.clean), (b'I', st.ignored), (b'?', st.unknown),
                        (b'!', st.deleted), (b'R', st.removed), (b'A', st.added),
                        (b'M', st.modified)):
        for f in files:
            codes[f] = code

    conflicts = {}
    ms = mergestatemod.mergestate.read(repo)
    if ms.active():
        unresolved = set(ms.unresolved())
        for f in ms:
            conflicts[f] = b'X' if f in unresolved else b'Y'

    dirs = {}
    for f, code in codes.items():
        d = f
        while b'/' in d:
            d = d.rsplit(b'/', 1)[0]
            dirs.setdefault(d, set()).add(code)
    for d, kinds in dirs.items():
        if not os.path.isdir(repo.wjoin(d)):
            dirs[d] = b'!'
        elif kinds - {b'?', b'I'}:
            dirs[d] = b'C'
        elif b'?' in kinds:
            dirs[d] = b'?'
        else:
            dirs[d] = b'I'

    dirstate = repo.dirstate
    for f in sorted(set(codes) | set(dirs)):
        if f in dirs:
            ui.write(b'D\t' + dirs[f] + b'\t \t' + f + b'\n')
        if f not in codes:
            continue
        code = codes[f]
        source = dirstate.copied(f) if code == b'A' else None
        if source:
            code = b'O'
        ui.write(b'F\t' + code + b'\t' + conflicts.get(f, b' ') + b'\t' + f + b'\n')
        if source:
            ui.write(b' \t \t' + source + b'\n')
