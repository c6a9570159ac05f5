// Stand-in backend (test code, not part of the app): a tiny JSON writer and reader for the stand-in server,
// so the server needs nothing but the JDK.
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private Json() {
    }

    /** Writes maps, lists, strings, numbers, booleans and null. Strings escape < > & as \\u003c \\u003e \\u0026. */
    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                string(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            string(sb, value.toString());
        }
    }

    private static void string(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '<': case '>': case '&':
                    sb.append(String.format("\\u%04x", (int) c));
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    /** Reads JSON text: objects become LinkedHashMap, arrays ArrayList, numbers their source text, literals Boolean / null. */
    static Object read(String text) {
        Reader r = new Reader(text);
        Object v = r.value();
        r.space();
        if (r.pos != text.length()) {
            throw new IllegalArgumentException("Trailing text at " + r.pos);
        }
        return v;
    }

    private static final class Reader {
        final String s;
        int pos;

        Reader(String s) {
            this.s = s;
        }

        void space() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        char next() {
            if (pos >= s.length()) {
                throw new IllegalArgumentException("Unexpected end of JSON");
            }
            return s.charAt(pos++);
        }

        void expect(char c) {
            space();
            if (next() != c) {
                throw new IllegalArgumentException("Expected '" + c + "' at " + (pos - 1));
            }
        }

        Object value() {
            space();
            if (pos >= s.length()) {
                throw new IllegalArgumentException("Unexpected end of JSON");
            }
            char c = s.charAt(pos);
            if (c == '{') {
                pos++;
                Map<String, Object> map = new LinkedHashMap<>();
                space();
                if (s.startsWith("}", pos)) {
                    pos++;
                    return map;
                }
                while (true) {
                    space();
                    if (s.charAt(pos) != '"') {
                        throw new IllegalArgumentException("Expected a key at " + pos);
                    }
                    pos++;
                    String key = str();
                    expect(':');
                    map.put(key, value());
                    space();
                    char d = next();
                    if (d == '}') {
                        return map;
                    }
                    if (d != ',') {
                        throw new IllegalArgumentException("Expected ',' or '}' at " + (pos - 1));
                    }
                }
            }
            if (c == '[') {
                pos++;
                List<Object> list = new ArrayList<>();
                space();
                if (s.startsWith("]", pos)) {
                    pos++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    space();
                    char d = next();
                    if (d == ']') {
                        return list;
                    }
                    if (d != ',') {
                        throw new IllegalArgumentException("Expected ',' or ']' at " + (pos - 1));
                    }
                }
            }
            if (c == '"') {
                pos++;
                return str();
            }
            if (s.startsWith("true", pos)) {
                pos += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", pos)) {
                pos += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", pos)) {
                pos += 4;
                return null;
            }
            int start = pos;
            // Any run of these characters counts as a number and comes back as its unparsed source
            // text, so "007" or "1e" is returned as that String, whereas standard JSON's number
            // grammar rejects leading zeros and a bare exponent.
            while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("Unexpected character at " + pos);
            }
            return s.substring(start, pos);
        }

        String str() {
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = next();
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = next();
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    // Any escape not listed here yields the escaped character itself, so "\q"
                    // reads as "q" (and "\/" as "/"), whereas standard JSON allows only the
                    // escapes for quote, backslash, slash, b, f, n, r, t and u.
                    default: sb.append(e);
                }
            }
        }
    }
}
