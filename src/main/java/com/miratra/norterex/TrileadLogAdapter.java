package com.miratra.norterex;

/**
 * Sends Trilead SSH log output to the application log.
 */
public class TrileadLogAdapter {
}
