/*
 * Lazily creates a single analytics tracker and, when it is first created, installs a crash
 * handler that wraps whatever default uncaught-exception handler was set before. On an uncaught
 * exception the handler builds a short description from the exception text and the location of its
 * top stack frame, followed by a location found in the cause chain. It logs the description,
 * stores it in private preferences under "error", and then hands the exception to the reporter
 * base class, which was built with the previous handler.
 */
package com.evrofen.sushifever;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * This is a subclass of {@link Application} used to provide shared objects for this app, such as
 * the {@link Tracker}.
 */
public class AnalyticsApplication extends Application {
  private Tracker tracker;

  private class UncaughtHandler extends ExceptionReporter {
    public UncaughtHandler(Tracker tracker, Thread.UncaughtExceptionHandler defHandler, Context context) {
      super(tracker, defHandler, context);
      setExceptionParser(new ExceptionDescriber());
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
      String description = getExceptionParser().getDescription(thread.getName(), ex);
      Log.d("exception","e:"+description);
      // Preferences are read from the outer application, so the stored value is visible to any
      // code opening the same "preferences" file.
      SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("error", description);
      // commit writes synchronously, unlike apply, so the description is on disk before the base
      // handler runs and the process may end.
      editor.commit();
      super.uncaughtException(thread, ex);
    }
  }

  private class ExceptionDescriber implements ExceptionParser {
    @Override
    public String getDescription(String threadName, Throwable throwable) {
      String description = describeLocation(throwable,"",true)+describeCauseChain(throwable.getCause());
      // Caps the description at 200 characters; the cause part is the first to be cut.
      if (description.length() > 200) description = description.substring(0, 200);
      return description;
    }
  }

  private String describeCauseChain(final Throwable cause) {
    Throwable selectedThrowable = cause;
    String description = "";
    // Walks the causes in order and stops at the first one that yields a non-empty location, or at
    // the end of the chain.
    while (selectedThrowable != null && description.isEmpty()) {
      description = describeLocation(selectedThrowable,"SF",false);
      selectedThrowable = selectedThrowable.getCause();
    }
    return description;
  }

  private String describeLocation(Throwable throwable, String constraint,boolean withCause) {
    for (StackTraceElement ste : throwable.getStackTrace()) {
      String className = ste.getClassName().toString().toLowerCase();
      // With an empty constraint the first frame is taken; otherwise the first frame whose
      // lowercased class name contains the constraint. No matching frame gives "".
      if (constraint.isEmpty() || (!constraint.isEmpty() && className.contains(constraint))) {
        return (withCause?throwable.toString():"")+"@" + ste.getFileName()+":"+String.valueOf(ste.getLineNumber());
      }
    }
    return "";
  }

  /**
   * Gets the default {@link Tracker} for this {@link Application}.
   * @return tracker
   */
  synchronized public Tracker getTracker() {
    // The method is synchronized, so concurrent first calls still create one tracker and install
    // the handler once.
    if (tracker == null) {
      tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXXX-X");
      Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
      UncaughtHandler handler = new UncaughtHandler(tracker, defaultHandler, this);
      Thread.setDefaultUncaughtExceptionHandler(handler);

    }
    return tracker;
  }

}
