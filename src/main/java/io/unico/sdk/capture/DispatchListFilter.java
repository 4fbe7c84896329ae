/*
 * A Mapper from a list of DispatchItem values to one Boolean verdict.
 */
package io.unico.sdk.capture;

import java.util.List;

public interface DispatchListFilter extends Mapper<List<? extends DispatchItem>, Boolean> {
}
