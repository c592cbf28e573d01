package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.AppContext;
import norterex.BuildInfo5;
import norterex.Debug;
import norterex.ReportSettings;
import norterex.SystemProps;
import norterex.TaskContext;

/**
 * Report settings of NorteRex: where bug and crash reports go, which build they describe, and the
 * executor that sends them. Frames of foreign classes are masked in release builds.
 */
class ErrorReportHandler implements ReportSettings {

	final NorteRexMain main;
	private final TaskContext executor;

	ErrorReportHandler(final NorteRexMain main, final TaskContext executor) {
		this.main = main;
		this.executor = executor;
	}

	@Override
	@NotNull
	public String getUrl() {
		return SystemProps.getStringProperty("bug.report.url", "https://www.vendor.example/api/bugreport/norterex");
	}

	@Override
	@NotNull
	public String getCrashUrl() {
		return SystemProps.getStringProperty("crash.report.url", "https://www.vendor.example/api/crashreport/norterex");
	}

	@Override
	@NotNull
	public AppContext getVersionInfo() {
		return BuildInfo5.getInstance();
	}

	@Override
	@NotNull
	public TaskContext getExecutor() {
		return executor;
	}

	@Override
	public boolean isEnabled() {
		return Debug.isRelease();
	}
}
