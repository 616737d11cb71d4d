package core.types;

import names.TypeRef;

public abstract class ClassConstants {

  /**
   * One reference to java.lang.Class, built once when the class loads.
   */
  public static final TypeRef JAVA_LANG_CLASS = new TypeRef("java.lang.Class");

  public ClassConstants() {
    super();
  }
}
