package app.renvalor.util;

import fd.k_2;

public abstract class SharedRegistry {
  /**
   * Single shared k_2, created once when the class loads and never replaced.
   */
  public static final k_2 instance = new k_2();
}
