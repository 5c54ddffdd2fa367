/*
 * Passes text through to a wrapped Appendable and writes two spaces first whenever output resumes
 * after a newline. The lineStart flag carries that state across calls, so text split over several
 * appends is indented only once per line.
 */
package com.gallavik.xdrop;

import java.io.IOException;

// Writes to the wrapped Appendable, indenting every line by two spaces
public final class IndentingAppendable implements Appendable {

   public final Appendable delegate;
   /**
    * Starts true, so the very first output is indented.
    */
   public boolean lineStart = true;


   public IndentingAppendable(Appendable delegate) {
      this.delegate = delegate;
   }

   @Override
   public final Appendable append(CharSequence sequence) throws IOException {
      // A null sequence writes nothing itself but still emits the indent when at line start.
      return this.append(sequence, 0, (int)(sequence == null?0:sequence.length()));
   }

   @Override
   public final Appendable append(CharSequence sequence, int start, int end) throws IOException {
      if(sequence == null) {
         sequence = "";
      }

      boolean lineStart = this.lineStart;
      Appendable delegate = this.delegate;
      if(lineStart) {
         this.lineStart = false;
         delegate.append("  ");
      }

      // Only the character at end - 1 sets the flag, so newlines earlier in the range add no
      // indent; an empty sequence clears it.
      if(sequence.length() > 0 && sequence.charAt(end - 1) == 10) {
         lineStart = true;
      } else {
         lineStart = false;
      }

      this.lineStart = lineStart;
      delegate.append(sequence, start, end);
      return this;
   }

   @Override
   public final Appendable append(char c) throws IOException {
      boolean lineStart = this.lineStart;
      Appendable delegate = this.delegate;
      if(lineStart) {
         this.lineStart = false;
         delegate.append("  ");
      }

      boolean newLine;
      // A newline makes the next append start with the indent.
      if(c == 10) {
         newLine = true;
      } else {
         newLine = false;
      }

      this.lineStart = newLine;
      delegate.append(c);
      return this;
   }
}
