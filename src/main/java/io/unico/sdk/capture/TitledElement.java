/*
 * Element whose title setter returns an element for chaining, plus an apply step that takes pivot
 * and gravity data.
 */
package io.unico.sdk.capture;

public interface TitledElement {

  TitledElement setTitle(String title);

  void apply(PivotInfo acceptData, GravityInfo gravityInfo);
}
