/*
 * Round-trips the app's data through FileBackupManager: createBackup writes a zip of JSON files
 * and profile images, restoreFrom reads one back from a file descriptor, and hasExistingData tells
 * an empty install from one with a course or a named owner. The backup helper seeds the shared
 * test round and gives the owner a profile image each time, so every backup holds the same data.
 * Restores are judged by a snapshot of the main tables and summary views, compared as row strings
 * before and after. Tampered zips are made by reading each entry as text, editing one and zipping
 * again.
 */
package com.jalsavio.backup;

import static com.jalsavio.provider.TestRound.insert;
import static com.jalsavio.provider.TestRound.resolver;
import static com.jalsavio.provider.TestRound.rows;
import static com.jalsavio.provider.TestRound.seed;
import static com.jalsavio.provider.TestRound.values;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.jalsavio.constants.ScoreResources;
import com.jalsavio.provider.CourseSummaries;
import com.jalsavio.provider.Courses;
import com.jalsavio.provider.GamePlayerSummaries;
import com.jalsavio.provider.Games;
import com.jalsavio.provider.Players;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileBackupManagerTest {

    /**
     * Its files dir holds the profile image and the zip handed to restore.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The owner's image under profileImagesPath; backup reads it and restore must put it back.
     */
    private final File profileImage = new File(app.getFilesDir(), ScoreResources.profileImagesPath + "me.jpg");

    @Test
    public void createBackupZipsTheFourFilesAndTheProfileImages() throws Exception {
        // entries keeps names in a TreeMap, so the expected string is in sorted order, and the
        // directory entries images/ and images/profiles/ appear because they are zip entries too.
        Map<String, String> entries = entries(backup());
        assertEquals("[courses.json, games.json, images/, images/profiles/, images/profiles/me.jpg, meta.json, players.json]",
                entries.keySet().toString());
        assertTrue(entries.get("courses.json").contains("\"name\":\"Park\""));
        // gp-ann's score of 3 comes from the seeded round; it is also the text the checksum test
        // edits.
        assertTrue(entries.get("games.json").contains("\"gamePlayerUuid\":\"gp-ann\",\"score\":3"));
        assertTrue(entries.get("players.json").contains("\"profileImageFilename\":\"me.jpg\""));
        // Format version 1, the value the version test raises to 2.
        assertTrue(entries.get("meta.json").startsWith("{\"version\":1,"));
        assertEquals("pic", entries.get("images/profiles/me.jpg"));
    }

    @Test
    public void restoreReplacesTheDataWithTheBackup() throws Exception {
        // Backup first, then the snapshot, so the snapshot holds the data as it was zipped.
        byte[] zip = backup();
        List<String> backedUp = snapshot();
        // Three changes after the backup, a game deleted, a player added and the image removed,
        // which the restore must all undo.
        resolver().delete(Games.contentUri, "uuid = ?", new String[]{"g1"});
        insert(Players.contentUri, "name", "Bob");
        assertTrue(profileImage.delete());

        restore(zip);
        // The snapshot includes _id columns, so equality means row ids come back as well as
        // content.
        assertEquals(backedUp, snapshot());
        assertEquals("pic", FileUtils.readFileToString(profileImage, UTF_8));
    }

    @Test
    public void restoreRefusesABadChecksumOrVersionAndKeepsTheData() throws Exception {
        byte[] zip = backup();
        // Bob makes the current data differ from the zip, so a partial restore would show in the
        // snapshot.
        insert(Players.contentUri, "name", "Bob");
        List<String> current = snapshot();

        // One score changed while the stored checksum for games stays the same; the message sits
        // on the cause wrapped by RestoreException.
        byte[] edited = rezip(zip, "games.json", json -> json.replace("\"score\":3", "\"score\":2"));
        RestoreException e = assertThrows(RestoreException.class, () -> restore(edited));
        assertEquals("Checksum for games file does not match", e.getCause().getMessage());
        // An unknown version is refused with its own message.
        byte[] newer = rezip(zip, "meta.json", json -> json.replace("\"version\":1", "\"version\":2"));
        e = assertThrows(RestoreException.class, () -> restore(newer));
        assertEquals("No version matched", e.getCause().getMessage());
        // After both refusals Bob is still there: nothing was replaced.
        assertEquals(current, snapshot());
    }

    @Test
    public void hasExistingDataTellsAnEmptyInstallFromOneWithData() throws Exception {
        // A fresh install holds only the owner row with an empty name, which does not count.
        assertFalse(new FileBackupManager(app).hasExistingData());
        Uri course = insert(Courses.contentUri, "name", "Park");
        assertTrue(new FileBackupManager(app).hasExistingData());
        // Deleting the only course returns to the empty state.
        resolver().delete(course, null, null);
        assertFalse(new FileBackupManager(app).hasExistingData());
        // Naming the owner on its own counts as data.
        resolver().update(Players.contentUri, values("name", "Me"), "owner = 1", null);
        assertTrue(new FileBackupManager(app).hasExistingData());
    }

    /** Backs up the seeded round, the owner having a profile image, and returns the zip. */
    private byte[] backup() throws Exception {
        // Seeding here means each test that backs up starts from the seeded round.
        seed();
        FileUtils.writeStringToFile(profileImage, "pic", UTF_8);
        // Links the owner to the image by filename; the JSON carries only "me.jpg".
        resolver().update(Players.contentUri, values("profile_image_filename", "me.jpg"), "owner = 1", null);
        Uri uri = new FileBackupManager(app).createBackup(app);
        // The result is read back through the content resolver from this uri.
        assertEquals("jalsavio.zip", uri.getLastPathSegment());
        try (InputStream in = resolver().openInputStream(uri)) {
            return IOUtils.toByteArray(in);
        }
    }

    private void restore(byte[] zip) throws Exception {
        // Written to a real file because restoreFrom takes a file descriptor, which a byte array
        // cannot give.
        File file = new File(app.getFilesDir(), "picked.zip");
        FileUtils.writeByteArrayToFile(file, zip);
        try (FileInputStream in = new FileInputStream(file)) {
            // The stream stays open for the whole restore and closes its descriptor afterwards.
            new FileBackupManager(app).restoreFrom(in.getFD());
        }
    }

    /**
     * Each element is one row as TestRound.rows formats it, in the order the queries return.
     */
    private static List<String> snapshot() {
        List<String> rows = new ArrayList<>();
        rows.addAll(rows(Games.contentUri, new String[]{"_id", "uuid", "course_uuid", "started_at", "ended_at", "created_at"}, null));
        rows.addAll(rows(Players.contentUri, new String[]{"_id", "uuid", "name", "profile_image_filename"}, null));
        rows.addAll(rows(GamePlayerSummaries.contentUri, new String[]{"game_player_uuid", "game_uuid", "player_uuid",
                "total_score", "total_par", "played_holes"}, null));
        rows.addAll(rows(CourseSummaries.contentUri, new String[]{"course_uuid", "course_name", "total_holes", "total_par"}, null));
        return rows;
    }

    private static Map<String, String> entries(byte[] zip) throws Exception {
        Map<String, String> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), IOUtils.toString(in, UTF_8));
            }
        }
        return entries;
    }

    /**
     * Rebuilds every entry from its text and changes only the named one; the new zip's entries
     * come out in sorted order.
     */
    private static byte[] rezip(byte[] zip, String name, UnaryOperator<String> edit) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> entry : entries(zip).entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                String content = entry.getKey().equals(name) ? edit.apply(entry.getValue()) : entry.getValue();
                out.write(content.getBytes(UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
