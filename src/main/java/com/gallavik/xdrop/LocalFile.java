/*
 * DataFile backed by a java.io.File, with byte reads and writes going through a RandomAccessFile.
 * open must be called before read or writeBytes, which throw an IOException while no file is open;
 * close releases it without throwing. Path queries and file operations delegate to File, so
 * failures show up as false or null results rather than exceptions. Listings and getParent wrap
 * each result in a new LocalFile.
 */
package com.gallavik.xdrop;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public final class LocalFile extends DataFile {

  /**
   * Stays null until open is called; open replaces it on each call.
   */
  public RandomAccessFile randomAccess;

  public final File file;

  public LocalFile(LocalFile parent, String path) {
    this.file = new File(parent.file, path);
  }

  public LocalFile(String path) {
    this.file = new File(path);
  }

  public LocalFile(File file) {
    this.file = file;
  }

  @Override
  public void setTime(int posMode, long pos) throws IOException {
    this.randomAccess.seek(pos);
  }

  @Override
  public void setLength(long length) {
    this.file.setLastModified(length);
  }

  @Override
  public File getFile() {
    return this.file;
  }

  @Override
  public Uri getUri() {
    return Uri.fromFile(this.file);
  }

  @Override
  public void writeBytes(byte[] buf, int n) throws IOException {
    if (this.randomAccess == null)
      throw new IOException("Target file do not opened!");

    this.randomAccess.write(buf, 0, n);
  }

  @Override
  public boolean canRead() {
    return this.file.canRead();
  }

  @Override
  public boolean canWrite() {
    return this.file.canWrite();
  }

  @Override
  public void close() {
    // Closes quietly, so calling close before open or twice does not throw.
    DisplayUtils.closeStreamQuietly(this.randomAccess);
  }

  @Override
  public boolean createNewFile() {
    try {
      // False both when the file already exists and when creation fails with an IOException.
      return this.file.createNewFile();
    } catch (IOException e) {
      return false;
    }
  }

  @Override
  public void delete() {
    this.file.delete();
  }

  @Override
  public boolean exists() {
    return this.file.exists();
  }

  @Override
  public String getAbsolutePath() {
    return this.file.getAbsolutePath();
  }

  @Override
  public String getName() {
    return this.file.getName();
  }

  @Override
  public DataFile getParent() {
    File parent = this.file.getParentFile();
    // A path with no parent, such as a bare name, gives null instead of a wrapper.
    return parent != null ? new LocalFile(parent) : null;
  }

  @Override
  public boolean isDirectory() {
    return this.file.isDirectory();
  }

  @Override
  public boolean isHidden() {
    return this.file.isHidden();
  }

  @Override
  public boolean isLocal() {
    return true;
  }

  @Override
  public long lastModified() {
    return this.file.lastModified();
  }

  @Override
  public long length() {
    return this.file.length();
  }

  @Override
  public DataFile[] listFiles() {
    File[] files = this.file.listFiles();
    // File.listFiles returns null when the path is not a directory or cannot be read; that null is
    // passed on.
    if (files == null) {
      return null;
    }
    ArrayList list = new ArrayList();
    for (int i = 0; i < files.length; i++) {
      File file = files[i];
      list.add(new LocalFile(file));
    }
    return (DataFile[]) list.toArray(new DataFile[0]);
  }

  @Override
  public DataFile[] listFiles(ItemFilter filter) {
    // The ItemFilter is adapted to a java.io filter so only accepted entries are wrapped.
    DelegatingFileFilter fileFilter = new DelegatingFileFilter(filter);
    File[] files = this.file.listFiles(fileFilter);
    if (files == null) {
      return null;
    }
    ArrayList list = new ArrayList();
    for (File file : files) {
      list.add(new LocalFile(file));
    }
    return (DataFile[]) list.toArray(new DataFile[0]);
  }

  @Override
  public boolean mkdirs() {
    return this.file.mkdirs();
  }

  @Override
  public void open(int flags) throws FileNotFoundException {
    // Flag 1 opens read-only; any other value opens read-write, which creates the file if it is
    // missing.
    String mode = flags == 1 ? "r" : "rw";
    this.randomAccess = new RandomAccessFile(this.file, mode);
  }

  @Override
  public int read(byte[] buf) throws IOException {
    if (this.randomAccess != null)
      return this.randomAccess.read(buf);
    throw new IOException("Target file do not opened!");
  }

  @Override
  public int read(byte[] buf, int n) throws IOException {
    if (this.randomAccess != null)
      return this.randomAccess.read(buf, 0, n);
    throw new IOException("Target file do not opened!");
  }

  @Override
  public boolean renameTo(DataFile file) {
    // The target must be a LocalFile; another DataFile type causes a ClassCastException.
    File file1 = ((LocalFile) file).file;
    return this.file.renameTo(file1);
  }

  /**
   * Moves this file to newName: a full path when it holds a separator, else a name in the same
   * folder. A file already there is replaced.
   */
  @Override
  public boolean renameTo2(String newName) {
    File target = newName.indexOf(File.separatorChar) >= 0 ? new File(newName) : new File(this.file.getParentFile(), newName);
    // The equality check keeps a rename onto the file's own path from deleting the file.
    if (target.exists() && !target.equals(this.file)) {
      target.delete();
    }
    return this.file.renameTo(target);
  }
}
