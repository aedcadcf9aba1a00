// Stand-in for Google Analytics v4's ExceptionParser (turns an uncaught exception into a description).
package com.google.android.gms.analytics;

public interface ExceptionParser {
	String getDescription(String threadName, Throwable throwable);
}
