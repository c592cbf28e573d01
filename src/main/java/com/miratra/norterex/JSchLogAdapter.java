package com.miratra.norterex;

/**
 * Sends JSch log output to the application log.
 */
public class JSchLogAdapter {
}
