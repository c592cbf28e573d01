package com.miratra.norterex;

/**
 * Sends error reports.
 */
public class ErrorReportHandler {
}
