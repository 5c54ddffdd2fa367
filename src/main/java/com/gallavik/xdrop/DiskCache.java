/*
 * Keeps an LRU index of keyed file groups on disk and rebuilds it from an append-only journal.
 * open() either replays the journal through readJournal and processJournal or starts fresh with
 * rebuild. Later get, edit, completeEdit and remove change lruEntries, size and opCount under the
 * cache lock and append one journal line each. Reads and removals add redundant lines. When size
 * passes maxSize or needsRebuild holds, the shared cleanupCallable is queued on a one-thread
 * executor. A null writer marks the cache closed.
 */
package com.gallavik.xdrop;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A size-bounded cache of files on disk, least recently used first out. A journal in the
 * directory records each edit (DIRTY), publish (CLEAN with the value lengths), removal (REMOVE)
 * and read (READ), so the index survives restarts. Edits go through a QrCodeDetector editor made
 * by edit(); completeEdit publishes or drops what it wrote. Trimming and journal compaction run
 * on a background thread (FlushTask).
 */
public final class DiskCache implements Closeable {
    static final String JOURNAL_FILE = "journal";
    /**
     * rebuild writes the new journal here first and then renames it over the real one.
     */
    static final String JOURNAL_FILE_TEMP = "journal.tmp";
    /**
     * Holds the previous journal while rebuild swaps files; open uses it to recover from a crash
     * between the two renames.
     */
    static final String JOURNAL_FILE_BACKUP = "journal.bkp";
    /**
     * First header line; readJournal rejects a journal unless the header is this, VERSION_1,
     * appVersion, valueCount and a blank line.
     */
    static final String MAGIC = "libcore.io.DiskLruCache";
    static final String VERSION_1 = "1";
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";
    private static final String READ = "READ";
    /** The journal is rewritten once it holds this many redundant lines (and more than entries). */
    private static final int REDUNDANT_OP_COMPACT_THRESHOLD = 2000;

    public final File directory;
    public final File journalFile;
    public final File journalFileTmp;
    public final File journalFileBackup;
    public final int appVersion;
    public final int valueCount;
    public long maxSize;
    /**
     * Sum of the byte lengths of all published values: processJournal sets it on open,
     * completeEdit adds each change and remove subtracts.
     */
    public long size;
    /**
     * Appends to the journal; null means closed, which checkNotClosed and isClosed test.
     */
    public Writer writer;
    /**
     * Access order (third argument true): every get on the map, including those in edit and
     * remove, moves the key to the end, so the iterator's first entry is the least recently used
     * one that trimToSize evicts.
     */
    public final LinkedHashMap<String, CacheEntry> lruEntries = new LinkedHashMap<String, CacheEntry>(0, 0.75f, true);
    /** Journal lines written since the last rebuild that no longer describe the index. */
    public int opCount;
    /**
     * Stamped on an entry at each successful commit.
     */
    public long nextSequenceNumber;
    /**
     * Core size 0, maximum 1: at most one cleanup runs at a time, queued ones run in turn, and the
     * idle thread ends after 60 seconds.
     */
    public final ThreadPoolExecutor executorService =
            new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    public final FlushTask cleanupCallable = new FlushTask(this);

    private DiskCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.journalFile = new File(directory, JOURNAL_FILE);
        this.journalFileTmp = new File(directory, JOURNAL_FILE_TEMP);
        this.journalFileBackup = new File(directory, JOURNAL_FILE_BACKUP);
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /** Opens the cache in directory, reading its journal, or starts an empty one. */
    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }
        // If both files exist, rebuild had already put the new journal in place, so the backup is
        // stale. If only the backup exists, the crash came between its renames, so the backup
        // becomes the journal again.
        File backupFile = new File(directory, JOURNAL_FILE_BACKUP);
        if (backupFile.exists()) {
            File journal = new File(directory, JOURNAL_FILE);
            if (journal.exists()) {
                backupFile.delete();
            } else {
                renameTo(backupFile, journal, false);
            }
        }
        DiskCache cache = new DiskCache(directory, appVersion, valueCount, maxSize);
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
                cache.processJournal();
                return cache;
            } catch (IOException journalIsCorrupt) {
                cache.delete();
            }
        }
        directory.mkdirs();
        cache = new DiskCache(directory, appVersion, valueCount, maxSize);
        cache.rebuild();
        return cache;
    }

    private void readJournal() throws IOException {
        LineReader reader = new LineReader(new FileInputStream(journalFile));
        try {
            String magic = reader.readLine();
            String version = reader.readLine();
            String appVersionString = reader.readLine();
            String valueCountString = reader.readLine();
            String blank = reader.readLine();
            if (!MAGIC.equals(magic) || !VERSION_1.equals(version)
                    || !Integer.toString(appVersion).equals(appVersionString)
                    || !Integer.toString(valueCount).equals(valueCountString) || !"".equals(blank)) {
                throw new IOException("unexpected journal header: [" + magic + ", " + version + ", "
                        + valueCountString + ", " + blank + "]");
            }
            // The loop's only exit is the EOFException thrown at the end of input.
            int lineCount = 0;
            while (true) {
                try {
                    readJournalLine(reader.readLine());
                    lineCount++;
                } catch (EOFException endOfJournal) {
                    break;
                }
            }
            // Lines beyond one per live key are redundant: 10 lines describing 3 keys give opCount
            // 7.
            opCount = lineCount - lruEntries.size();
        } finally {
            reader.close();
        }
        // A last line cut short by a crash would spoil later appends, so the journal is rewritten
        // from the parsed index instead.
        if (endsWithoutNewline(journalFile)) {
            rebuild();
        } else {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), CharsetHolder.charset));
        }
    }

    private static boolean endsWithoutNewline(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long length = raf.length();
            if (length == 0) {
                return false;
            }
            raf.seek(length - 1);
            return raf.read() != '\n';
        } finally {
            raf.close();
        }
    }

    private void readJournalLine(String line) throws IOException {
        // Lines read "KIND key [lengths...]". For "CLEAN k1 120 45", firstSpace is 5, the key is
        // "k1" and the lengths are "120 45". Comparing firstSpace with the word length as well as
        // startsWith makes the whole first word match.
        int firstSpace = line.indexOf(' ');
        if (firstSpace == -1) {
            throw new IOException("unexpected journal line: " + line);
        }
        int keyBegin = firstSpace + 1;
        int secondSpace = line.indexOf(' ', keyBegin);
        String key;
        if (secondSpace == -1) {
            key = line.substring(keyBegin);
            if (firstSpace == REMOVE.length() && line.startsWith(REMOVE)) {
                lruEntries.remove(key);
                return;
            }
        } else {
            key = line.substring(keyBegin, secondSpace);
        }
        // Any line other than REMOVE creates the entry if it is missing.
        CacheEntry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new CacheEntry(this, key);
            lruEntries.put(key, entry);
        }
        if (secondSpace != -1 && firstSpace == CLEAN.length() && line.startsWith(CLEAN)) {
            entry.readable = true;
            entry.currentEditor = null;
            if (!entry.setLengths(line.substring(secondSpace + 1).split(" "))) {
                throw new IOException("unexpected journal line: " + line);
            }
        } else if (secondSpace == -1 && firstSpace == DIRTY.length() && line.startsWith(DIRTY)) {
            // The edit stays open unless a later CLEAN or REMOVE line ends it; processJournal
            // drops entries still open.
            entry.currentEditor = new QrCodeDetector(this, entry);
        } else if (!(secondSpace == -1 && firstSpace == READ.length() && line.startsWith(READ))) {
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /** Sums the sizes of published entries and drops the ones left half-written. */
    private void processJournal() throws IOException {
        // A temp file left by an interrupted rebuild is discarded.
        deleteIfExists(journalFileTmp);
        for (Iterator<CacheEntry> i = lruEntries.values().iterator(); i.hasNext(); ) {
            CacheEntry entry = i.next();
            if (entry.currentEditor == null) {
                for (int t = 0; t < valueCount; t++) {
                    size += entry.lengths[t];
                }
            } else {
                // Half-written entries lose both their clean and dirty files and leave the index.
                entry.currentEditor = null;
                for (int t = 0; t < valueCount; t++) {
                    deleteIfExists(entry.cleanFiles[t]);
                    deleteIfExists(entry.dirtyFiles[t]);
                }
                i.remove();
            }
        }
    }

    /** Rewrites the journal with one line per entry, replacing the current one atomically. */
    public synchronized void rebuild() throws IOException {
        // The old writer is closed before its file is renamed away.
        if (writer != null) {
            writer.close();
        }
        Writer tmp = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFileTmp), CharsetHolder.charset));
        try {
            tmp.write(MAGIC + "\n" + VERSION_1 + "\n" + appVersion + "\n" + valueCount + "\n\n");
            for (CacheEntry entry : lruEntries.values()) {
                // Entries still being edited stay DIRTY, so their later commit appends a matching
                // CLEAN.
                if (entry.currentEditor != null) {
                    tmp.write(DIRTY + ' ' + entry.key + '\n');
                } else {
                    tmp.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
                }
            }
        } finally {
            tmp.close();
        }
        // Swap order: journal to backup, temp to journal, then delete the backup; open repairs a
        // crash at any step.
        if (journalFile.exists()) {
            renameTo(journalFile, journalFileBackup, true);
        }
        renameTo(journalFileTmp, journalFile, false);
        journalFileBackup.delete();
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), CharsetHolder.charset));
    }

    private static void deleteIfExists(File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException();
        }
    }

    private static void renameTo(File from, File to, boolean deleteDestination) throws IOException {
        if (deleteDestination) {
            deleteIfExists(to);
        }
        if (!from.renameTo(to)) {
            throw new IOException();
        }
    }

    /** The published entry for key (its cleanFiles hold the values), or null. */
    public synchronized CacheEntry get(String key) throws IOException {
        // A readable entry counts as missing if any of its clean files is gone.
        checkNotClosed();
        CacheEntry entry = lruEntries.get(key);
        if (entry == null || !entry.readable) {
            return null;
        }
        for (File file : entry.cleanFiles) {
            if (!file.exists()) {
                return null;
            }
        }
        // Each READ line is redundant, so it adds to opCount and may trigger compaction.
        opCount++;
        writer.append(READ).append(' ').append(key).append('\n');
        if (needsRebuild()) {
            executorService.submit(cleanupCallable);
        }
        return entry;
    }

    /** An editor for key, or null while another edit of it is in progress. */
    public synchronized QrCodeDetector edit(String key) throws IOException {
        checkNotClosed();
        CacheEntry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new CacheEntry(this, key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            // One editor per key; a second edit() returns null until the first completes.
            return null;
        }
        QrCodeDetector editor = new QrCodeDetector(this, entry);
        entry.currentEditor = editor;
        // DIRTY is flushed at once, so after a crash mid-edit open sees the open edit and deletes
        // its partial files.
        writer.append(DIRTY).append(' ').append(key).append('\n');
        writer.flush();
        return editor;
    }

    /** Publishes (success) or drops what the editor wrote, and ends the edit. */
    public static void completeEdit(DiskCache cache, QrCodeDetector editor, boolean success) throws IOException {
        synchronized (cache) {
            CacheEntry entry = (CacheEntry) editor.source;
            // Only the entry's current editor may complete; a stale one throws.
            if (entry.currentEditor != editor) {
                throw new IllegalStateException();
            }
            // The first commit of a new entry needs every index written. An unwritten index aborts
            // and throws. A written index whose dirty file is missing aborts quietly.
            if (success && !entry.readable) {
                boolean[] written = (boolean[]) editor.result;
                for (int i = 0; i < cache.valueCount; i++) {
                    if (!written[i]) {
                        editor.abort();
                        throw new IllegalStateException("Newly created entry didn't create value for index " + i);
                    }
                    if (!entry.dirtyFiles[i].exists()) {
                        editor.abort();
                        return;
                    }
                }
            }
            // On success each dirty file replaces its clean one and size moves by the difference:
            // size 1000, old length 100, new 250 gives 1150. On failure the dirty files are
            // deleted.
            for (int i = 0; i < cache.valueCount; i++) {
                File dirty = entry.dirtyFiles[i];
                if (success) {
                    if (dirty.exists()) {
                        File clean = entry.cleanFiles[i];
                        dirty.renameTo(clean);
                        long oldLength = entry.lengths[i];
                        long newLength = clean.length();
                        entry.lengths[i] = newLength;
                        cache.size = cache.size - oldLength + newLength;
                    }
                } else {
                    deleteIfExists(dirty);
                }
            }
            cache.opCount++;
            entry.currentEditor = null;
            // The non-short-circuit | keeps an entry that was already readable after a failed edit
            // (with its old values, logged CLEAN). A failed first edit is logged REMOVE and leaves
            // the index.
            if (entry.readable | success) {
                entry.readable = true;
                cache.writer.append(CLEAN).append(' ').append(entry.key).append(entry.getLengths()).append('\n');
                if (success) {
                    entry.sequenceNumber = cache.nextSequenceNumber++;
                }
            } else {
                cache.lruEntries.remove(entry.key);
                cache.writer.append(REMOVE).append(' ').append(entry.key).append('\n');
            }
            cache.writer.flush();
            // Trimming and compaction run off the caller's thread.
            if (cache.size > cache.maxSize || cache.needsRebuild()) {
                cache.executorService.submit(cache.cleanupCallable);
            }
        }
    }

    /** True when the journal holds enough redundant lines to be worth rewriting. */
    public boolean needsRebuild() {
        // Both bounds must hold: 2500 redundant lines over 3000 entries wait, while 2500 over 2000
        // entries rebuild.
        return opCount >= REDUNDANT_OP_COMPACT_THRESHOLD && opCount >= lruEntries.size();
    }

    /** Drops the entry for key unless it is being edited; true when something was removed. */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        CacheEntry entry = lruEntries.get(key);
        // An entry being edited cannot be removed, and false is returned.
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            File file = entry.cleanFiles[i];
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
            // Lengths are zeroed so the freed bytes leave size.
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        opCount++;
        writer.append(REMOVE).append(' ').append(key).append('\n');
        lruEntries.remove(key);
        if (needsRebuild()) {
            executorService.submit(cleanupCallable);
        }
        return true;
    }

    /** Removes least recently used entries until the cache fits maxSize. */
    public void trimToSize() throws IOException {
        while (size > maxSize) {
            // The head of the access-ordered map is the least recently used key.
            Map.Entry<String, CacheEntry> toEvict = lruEntries.entrySet().iterator().next();
            remove(toEvict.getKey());
        }
    }

    private void checkNotClosed() {
        if (writer == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    public synchronized boolean isClosed() {
        return writer == null;
    }

    /** Drops unfinished edits and closes the journal. */
    @Override
    public synchronized void close() throws IOException {
        if (writer == null) {
            return;
        }
        // Editors are aborted over a copy, so the map can change during the loop.
        for (CacheEntry entry : new ArrayList<CacheEntry>(lruEntries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abort();
            }
        }
        // Trimming must come before the writer closes, because remove appends to the journal.
        trimToSize();
        writer.close();
        // From here on checkNotClosed throws, and a second close returns at once.
        writer = null;
    }

    /** Closes the cache and deletes everything in its directory. */
    public void delete() throws IOException {
        close();
        // listFiles gives null when the directory cannot be listed; only files directly inside are
        // deleted, and failed deletes are ignored.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
