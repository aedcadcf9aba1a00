package com.evrofen.a;

public class a {
  static {
    // Runs once at class initialization. If loading fails, this class is unusable.
    System.loadLibrary("a");
  }

  public String getValue() {
    return a();
  }

  // Implemented in the native library loaded above.
  public native String a();
}
