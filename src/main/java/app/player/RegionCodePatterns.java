/*
 * One case-insensitive regex that matches a listed tag such as MULTI, EN or US together with any
 * surrounding pipes, brackets, parentheses or spaces.
 */
package app.player;

import kotlin.text.Regex;

public abstract class RegionCodePatterns {
   public static final Regex pattern;

   static {
      Regex regionTag = new Regex("(?i)[\\|\\[\\(\\s]*(MULTI|EN|FR|IT|ES|DE|RU|TR|AR|NL|PT|PL|UK|US|IN|PK|CA|AU|BR)[\\|\\]\\)\\s]*");
      pattern = regionTag;
   }
}
