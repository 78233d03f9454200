package com.evdavan.sdk.text.lines;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Disk cache of one file per entry ("key.0") with a text value beside it, kept under maxSize
 * bytes by dropping the least recently used entries. Every change is appended to the "journal"
 * file (DIRTY key / CLEAN key length value / REMOVE key / READ key), which open() replays, so the
 * entries and their order survive a restart. An edit writes "key.0.tmp" and only commit() makes
 * it the entry's file.
 */
public final class DiskLruCache {
    private static final String JOURNAL = "journal";
    private final File directory;
    private final String header;
    private final long maxSize;
    /** Access order: the first entry is the least recently used. */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(0, 0.75f, true);
    private long size;
    /**
     * Journal lines written since the last rebuild. record() uses it to decide when to compact.
     */
    private int redundantOps;
    private Writer journal;

    private static final class Entry {
        long length;
        String value = "";
        boolean readable;
        Editor editor;
    }

    private DiskLruCache(File directory, int appVersion, long maxSize) {
        this.directory = directory;
        // First line of the journal. A different appVersion makes open() ignore the old journal.
        this.header = "lib.disk.cache " + appVersion;
        this.maxSize = maxSize;
    }

    /**
     * A journal written under another appVersion is dropped; its files are left alone.
     */
    public static DiskLruCache open(File directory, int appVersion, long maxSize) throws IOException {
        DiskLruCache cache = new DiskLruCache(directory, appVersion, maxSize);
        directory.mkdirs();
        File journalFile = new File(directory, JOURNAL);
        if (journalFile.exists()) {
            LineReader reader = new LineReader(new FileInputStream(journalFile), Charsets.SUPPORTED);
            try {
                // On a header mismatch nothing is replayed, and rebuildJournal below replaces the
                // old file.
                if (cache.header.equals(reader.readLine())) {
                    while (true) {
                        // The loop ends only through EOFException. Splitting with limit 4 keeps
                        // spaces inside the value: "CLEAN k 42 a b" gives the value "a b".
                        cache.replay(reader.readLine().split(" ", 4));
                    }
                }
            } catch (EOFException end) {
                // a line cut short by a crash is never returned, so replay stops at the last whole one
            } finally {
                reader.close();
            }
        }
        // edits that were never committed or aborted are thrown away
        for (Iterator<Map.Entry<String, Entry>> it = cache.entries.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Entry> e = it.next();
            Entry entry = e.getValue();
            // An entry left DIRTY by a crash has its partial .tmp file deleted.
            if (entry.editor != null) {
                cache.file(e.getKey(), ".tmp").delete();
                entry.editor = null;
            }
            // Entries that were never committed drop out. size is rebuilt from the journal
            // lengths, not from file sizes on disk.
            if (entry.readable) {
                cache.size += entry.length;
            } else {
                it.remove();
            }
        }
        // Writes a compact journal before any new line is appended, and opens the writer record()
        // uses.
        cache.rebuildJournal();
        // A maxSize smaller than on the last run takes effect here.
        cache.trimToSize();
        return cache;
    }

    private void replay(String[] parts) {
        String key = parts[1];
        if (parts[0].equals("REMOVE")) {
            entries.remove(key);
            return;
        }
        // get() also moves the entry to the most recently used end, which is all READ needs
        Entry entry = entries.get(key);
        // READ or DIRTY for an unknown key creates an entry. It stays unreadable until a CLEAN
        // line.
        if (entry == null) {
            entry = new Entry();
            entries.put(key, entry);
        }
        if (parts[0].equals("CLEAN")) {
            entry.readable = true;
            entry.editor = null;
            entry.length = Long.parseLong(parts[2]);
            // Everything after the length, spaces included; empty when the line ends at the
            // length.
            entry.value = parts.length > 3 ? parts[3] : "";
        } else if (parts[0].equals("DIRTY")) {
            // Marks an edit in progress. A later CLEAN clears it and a later REMOVE drops the
            // entry.
            entry.editor = new Editor(key, entry);
        }
    }

    private File file(String key, String suffix) {
        return new File(directory, key + ".0" + suffix);
    }

    /**
     * Returns null when the key has no committed entry (or its file has gone).
     */
    public synchronized Snapshot get(String key) throws IOException {
        Entry entry = entries.get(key);
        // An entry with only an open edit is not readable yet.
        if (entry == null || !entry.readable) {
            return null;
        }
        InputStream in;
        try {
            in = new FileInputStream(file(key, ""));
        } catch (FileNotFoundException e) {
            // The file is gone, so no READ line is written and the entry stays listed.
            return null;
        }
        // entries.get above already moved the key to the most recently used end. This line lets
        // open() replay that move.
        record("READ " + key);
        // The caller owns the stream and must close the Snapshot.
        return new Snapshot(in, entry.value);
    }

    /**
     * Returns null while another edit of the same key is open.
     */
    public synchronized Editor edit(String key) throws IOException {
        Entry entry = entries.get(key);
        // A new key is listed before any data exists. It becomes readable only on commit.
        if (entry == null) {
            entry = new Entry();
            entries.put(key, entry);
        } else if (entry.editor != null) {
            return null;
        }
        entry.editor = new Editor(key, entry);
        record("DIRTY " + key);
        // Flushed at once, so after a crash open() sees the DIRTY line and deletes the .tmp file.
        journal.flush();
        return entry.editor;
    }

    public synchronized void flush() throws IOException {
        journal.flush();
    }

    private synchronized void complete(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        // A second commit or abort on the same editor does nothing.
        if (entry.editor != editor) {
            // already committed or aborted
            return;
        }
        entry.editor = null;
        File dirty = file(editor.key, ".tmp");
        // A commit that wrote no .tmp file keeps the old file and length, so only the value can
        // change.
        if (success && dirty.exists()) {
            File clean = file(editor.key, "");
            // The old file is deleted first, so the rename does not have to replace an existing
            // file.
            clean.delete();
            dirty.renameTo(clean);
            // size moves by the difference. For example, a 1000-byte file replaced by a 1500-byte
            // one adds 500.
            size += clean.length() - entry.length;
            entry.length = clean.length();
            entry.readable = true;
        } else {
            dirty.delete();
        }
        if (entry.readable) {
            if (success) {
                entry.value = editor.value;
            }
            record("CLEAN " + editor.key + " " + entry.length + " " + entry.value);
        } else {
            // An abort on a key that was never committed drops it from both the map and the
            // journal.
            entries.remove(editor.key);
            record("REMOVE " + editor.key);
        }
        // Evicts from the least recently used end until size fits within maxSize.
        trimToSize();
        journal.flush();
    }

    private void trimToSize() throws IOException {
        Iterator<Map.Entry<String, Entry>> it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Entry> e = it.next();
            // Entries being edited are skipped. If only those remain, size can stay above maxSize.
            if (e.getValue().editor == null) {
                it.remove();
                file(e.getKey(), "").delete();
                size -= e.getValue().length;
                journal.write("REMOVE " + e.getKey() + "\n");
                // Counted as redundant, so later record() calls compact the journal sooner.
                redundantOps++;
            }
        }
    }

    private void record(String line) throws IOException {
        journal.write(line + "\n");
        // once most lines are stale, the journal is rewritten from the entries
        if (++redundantOps >= 2000 && redundantOps >= entries.size()) {
            rebuildJournal();
        }
    }

    private void rebuildJournal() throws IOException {
        if (journal != null) {
            journal.close();
        }
        File tmp = new File(directory, JOURNAL + ".tmp");
        // Written to journal.tmp and then renamed, so a crash mid-write leaves the previous
        // journal in place.
        Writer writer = new OutputStreamWriter(new FileOutputStream(tmp), Charsets.SUPPORTED);
        try {
            writer.write(header + "\n");
            for (Map.Entry<String, Entry> e : entries.entrySet()) {
                Entry entry = e.getValue();
                if (entry.readable) {
                    writer.write("CLEAN " + e.getKey() + " " + entry.length + " " + entry.value + "\n");
                }
                // An open edit stays DIRTY in the new journal, so after a crash open() still
                // removes its .tmp file.
                if (entry.editor != null) {
                    writer.write("DIRTY " + e.getKey() + "\n");
                }
            }
        } finally {
            writer.close();
        }
        File journalFile = new File(directory, JOURNAL);
        if (!tmp.renameTo(journalFile)) {
            throw new IOException("cannot replace " + journalFile);
        }
        // Append mode: later lines go to the end of the freshly written journal.
        journal = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), Charsets.SUPPORTED));
        redundantOps = 0;
    }

    public final class Editor {
        private final String key;
        private final Entry entry;
        private String value;

        private Editor(String key, Entry entry) {
            this.key = key;
            this.entry = entry;
            // Starts from the current value, so a commit without setValue keeps it.
            this.value = entry.value;
        }

        /**
         * The text kept with the entry (one line); it is saved by commit().
         */
        public void setValue(String value) {
            // Must not contain a newline, since the journal holds one record per line and the
            // value ends it.
            this.value = value;
        }

        /**
         * Each entry has one file, index 0.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            if (index != 0) {
                throw new IllegalArgumentException("index " + index);
            }
            // Each call truncates the .tmp file and writes it anew.
            return new FileOutputStream(file(key, ".tmp"));
        }

        public void commit() throws IOException {
            // Makes the written file the entry's file and logs CLEAN. If nothing was written, only
            // the value is kept.
            complete(this, true);
        }

        public void abort() throws IOException {
            complete(this, false);
        }
    }

    public static final class Snapshot {
        private final InputStream in;
        private final String value;

        private Snapshot(InputStream in, String value) {
            this.in = in;
            this.value = value;
        }

        public InputStream getInputStream() {
            return in;
        }

        public String getValue() {
            return value;
        }

        public void close() {
            try {
                // A failure to close is only printed, never thrown.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
