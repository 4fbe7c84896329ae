/*
 * A Mapper that turns each ActionEvent into a Boolean verdict, adding no members.
 */
package io.unico.sdk.capture;

public interface ActionEventFilter extends Mapper<ActionEvent, Boolean> {
}
