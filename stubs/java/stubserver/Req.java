/*
 * Part of BackendStub, the small working replacement of the app's backend for tests and local runs
 * (not the real server). Req reads one request: its parameters (query string and form body merged),
 * its uploaded files (multipart parts file1..fileN) and the session ids its Cookie header may hold.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""),
            FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\""), FILE_PART = Pattern.compile("file(\\d+)");

    /** One uploaded file. */
    static final class Part {
        final String filename;
        final byte[] bytes;

        Part(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    final Map<String, String> params = new HashMap<>();
    final List<Part> files = new ArrayList<>();           // file1..fileN by their numbers
    final List<String> sessionIds = new ArrayList<>();    // each JSESSIONID=... and each bare cookie value

    /** The parameter, or "" when it is absent. */
    String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    /** The parameter as a number, or def when it is absent or not a number. */
    int num(String key, int def) {
        try {
            return Integer.parseInt(p(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Req read(HttpExchange ex) throws IOException {
        Req q = new Req();
        // The server reads the request line byte by byte, so each char of the raw query is a byte.
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) q.form(query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) q.multipart(body, type);
        else q.form(new String(body, LATIN1));
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (String c : header.split(";")) {
                int eq = (c = c.trim()).indexOf('=');
                if (eq < 0 && !c.isEmpty()) q.sessionIds.add(c);
                else if (eq > 0 && c.substring(0, eq).trim().equals("JSESSIONID")) q.sessionIds.add(c.substring(eq + 1).trim());
            }
        }
        return q;
    }

    /** name=value&... as application/x-www-form-urlencoded, UTF-8. */
    private void form(String text) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Percent-decodes a string whose chars are bytes into UTF-8 text. */
    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c == '+' ? ' ' : c);
            }
        }
        return new String(out.toByteArray(), UTF8);
    }

    /** multipart/form-data: parts file1..fileN become files, other parts become parameters. */
    private void multipart(byte[] body, String contentType) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!bm.find()) return;
        byte[] first = ("--" + bm.group(1)).getBytes(LATIN1), next = ("\r\n--" + bm.group(1)).getBytes(LATIN1);
        byte[] blank = "\r\n\r\n".getBytes(LATIN1);
        TreeMap<Integer, Part> numbered = new TreeMap<>();
        for (int pos = indexOf(body, first, 0); pos >= 0; ) {
            int start = pos + (body[pos] == '\r' ? next.length : first.length) + 2; // past the boundary line
            int end = indexOf(body, next, start), headEnd = indexOf(body, blank, start);
            if (start > body.length || end < 0 || headEnd < 0 || headEnd > end) break;
            String head = new String(body, start, headEnd - start, UTF8);
            byte[] content = Arrays.copyOfRange(body, headEnd + blank.length, end);
            Matcher name = NAME.matcher(head), filename = FILENAME.matcher(head);
            String n = name.find() ? name.group(1) : "";
            Matcher fileNo = FILE_PART.matcher(n);
            if (filename.find() && fileNo.matches()) numbered.put(Integer.valueOf(fileNo.group(1)), new Part(filename.group(1), content));
            else if (!n.isEmpty()) params.put(n, new String(content, UTF8));
            pos = end;
        }
        files.addAll(numbered.values());
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
