/*
 * Classifies the line endings of content fed in through update, using an EolDetector. The first
 * query calls finish on the detector once, and each later query reuses that result; all bytes
 * should therefore be passed to update before anything is asked.
 */
package norterex;

public class LineEndingDetector2{
    private final EolDetector state;

    public LineEndingDetector2(){
        state = new EolDetector();
    }

    public boolean hasAnyEol(){
        return hasCrlf() || hasLf() || hasCr();
    }

    /**
     * True when any two of the three ending kinds occur together.
     */
    public boolean isMixed(){
        return hasCrlf() && hasLf() || hasCr() && hasLf() || hasCr() && hasCrlf();
    }

    /**
     * Needs at least one ending and no mix. LF comes first, then CRLF, and CR alone gives UNSET;
     * for example "a\rb\r" yields UNSET.
     */
    public EolStyle detectEol(){
        Diagnostics.assertTrue(hasAnyEol());
        Diagnostics.assertTrue(!isMixed());
        if (hasLf()){
            return EolStyle.LF;
        }else if (hasCrlf()){
            return EolStyle.CRLF;
        }else{
            return EolStyle.UNSET;
        }
    }

    public boolean hasLf(){
        ensureScanned();
        return state.hasLf();
    }

    public boolean hasCrlf(){
        ensureScanned();
        return state.hasCrLf();
    }

    public boolean hasCr(){
        ensureScanned();
        return state.hasCr();
    }

    /**
     * Passes the bytes from offset to offset+length-1 one by one; a length of zero does nothing.
     */
    public void update(final byte[] buf, final int offset, final int length){
        for (int i = offset; i < offset + length; i++){
            state.process(buf[i]);
        }

    }

    private void ensureScanned(){
        if (!isScanned()){
            scan();
        }
    }

    private boolean isScanned(){
        return state.isFinished();
    }

    private void scan(){
        state.finish();
    }
}
