package app.renvalor.util;

import com.google.gson.Gson;

public abstract class SharedRegistry {
  /**
   * Single shared Gson, created once when the class loads and never replaced.
   */
  public static final Gson instance = new Gson();
}
