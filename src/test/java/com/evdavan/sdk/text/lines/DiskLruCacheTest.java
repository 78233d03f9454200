/*
 * Tests DiskLruCache in a temporary folder. The tests cover size-bounded eviction of the least
 * recently used entry, recovery of entries from the journal after reopening, and that aborted or
 * never-committed edits leave no entry or temp file. Entries are written through an Editor with a
 * string value and ten bytes in stream 0, and read back as "value:data".
 */
package com.evdavan.sdk.text.lines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.evdavan.sdk.util.IoUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class DiskLruCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the editor without committing, so each test chooses between commit, abort, or
     * leaving the edit open.
     */
    private static DiskLruCache.Editor write(DiskLruCache cache, String key) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        editor.setValue("v-" + key);
        OutputStream out = editor.newOutputStream(0);
        out.write("0123456789".getBytes("US-ASCII"));
        out.close();
        return editor;
    }

    private static String read(DiskLruCache cache, String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        // A missing or evicted key gives null, so the tests can assert absence directly.
        if (snapshot == null) {
            return null;
        }
        try {
            return snapshot.getValue() + ":" + new String(IoUtils.toByteArray(snapshot.getInputStream()), "US-ASCII");
        } finally {
            // The snapshot is closed even if reading fails, which releases its input stream.
            snapshot.close();
        }
    }

    @Test
    public void keepsEntriesEvictsLeastRecentlyUsedAndSurvivesReopen() throws IOException {
        File dir = tmp.newFolder();
        // Version 1 with a 25-byte limit. Each entry stores 10 bytes, so two entries fit and a
        // third goes over.
        DiskLruCache cache = DiskLruCache.open(dir, 1, 25);
        write(cache, "a").commit();
        write(cache, "b").commit();
        // Reading a makes it more recently used than b, which sets the eviction order for the next
        // write.
        assertEquals("v-a:0123456789", read(cache, "a"));
        write(cache, "c").commit(); // 30 bytes > 25: b, the least recently used, goes
        assertNull(read(cache, "b"));
        // Eviction deletes the entry's data file, not just its index entry.
        assertFalse(new File(dir, "b.0").exists());
        // The flush writes the journal, so the reopened cache can rebuild a and c from disk.
        cache.flush();

        DiskLruCache reopened = DiskLruCache.open(dir, 1, 25);
        assertEquals("v-a:0123456789", read(reopened, "a"));
        assertEquals("v-c:0123456789", read(reopened, "c"));
        assertNull(read(reopened, "b"));
    }

    @Test
    public void uncommittedEditsLeaveNoEntry() throws IOException {
        File dir = tmp.newFolder();
        DiskLruCache cache = DiskLruCache.open(dir, 1, 100);
        DiskLruCache.Editor aborted = write(cache, "k");
        // While an editor on k is open, a second edit of the same key returns null.
        assertNull(cache.edit("k"));
        aborted.abort();
        assertNull(read(cache, "k"));
        // u's edit is left open and never committed or aborted before the flush.
        write(cache, "u");
        cache.flush();

        DiskLruCache reopened = DiskLruCache.open(dir, 1, 100);
        assertNull(read(reopened, "u"));
        // Reopening drops the unfinished entry and deletes its temp file.
        assertFalse(new File(dir, "u.0.tmp").exists());
    }
}
