/*
 * Keeps SingleLineTransformationMethod's single-line result but upper-cases it by the rules of the
 * locale field, so the output depends on that field when the text is shown. A null result stays
 * null.
 */
package com.gallavik.xdrop;

import android.text.method.SingleLineTransformationMethod;
import android.view.View;

import java.util.Locale;

public final class UpperCaseSingleLineTransformation extends SingleLineTransformationMethod {
    @Override
    public final CharSequence getTransformation(CharSequence charSequence, View view) {
        CharSequence s = super.getTransformation(charSequence, view);
        return s != null ? s.toString().toUpperCase(this.locale) : null;
    }

    public Locale locale;
}
