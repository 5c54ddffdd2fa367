/*
 * Records a file's version code, flags, modification time and size as a fixed 24-byte binary
 * stamp, and compares stamps by all four values. write stores them big-endian as int, int, long,
 * long, and read expects that same order, so the two methods must change together.
 */
package com.gallavik.xdrop;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class FileStamp {
    public final int versionCode;
    public final int flags;
    public final long modifiedTime;
    public final long fileSize;

    public FileStamp(int versionCode, int flags, long modifiedTime, long fileSize) {
        this.versionCode = versionCode;
        this.flags = flags;
        this.modifiedTime = modifiedTime;
        this.fileSize = fileSize;
    }

    /**
     * Fails with EOFException if the file holds fewer than 24 bytes; bytes after the first 24 are
     * ignored.
     */
    public static FileStamp read(File file) throws IOException {
        try (DataInputStream stream = new DataInputStream(new FileInputStream(file))) {
            return new FileStamp(stream.readInt(), stream.readInt(),
                    stream.readLong(), stream.readLong());
        }
    }

    public final void write(File file) throws IOException {
        // The delete result is not checked; opening the output stream then creates or truncates
        // the file.
        file.delete();
        try (DataOutputStream stream = new DataOutputStream(new FileOutputStream(file))) {
            stream.writeInt(versionCode);
            stream.writeInt(flags);
            stream.writeLong(modifiedTime);
            stream.writeLong(fileSize);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof FileStamp)) {
            return false;
        }
        FileStamp that = (FileStamp) obj;
        return this.flags == that.flags && this.modifiedTime == that.modifiedTime &&
                this.versionCode == that.versionCode && this.fileSize == that.fileSize;
    }

    @Override
    public final int hashCode() {
        // Hashes the same four fields that equals compares, so equal stamps hash alike.
        return Objects.hash(flags, modifiedTime, versionCode, fileSize);
    }
}
