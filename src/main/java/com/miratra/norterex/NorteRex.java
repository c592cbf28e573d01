package com.miratra.norterex;

public final class NorteRex {
    /**
     * Application entry point; all startup work is done in NorteRexMain.
     */
    public static void main(final String[] commandLineArgs) {
        new NorteRexMain(commandLineArgs).start();
    }
}
