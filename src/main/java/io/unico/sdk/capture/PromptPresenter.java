/*
 * Shows a prompt from a Context, three strings and two callbacks; it also attaches a
 * ResultListener, returns its text and dismisses.
 */
package io.unico.sdk.capture;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface PromptPresenter {
    void show(Context context, String birthDate, String email, String phone, Function0<Unit> name, Function0<Unit> name2);

    void attach(ResultListener name);

    String currentText();

    void dismiss();
}
