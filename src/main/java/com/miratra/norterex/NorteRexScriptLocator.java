package com.miratra.norterex;

/**
 * Norte rex script locator.
 */
public class NorteRexScriptLocator {
}
