// Stand-in for Google Analytics v4's ExceptionReporter: sends a fatal exception hit, then chains to the handler it wraps.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler originalHandler;
	/**
	 * Describes a crash as throwable.toString() plus the thread name, not in the format of the
	 * library's default StandardExceptionParser.
	 */
	private ExceptionParser exceptionParser = new ExceptionParser() {
		@Override
		public String getDescription(String threadName, Throwable throwable) {
			return throwable.toString() + " (" + threadName + ")";
		}
	};

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
		this.tracker = tracker;
		this.originalHandler = originalHandler;
	}

	public ExceptionParser getExceptionParser() {
		return exceptionParser;
	}

	public void setExceptionParser(ExceptionParser parser) {
		this.exceptionParser = parser;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		String description = exceptionParser.getDescription(thread != null ? thread.getName() : null, throwable);
		tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(true).build());
		if (originalHandler != null)
			originalHandler.uncaughtException(thread, throwable);
	}
}
