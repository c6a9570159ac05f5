// Stand-in backend (test code, not part of the app): the little XML handling the stand-in server needs
// (SOAP op and sRequest, MRREQ fields, entities).
package stub.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Xml {

    private static final Pattern OP = Pattern.compile(
            "<(?:[\\w.-]+:)?Body\\b[^>]*>\\s*<(?:[\\w.-]+:)?([\\w.-]+)", Pattern.DOTALL);
    private static final Pattern S_REQUEST = Pattern.compile(
            "<(?:[\\w.-]+:)?sRequest\\b[^>]*>(.*?)</(?:[\\w.-]+:)?sRequest>", Pattern.DOTALL);
    private static final Pattern MRREQ = Pattern.compile("<MRREQ>(.*?)</MRREQ>", Pattern.DOTALL);
    private static final Pattern FIELD = Pattern.compile("<(\\w+)\\s*/>|<(\\w+)>(.*?)</\\2>", Pattern.DOTALL);
    private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#\\d+|lt|gt|amp|quot|apos);");

    private Xml() {
    }

    /** The name of the first element inside the SOAP Body, or null. */
    static String soapOp(String envelope) {
        Matcher m = OP.matcher(envelope);
        return m.find() ? m.group(1) : null;
    }

    /** The MRREQ text of a SOAP envelope: the unescaped sRequest, else an MRREQ written straight into the body. */
    static String soapRequest(String envelope) {
        Matcher m = S_REQUEST.matcher(envelope);
        return m.find() ? unescape(m.group(1)) : envelope;
    }

    /** The MRREQ child elements (name -> unescaped text). */
    static Map<String, String> fields(String mrreq) {
        Map<String, String> out = new LinkedHashMap<>();
        Matcher outer = MRREQ.matcher(mrreq);
        String body = outer.find() ? outer.group(1) : mrreq;
        Matcher m = FIELD.matcher(body);
        while (m.find()) {
            if (m.group(1) != null) {
                out.put(m.group(1), "");
            } else {
                out.put(m.group(2), unescape(m.group(3)));
            }
        }
        return out;
    }

    static String unescape(String s) {
        Matcher m = ENTITY.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            switch (e) {
                case "lt": r = "<"; break;
                case "gt": r = ">"; break;
                case "amp": r = "&"; break;
                case "quot": r = "\""; break;
                case "apos": r = "'"; break;
                default:
                    r = String.valueOf((char) (e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16)
                            : Integer.parseInt(e.substring(1))));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
