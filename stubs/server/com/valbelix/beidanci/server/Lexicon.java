// Test stand-in backend (stubs/server): the word-list catalogue (api/lexicon/list) and the zips it
// names, computed from the word-list files present: data/lexicon/<db> or src/main/assets/<db>, with
// data/lexicon.tsv for display fields and data/audio/<db>/ for an audio pack.
package com.valbelix.beidanci.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Lexicon {
    private final File data;
    private final File assets;
    /** Built zips by name, kept while the sources' stamp (names, sizes, times) is unchanged. */
    private final Map<String, Object[]> zips = new HashMap<String, Object[]>();

    Lexicon(File data, File assets) {
        this.data = data;
        this.assets = assets;
    }

    /** The word-list file for a db name: the data folder's, else the app's bundled asset; or null. */
    File dbFile(String db) {
        if (db == null || !db.matches("[A-Za-z0-9_]+")) {
            return null;
        }
        File f = new File(data, "lexicon/" + db);
        if (!f.isFile()) {
            f = new File(assets, db);
        }
        return f.isFile() ? f : null;
    }

    /** The audio folder for a db name, when it holds files; or null. */
    File[] audioFiles(String db) {
        if (dbFile(db) == null) {
            return null;
        }
        File[] files = new File(data, "audio/" + db).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files);
        return files;
    }

    /** {code:0, data:[...]}: one entry per lexicon.tsv row whose word-list file is present. */
    String catalogue(String base) throws IOException {
        List<Object> items = new ArrayList<Object>();
        for (Map<String, String> row : Tsv.read(new File(data, "lexicon.tsv"))) {
            String db = row.get("db_name");
            File file = dbFile(db);
            if (file == null) {
                continue;
            }
            int count;
            try {
                count = wordCount(file);
            } catch (SQLException e) {
                continue; // not (yet) a readable word list
            }
            List<Object> kv = new ArrayList<Object>(Arrays.<Object>asList(
                    "id", Tsv.number(row.get("id")), "db_name", db, "name", row.getOrDefault("name", db), "count", count,
                    "url", base + "/download/lexicon/" + db + ".zip",
                    "ciku_size", wordListZip(db).length,
                    "type", row.getOrDefault("type", ""), "type_id", Tsv.number(row.get("type_id")),
                    "sequence", Tsv.number(row.get("sequence"))));
            byte[] audio = audioZip(db);
            if (audio != null) {
                kv.addAll(Arrays.<Object>asList("audio_url", base + "/download/audio/" + db + "_audio.zip",
                        "audio_size", audio.length));
            }
            items.add(Json.obj(kv.toArray()));
        }
        return Json.obj("code", 0, "data", items).json;
    }

    /** Zip with one root entry named exactly the db name; null when there is no such list. */
    byte[] wordListZip(String db) throws IOException {
        File file = dbFile(db);
        return file == null ? null : zip(db, new File[]{file}, false);
    }

    /** Zip of the files under "db/", with no directory entry; null when there is no pack. */
    byte[] audioZip(String db) throws IOException {
        File[] files = audioFiles(db);
        return files == null ? null : zip(db, files, true);
    }

    private synchronized byte[] zip(String db, File[] files, boolean inFolder) throws IOException {
        StringBuilder stamp = new StringBuilder();
        for (File f : files) {
            stamp.append(f.getPath()).append(':').append(f.length()).append(':').append(f.lastModified()).append(';');
        }
        String key = (inFolder ? "audio/" : "lexicon/") + db;
        Object[] cached = zips.get(key);
        if (cached != null && cached[0].equals(stamp.toString())) {
            return (byte[]) cached[1];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        for (File f : files) {
            out.putNextEntry(new ZipEntry(inFolder ? db + "/" + f.getName() : db));
            out.write(Files.readAllBytes(f.toPath()));
            out.closeEntry();
        }
        out.close();
        byte[] zip = bytes.toByteArray();
        zips.put(key, new Object[]{stamp.toString(), zip});
        return zip;
    }

    /** The number of words in a word-list file, opened read-only. */
    static int wordCount(File db) throws SQLException {
        Properties props = new Properties();
        props.setProperty("open_mode", "1"); // SQLITE_OPEN_READONLY
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath(), props);
             Statement s = c.createStatement(); ResultSet r = s.executeQuery("SELECT COUNT(*) FROM word")) {
            return r.next() ? r.getInt(1) : 0;
        }
    }
}
