/*
 * Keeps the suspended state of PlaybackUseCase.fetch, namely key, the last result and a label. On
 * resume it marks label's sign bit and re-enters fetch with this object.
 */
package app.player;

public final class FetchContinuation extends ti.c_2 {
  public String key;
  public Object result;
  public int label;
  public final PlaybackUseCase outer;

  public FetchContinuation(PlaybackUseCase playbackUseCase, ti.c_2 continuation) {
    super(continuation);
    this.outer = playbackUseCase;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    this.label |= Integer.MIN_VALUE;
    return PlaybackUseCase.fetch(this.outer, null, this);
  }
}
