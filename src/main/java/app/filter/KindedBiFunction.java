/*
 * Wraps a Kotlin Function2 as a java.util.function.BiFunction. Kind 0 casts the target to
 * ReliabilityCounterUpdater and passes a String and an int[]. Every other kind casts it to
 * AdjustmentFunctionAdapter and passes the arguments unchanged.
 */
package app.filter;

import java.util.function.BiFunction;

import kotlin.jvm.functions.Function2;

// Adapts one of the filter lambdas to a BiFunction; kind picks the lambda type.
public final class KindedBiFunction implements BiFunction {

  public final int kind;

  public final Function2 target;

  @Override
  public final Object apply(Object first, Object second) {
    switch (this.kind) {
      case 0:
        return ((ReliabilityCounterUpdater) this.target).invoke((String) first, (int[]) second);
      case 1:
        // The result is cast to Integer, so a target returning anything else fails with
        // ClassCastException here.
        return (Integer) ((AdjustmentFunctionAdapter) this.target).invoke(first, second);
      default:
        return (Integer) ((AdjustmentFunctionAdapter) this.target).invoke(first, second);
      }
  }

  public KindedBiFunction(Function2 target, int kind) {
    this.kind = kind;
    this.target = target;
  }
}
