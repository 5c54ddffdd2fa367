/*
 * Exception base carrying an integer code together with either a cause or a message.
 */
package com.gallavik.xdrop;

public abstract class ErrorCodeException extends Exception {

   public final int code;


   public ErrorCodeException(int code, Exception cause) {
      super(cause);
      this.code = code;
   }

   public ErrorCodeException(int code, String message) {
      super(message);
      this.code = code;
   }

   @Override
   public final String toString() {
      String message = this.getLocalizedMessage();
      // Prints as class name plus code and message, e.g. code 7 with message x gives ClassName: [
      // code = 7, msg = x].
      StringBuilder builder = (new StringBuilder()).append(this.getClass().getName()).append(": [ code = ").append(this.code).append(", msg = ");
      return builder.append(message).append("]").toString();
   }
}
