package app.player;

/** The fragment component as LivePlayerScreen's Hilt base sees it (FragmentComponent implements it). */
public interface PlayerScreenInjector {
}
