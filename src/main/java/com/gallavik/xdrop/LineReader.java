/*
 * Reads newline-terminated lines from a file stream through an 8192-byte buffer and decodes each
 * line with the charset from CharsetHolder. pos and end mark the unread window of buf; readLine
 * refills the window when it is empty and scans it for byte 10. close nulls buf, so any later read
 * throws. Both methods lock on the input stream, so one reader can be shared across threads.
 */
package com.gallavik.xdrop;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class LineReader implements Closeable {
  public final Charset charset;
  public byte[] buf;
  public int end;
  public final InputStream input;
  public int pos;

  public LineReader(FileInputStream inputStream) {
    Charset defaultCharset = CharsetHolder.charset;
    if (defaultCharset != null) {
      if (!defaultCharset.equals(defaultCharset)) {
        throw new IllegalArgumentException("Unsupported encoding");
      }
      this.input = inputStream;
      this.charset = defaultCharset;
      this.buf = new byte[8192];
      return;
    }
    throw null;
  }

  @Override
  public final void close() throws IOException {
    synchronized (this.input) {
      if (this.buf != null) {
        this.buf = null;
        this.input.close();
      }
    }
  }

  public final String readLine() throws IOException {
    synchronized (this.input) {
      if (this.buf == null) {
        throw new IOException("LineReader is closed");
      }
      // Bytes left over from the previous fill are kept for the next line; reaching end of stream
      // here throws EOFException instead of returning null.
      if (this.pos >= this.end) {
        InputStream inputStream = this.input;
        byte[] buffer = this.buf;
        int read = inputStream.read(buffer, 0, buffer.length);
        if (read == -1) {
          throw new EOFException();
        }
        this.pos = 0;
        this.end = read;
      }
      int index = this.pos;
      while (true) {
        int limit = this.end;
        if (index != limit) {
          byte[] buffer = this.buf;
          if (buffer[index] == 10) {
            int start = this.pos;
            int lineEnd = index;
            if (index != start) {
              int previous = index - 1;
              // A carriage return just before the newline is dropped, so "ab\r\n" gives "ab"; for
              // an empty line the check is skipped so it never reads before pos.
              if (buffer[previous] == 13) {
                lineEnd = previous;
              }
            }
            String line = new String(buffer, start, lineEnd - start, this.charset.name());
            this.pos = index + 1;
            return line;
          }
          index++;
        } else {
          // No newline in the buffered bytes: they are copied into a CharsetByteStream sized to
          // them plus 80, and the buffer is refilled until a newline turns up.
          CharsetByteStream lineBuffer = new CharsetByteStream(this, (limit - this.pos) + 80);
          while (true) {
            byte[] pending = this.buf;
            int start = this.pos;
            lineBuffer.write(pending, start, this.end - start);
            this.end = -1;
            InputStream inputStream = this.input;
            byte[] buffer = this.buf;
            int read = inputStream.read(buffer, 0, buffer.length);
            // If the stream ends before a newline, the partial line collected so far is discarded.
            if (read == -1) {
              throw new EOFException();
            }
            this.pos = 0;
            this.end = read;
            int scan = this.pos;
            while (true) {
              int scanEnd = this.end;
              if (scan == scanEnd) {
                break;
              }
              byte[] current = this.buf;
              if (current[scan] == 10) {
                int lineStart = this.pos;
                if (scan != lineStart) {
                  lineBuffer.write(current, lineStart, scan - lineStart);
                }
                this.pos = scan + 1;
                return lineBuffer.toString();
              }
              scan++;
            }
          }
        }
      }
    }
  }
}
