package com.miratra.norterex;

/**
 * TODO_DOC
 */
public class NorteRexScriptLocator {
}
