// Test stand-in backend (stubs/server): reads the data folder's tab-separated tables. The first line
// names the columns; blank lines and lines starting with '#' are skipped; an empty cell is absent.
package com.valbelix.beidanci.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Tsv {
    private Tsv() {
    }

    /** The rows as column → value maps, in file order; empty when the file is missing. */
    static List<Map<String, String>> read(File file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        if (!file.isFile()) {
            return rows;
        }
        String[] header = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                for (int i = 0; i < header.length; i++) {
                    header[i] = header[i].trim();
                }
                continue;
            }
            Map<String, String> row = new LinkedHashMap<String, String>();
            for (int i = 0; i < header.length && i < cells.length; i++) {
                if (!cells[i].isEmpty()) {
                    row.put(header[i], cells[i]);
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /** A cell as a whole number; 0 when absent or not a number. */
    static long number(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
