package com.jalralin.shotgallery.display;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A journaled LRU cache of files in one folder, despite its name; ImageCache keeps its thumbnails
 * here. Each entry is one file named by its key. The journal lists, in order, "CLEAN key size"
 * for each write, "READ key" for each hit and "REMOVE key" for each removal, so the use order and
 * the sizes are known again after a restart. RequestCallable trims the cache and compacts the
 * journal in the background.
 */
public final class LoadRequest {
    static final String JOURNAL_FILE = "journal";
    static final String JOURNAL_FILE_TMP = "journal.tmp";
    static final String MAGIC = "shotgallery.LoadRequest";
    static final String VERSION = "1";
    private static final String CLEAN = "CLEAN";
    private static final String READ = "READ";
    private static final String REMOVE = "REMOVE";

    private final File directory;
    private final File journalFile;
    private final File journalFileTmp;
    private final long maxSize;
    private long size = 0;
    Writer journalWriter;
    /**
     * Key to file size, least recently used first.
     */
    private final LinkedHashMap<String, Long> lruEntries = new LinkedHashMap<>(0, 0.75f, true);
    private int redundantOpCount;
    private final ExecutorService executorService = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, "LoadRequest");
                thread.setDaemon(true);
                return thread;
            });
    private final Callable<Void> cleanupCallable = new RequestCallable(this);

    private LoadRequest(File directory, long maxSize) {
        this.directory = directory;
        this.journalFile = new File(directory, JOURNAL_FILE);
        this.journalFileTmp = new File(directory, JOURNAL_FILE_TMP);
        this.maxSize = maxSize;
    }

    /**
     * Opens the cache in the folder, reading its journal when there is one. A journal that cannot
     * be read empties the folder and starts a new cache.
     */
    public static LoadRequest open(File directory, long maxSize) throws IOException {
        LoadRequest cache = new LoadRequest(directory, maxSize);
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
                cache.journalWriter = cache.newJournalWriter(true);
                return cache;
            } catch (IOException | NumberFormatException e) {
                cache.delete();
            }
        }
        directory.mkdirs();
        cache = new LoadRequest(directory, maxSize);
        cache.rebuildJournal();
        return cache;
    }

    private Writer newJournalWriter(boolean append) throws IOException {
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(append ? this.journalFile : this.journalFileTmp, append), StandardCharsets.US_ASCII));
    }

    private void readJournal() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(this.journalFile), StandardCharsets.US_ASCII));
        try {
            String magic = reader.readLine();
            String version = reader.readLine();
            if (!MAGIC.equals(magic) || !VERSION.equals(version)) {
                throw new IOException("unexpected journal header: " + magic + ", " + version);
            }
            int lineCount = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ");
                if (parts.length == 3 && CLEAN.equals(parts[0])) {
                    this.lruEntries.put(parts[1], Long.parseLong(parts[2]));
                } else if (parts.length == 2 && READ.equals(parts[0])) {
                    this.lruEntries.get(parts[1]);
                } else if (parts.length == 2 && REMOVE.equals(parts[0])) {
                    this.lruEntries.remove(parts[1]);
                } else {
                    throw new IOException("unexpected journal line: " + line);
                }
                lineCount++;
            }
            this.redundantOpCount = lineCount - this.lruEntries.size();
        } finally {
            reader.close();
        }
        // Files the journal does not list (a write cut short) are dropped.
        File[] files = this.directory.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (!name.equals(JOURNAL_FILE) && !this.lruEntries.containsKey(name)) {
                    file.delete();
                }
            }
        }
        for (Long length : this.lruEntries.values()) {
            this.size += length;
        }
    }

    /**
     * Writes a journal holding only the current entries, in use order, and replaces the old one.
     */
    synchronized void rebuildJournal() throws IOException {
        if (this.journalWriter != null) {
            this.journalWriter.close();
        }
        Writer writer = newJournalWriter(false);
        try {
            writer.write(MAGIC + "\n" + VERSION + "\n");
            for (Map.Entry<String, Long> entry : this.lruEntries.entrySet()) {
                writer.write(CLEAN + " " + entry.getKey() + " " + entry.getValue() + "\n");
            }
        } finally {
            writer.close();
        }
        if (!this.journalFileTmp.renameTo(this.journalFile)) {
            this.journalFile.delete();
            if (!this.journalFileTmp.renameTo(this.journalFile)) {
                throw new IOException("cannot replace " + this.journalFile);
            }
        }
        this.journalWriter = newJournalWriter(true);
    }

    static void resetRedundantOpCount(LoadRequest loadRequest) {
        loadRequest.redundantOpCount = 0;
    }

    /**
     * The journal is compacted once it holds at least 2000 lines that no longer matter, and no
     * fewer than the entries it keeps.
     */
    boolean journalRebuildRequired() {
        return this.redundantOpCount >= 2000 && this.redundantOpCount >= this.lruEntries.size();
    }

    /**
     * Removes the least recently used entries until the cache fits its maximum size.
     */
    synchronized void trimToSize() throws IOException {
        while (this.size > this.maxSize && !this.lruEntries.isEmpty()) {
            remove(this.lruEntries.keySet().iterator().next());
        }
    }

    /**
     * The stream of the entry's file, or null when there is no such entry. A hit makes the entry
     * the most recently used.
     */
    public synchronized InputStream get(String key) throws IOException {
        checkNotClosed();
        if (!this.lruEntries.containsKey(key)) {
            return null;
        }
        File file = new File(this.directory, key);
        if (!file.exists()) {
            remove(key);
            return null;
        }
        this.lruEntries.get(key);
        this.redundantOpCount++;
        this.journalWriter.write(READ + " " + key + "\n");
        if (journalRebuildRequired()) {
            this.executorService.submit(this.cleanupCallable);
        }
        return new FileInputStream(file);
    }

    /**
     * Stores the data under the key, replacing any earlier entry. The file is written aside and
     * then renamed, so a reader never sees half an entry.
     */
    public synchronized void put(String key, byte[] data) throws IOException {
        checkNotClosed();
        File tmp = new File(this.directory, key + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        File file = new File(this.directory, key);
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        }
        Long old = this.lruEntries.put(key, (long) data.length);
        if (old != null) {
            this.size -= old;
            this.redundantOpCount++;
        }
        this.size += data.length;
        this.journalWriter.write(CLEAN + " " + key + " " + data.length + "\n");
        this.journalWriter.flush();
        if (this.size > this.maxSize || journalRebuildRequired()) {
            this.executorService.submit(this.cleanupCallable);
        }
    }

    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        Long length = this.lruEntries.remove(key);
        if (length == null) {
            return false;
        }
        File file = new File(this.directory, key);
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
        this.size -= length;
        this.redundantOpCount++;
        this.journalWriter.write(REMOVE + " " + key + "\n");
        if (journalRebuildRequired()) {
            this.executorService.submit(this.cleanupCallable);
        }
        return true;
    }

    public synchronized boolean isClosed() {
        return this.journalWriter == null;
    }

    private void checkNotClosed() {
        if (this.journalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
        this.journalWriter.flush();
    }

    public synchronized void close() throws IOException {
        if (this.journalWriter == null) {
            return;
        }
        trimToSize();
        this.journalWriter.close();
        this.journalWriter = null;
    }

    /**
     * Closes the cache and deletes the folder's files, entries and journal alike.
     */
    public void delete() throws IOException {
        close();
        File[] files = this.directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    throw new IOException("cannot delete " + file);
                }
            }
        }
    }
}
