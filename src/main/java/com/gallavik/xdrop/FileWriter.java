/*
 * Declares one method that writes a data object to a file using Options and returns a boolean.
 */
package com.gallavik.xdrop;

import java.io.File;

public interface FileWriter {
    boolean writeToFile(Object data, File file, Options options);
}
