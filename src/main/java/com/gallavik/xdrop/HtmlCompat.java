/*
 * Static pass-throughs to the platform Html methods that take flags or handlers. They convert HTML
 * to styled text and back and return the platform result as is.
 */
package com.gallavik.xdrop;

import android.text.Html;
import android.text.Spanned;

@SuppressWarnings("deprecation")
public abstract class HtmlCompat {

	public static Spanned fromHtml(String source, int flags2) {
		
		return Html.fromHtml(source, flags2);
    }


	public static Spanned fromHtmlWithOptions(String source, int flags2,
											Html.ImageGetter imageGetter,
											Html.TagHandler tagHandler) {
		
		return Html.fromHtml(source, flags2, imageGetter, tagHandler);
	}

	public static String toHtml(Spanned text, int option) {
		
		return Html.toHtml(text, option);
	}
}
