/*
 * Exercises ZipUtils on archives built on the spot under Robolectric's external storage: listing
 * one level of an archive as ArchiveStringBean objects, sorting those beans, extracting by keyword
 * and extracting a whole archive. The zip helper writes name and content pairs, so each test knows
 * the exact entries and bytes it then checks. A listing is asked for with a path inside the
 * archive, "/" for the root or "docs/" for a folder. Results are sorted before positions are
 * asserted, so the order ZipUtils returns them in does not matter.
 */
package app.lock.transfer.explorer.folder.manager.file.filemanager.util;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.lock.transfer.explorer.folder.manager.file.filemanager.bean.ArchiveStringBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The zip rules the archive screens rest on: one level of the archive at a time, folders first,
 * extraction of chosen entries, and failures that throw.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaZipUtilsTest {

    /**
     * Scratch folder ziptest, shared by every test, so each test uses its own file names.
     */
    private File dir;

    /** Writes a zip whose entries are name, content pairs (a name ending in "/" is a folder entry). */
    static File zip(File file, String... entries) throws IOException {
        // entries must have an even length, index i a name and i + 1 its content; an odd count
        // throws ArrayIndexOutOfBoundsException at the last name.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry(entries[i]));
            out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // close finishes the archive by writing its central directory; without it the file cannot
        // be read as a zip.
        out.close();
        return file;
    }

    @Before
    public void setUp() {
        dir = new File(Environment.getExternalStorageDirectory(), "ziptest");
        // The result of mkdirs is ignored, since it returns false when the folder is already there
        // from an earlier test.
        dir.mkdirs();
    }

    private static List<String> names(List<ArchiveStringBean> beans) {
        List<String> names = new ArrayList<>();
        for (ArchiveStringBean bean : beans) {
            // Folders get a trailing slash so one list of strings tells folders from files: docs
            // with isDirectory true gives docs/.
            names.add(bean.fileName + (bean.isDirectory ? "/" : ""));
        }
        return names;
    }

    @Test
    public void structureListsOneLevelWithFoldersThatHaveNoEntryOfTheirOwn() throws Exception {
        // docs has no entry of its own, only files below it, yet must be listed as a folder; e/ is
        // an explicit empty folder entry.
        File z = zip(new File(dir, "a.ZIP"), "z.txt", "z", "docs/b.txt", "bb", "docs/img/c.png", "c", "e/", "");
        List<ArchiveStringBean> top = ZipUtils.getZipStructure(z.getPath(), "/");
        Collections.sort(top);
        // The root holds docs/, e/ and z.txt; deeper entries such as docs/img/c.png must not
        // appear.
        assertEquals(3, top.size());
        // After sorting, folders come first, so positions 0 and 1 are the two folders and 2 is the
        // file.
        assertTrue(top.get(0).isDirectory && top.get(1).isDirectory);
        assertEquals("z.txt", top.get(2).fileName);
        assertEquals("text/plain", top.get(2).mimeType);
        assertTrue(names(top).contains("docs/") && names(top).contains("e/"));
        List<ArchiveStringBean> docs = ZipUtils.getZipStructure(z.getPath(), "docs/");
        Collections.sort(docs);
        // Inside docs/ the prefix is stripped: img/ is a folder, b.txt a file, folders first.
        assertEquals("[img/, b.txt]", names(docs).toString());
        // size is the byte count of b.txt's content bb, which is 2.
        assertEquals(2, docs.get(1).size);
        // The extension comes back in lower case: a.ZIP gives zip.
        assertEquals("zip", ZipUtils.getExtension(z.getPath()));
        // A file that is no zip lists nothing instead of failing the screen.
        assertTrue(ZipUtils.getZipStructure(new File(dir, "none.zip").getPath(), "/").isEmpty());
    }

    @Test
    public void sortingManyFoldersAndFilesKeepsFoldersFirst() {
        List<ArchiveStringBean> beans = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            ArchiveStringBean bean = new ArchiveStringBean();
            bean.fileName = "n" + i;
            // 7919 is not a multiple of 13, so the remainders run through all thirteen values in
            // every 13 items, and those below 5 scatter folders among files; n0 (remainder 0) and
            // n1 (remainder 2) are both folders.
            bean.isDirectory = (i * 7919 % 13) < 5;
            beans.add(bean);
        }
        Collections.sort(beans);
        boolean seenFile = false;
        for (ArchiveStringBean bean : beans) {
            // Once a file has been seen, any later folder fails the test.
            assertFalse("folder after a file", seenFile && bean.isDirectory);
            seenFile |= !bean.isDirectory;
        }
        ArchiveStringBean a = beans.get(0), b = beans.get(1);
        // The first two are folders with different names, yet compare as 0 both ways, so only the
        // folder or file kind decides the order.
        assertEquals(0, a.compareTo(b));
        assertEquals(0, b.compareTo(a));
    }

    @Test
    public void keywordExtractsTheEntryOrTheWholeFolderAndThrowsWhenAbsent() throws Exception {
        // docs2/d.txt shares the prefix docs and x.txt lies outside it; only entries under the
        // docs folder may be written.
        File z = zip(new File(dir, "k.zip"), "docs/b.txt", "bb", "docs/img/c.png", "c", "docs2/d.txt", "d", "x.txt", "x");
        File out = new File(dir, "out");
        // Extracted entries keep their path, so docs/b.txt lands at out/docs/b.txt.
        ZipUtils.unzipFileByKeyword(z.getPath(), out.getPath(), "docs");
        assertEquals("bb", new String(Files.readAllBytes(new File(out, "docs/b.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(out, "docs/img/c.png").isFile());
        assertFalse("a sibling sharing the prefix is left", new File(out, "docs2").exists());
        assertFalse(new File(out, "x.txt").exists());
        try {
            ZipUtils.unzipFileByKeyword(z.getPath(), out.getPath(), "missing.txt");
            // Reached only if a keyword that matches no entry returns without throwing
            // IOException.
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void wholeArchiveFailuresThrow() throws Exception {
        File out = new File(dir, "whole");
        try {
            // absent.zip is never created; extracting it must throw IOException, unlike the
            // listing, which returns an empty list.
            ZipUtils.unzipFile(new File(dir, "absent.zip").getPath(), out.getPath());
            fail();
        } catch (IOException expected) {
        }
    }
}
