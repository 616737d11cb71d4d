package app.player;

/** The fragment component as PlayerFragment's Hilt base sees it (FragmentComponent implements it). */
public interface PlayerFragmentInjector {
}
