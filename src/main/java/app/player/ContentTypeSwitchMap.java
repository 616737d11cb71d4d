/*
 * Declares an empty abstract class that has no members.
 */
package app.player;

public abstract class ContentTypeSwitchMap {}
