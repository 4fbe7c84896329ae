/*
 * Final class with no fields or methods beyond the default constructor.
 */
package io.unico.internal;

public final class Placeholder {
}
