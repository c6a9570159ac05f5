// Stand-in backend (test code, not part of the app): the stand-in server's in-memory state, tables of rows
// seeded from stubs/server/seed.txt.
package stub.server;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tables of rows (column name -> text) by section name, plus the sessions issued and a running id counter. */
final class State {

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("d/M/yyyy");
    private static final Pattern RELATIVE = Pattern.compile("today([+-]\\d+)?(?: (\\d{1,2}):(\\d{2}))?");

    /** An AEPS session issued by NWLA_GetAccessKey. */
    static final class Session {
        final String id;
        final String key;
        final String mobile;
        /** TrnID of the last agent verification (AEPS Method 12) not yet used by a cash withdrawal. */
        String pendingAgentTrn;

        Session(String id, String key, String mobile) {
            this.id = id;
            this.key = key;
            this.mobile = mobile;
        }
    }

    final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final List<String> requests = new ArrayList<>();
    private int counter = 1000;

    static State load(Path seed) {
        State state = new State();
        List<String> lines;
        try {
            lines = Files.readAllLines(seed, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the stand-in seed file " + seed, e);
        }
        String section = null;
        String[] header = null;
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.trim().endsWith("]")) {
                section = line.trim().substring(1, line.trim().length() - 1);
                header = null;
                state.tables.put(section, new ArrayList<>());
                continue;
            }
            String[] cells = line.split("\\|", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i].trim(), i < cells.length ? resolve(cells[i].trim()) : "");
            }
            state.tables.get(section).add(row);
        }
        return state;
    }

    /** "today", "today-3", "today-3 10:15" in the seed become a date stamp relative to the day the seed is loaded. */
    private static String resolve(String cell) {
        Matcher m = RELATIVE.matcher(cell);
        if (!m.matches()) {
            return cell;
        }
        LocalDate day = LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1)));
        LocalTime time = m.group(2) == null ? LocalTime.of(10, 0)
                : LocalTime.of(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        return LocalDateTime.of(day, time).format(STAMP);
    }

    List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    Map<String, String> find(String table, String column, String value) {
        for (Map<String, String> row : table(table)) {
            if (value != null && value.equals(row.get(column))) {
                return row;
            }
        }
        return null;
    }

    List<Map<String, String>> rowsOf(String table, String column, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            if (value != null && value.equals(row.get(column))) {
                out.add(row);
            }
        }
        return out;
    }

    Map<String, String> member(String mobile) {
        return find("members", "MOBILE", mobile);
    }

    String setting(String key) {
        Map<String, String> row = find("settings", "KEY", key);
        return row == null ? "" : row.get("VALUE");
    }

    String nextId(String prefix) {
        return prefix + (++counter);
    }

    void resetCounter() {
        counter = 1000;
    }

    int nextNumber() {
        return ++counter;
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** The day of a stored stamp "dd/MM/yyyy HH:mm:ss". */
    static LocalDate day(String stamp) {
        return LocalDate.parse(stamp.substring(0, 10), DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }

    /** A request date "d/M/yyyy"; null when it does not parse. */
    static LocalDate requestDate(String text) {
        try {
            return LocalDate.parse(text.trim(), DMY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An amount, or null when the text is not a number. */
    static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
