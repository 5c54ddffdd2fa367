/*
 * Caps the UTF-8 byte length of an edited text field at 18 bytes by working out how many bytes the
 * edit may add and trimming the incoming text to fit. It follows the InputFilter contract: null
 * keeps the input unchanged, an empty sequence rejects it, and any other sequence replaces it. Any
 * failure while encoding rejects the input.
 */
package com.gallavik.xdrop;

import android.text.InputFilter;
import android.text.Spanned;

import com.gallavik.xdrop.profile.ProfileSettingsActivity;

public final class ByteLengthInputFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int defaultRequest = ProfileSettingsActivity.DEFAULT_REQUEST;
        CharSequence filterSequence = "";
        try {
            // The span being replaced frees its bytes, so they are subtracted from the current
            // total below.
            int replacedLength = dest.subSequence(dstart, dend).toString().getBytes("UTF-8").length;
            int destByteLength = dest.toString().getBytes("UTF-8").length;
            int inputByteLength = source.subSequence(start, end).toString().getBytes("UTF-8").length;
            int maxByteLength = 18;
            // Bytes left for the new text, e.g. a 15-byte field replacing a 3-byte span leaves 18
            // - (15 - 3) = 6.
            int remainingBytes = maxByteLength - (destByteLength - replacedLength);
            // The field is already full, so the input is rejected entirely.
            if ((remainingBytes) <= 0) {
                return filterSequence;
            }
            // The whole input fits, so null keeps it as typed.
            if ((remainingBytes) >= inputByteLength) {
                return null;
            }
            // Counts down the remaining budget one character at a time to find the longest prefix
            // that fits.
            int accumulatedLength = remainingBytes;
            int charIndex = 0;
            while (charIndex < end - start) {
                accumulatedLength -= source.subSequence(start + charIndex, start + charIndex + 1).toString().getBytes("UTF-8").length;
                // The budget is used exactly, so characters up to and including this one are kept.
                if (accumulatedLength == 0) {
                    accumulatedLength = charIndex + 1;
                    charIndex = accumulatedLength;
                    break;
                } else if (accumulatedLength < 0) {
                    // The budget is overshot, so this character is dropped and only the ones
                    // before it are kept. Example with 4 bytes left and input "ab" plus a 3-byte
                    // character: 4-1=3, 3-1=2, 2-3=-1, so charIndex ends at 2 and "ab" is kept.
                    accumulatedLength = charIndex + 1;
                    charIndex = accumulatedLength;
                    charIndex--;
                    break;
                }
                charIndex++;
            }
            // When not even the first character fits, the input is rejected; otherwise the fitting
            // prefix replaces it.
            return charIndex <= 0 ? filterSequence : source.subSequence(start, start + charIndex);
        } catch (Exception unused) {
            return filterSequence;
        }
    }
}
