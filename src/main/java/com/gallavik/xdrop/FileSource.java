/*
 * Contract for any object that can hand out a java.io.File.
 */
package com.gallavik.xdrop;

import java.io.File;

public interface FileSource {
    File getFile();
}
