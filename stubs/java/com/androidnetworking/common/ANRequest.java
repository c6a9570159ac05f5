// Stand-in for Fast Android Networking's com.androidnetworking.common.ANRequest and its
// PostRequestBuilder. A built request is sent with HttpURLConnection on a background executor
// (higher Priority first while requests wait) and its reply is handed to the listener on the main
// Looper. Body rules follow the library: a byte or string body is sent with the content type set
// on the builder; body parameters are sent as an application/x-www-form-urlencoded form, whatever
// content type was set.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ANRequest {

    private static final int TIMEOUT_MS = 10000;
    private static final String DEFAULT_BYTE_TYPE = "application/octet-stream";
    private static final String DEFAULT_STRING_TYPE = "text/x-markdown; charset=utf-8";
    private static final String FORM_TYPE = "application/x-www-form-urlencoded";

    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 0L,
            TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, "ANRequest");
                thread.setDaemon(true);
                return thread;
            });

    private final String url;
    private final Priority priority;
    private final String contentType;
    private final byte[] byteBody;
    private final String stringBody;
    private final Map<String, String> bodyParameters;

    private ANRequest(PostRequestBuilder builder) {
        url = builder.url;
        priority = builder.priority;
        contentType = builder.contentType;
        byteBody = builder.byteBody;
        stringBody = builder.stringBody;
        bodyParameters = new LinkedHashMap<>(builder.bodyParameters);
    }

    /**
     * Sends the request in the background. A 2xx reply goes to onResponse with the body as text;
     * any other status, or a failure to connect, goes to onError. Both run on the main thread.
     */
    public void getAsString(StringRequestListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new QueuedCall(priority, () -> {
            try {
                HttpResult result = send();
                if (result.code >= 200 && result.code < 300) {
                    mainHandler.post(() -> listener.onResponse(result.body));
                } else {
                    ANError error = new ANError(result.code, result.body);
                    mainHandler.post(() -> listener.onError(error));
                }
            } catch (IOException e) {
                ANError error = new ANError(e);
                mainHandler.post(() -> listener.onError(error));
            }
        }));
    }

    private HttpResult send() throws IOException {
        byte[] payload;
        String type;
        if (byteBody != null) {
            payload = byteBody;
            type = contentType != null ? contentType : DEFAULT_BYTE_TYPE;
        } else if (stringBody != null) {
            payload = stringBody.getBytes(StandardCharsets.UTF_8);
            type = contentType != null ? contentType : DEFAULT_STRING_TYPE;
        } else {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : bodyParameters.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            payload = form.toString().getBytes(StandardCharsets.UTF_8);
            type = FORM_TYPE;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            connection.setFixedLengthStreamingMode(payload.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(payload);
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResult(code, readText(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = stream.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static final class HttpResult {
        final int code;
        final String body;

        HttpResult(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /** A queued send; waiting calls run by Priority, then in the order they were made. */
    private static final class QueuedCall implements Runnable, Comparable<QueuedCall> {
        private final Priority priority;
        private final long sequence = SEQUENCE.getAndIncrement();
        private final Runnable work;

        QueuedCall(Priority priority, Runnable work) {
            this.priority = priority;
            this.work = work;
        }

        @Override
        public void run() {
            work.run();
        }

        @Override
        public int compareTo(QueuedCall other) {
            if (priority != other.priority) {
                return other.priority.ordinal() - priority.ordinal();
            }
            return Long.compare(sequence, other.sequence);
        }
    }

    /** Collects a POST request; each setter returns the builder so calls can be chained. */
    public static class PostRequestBuilder {

        private final String url;
        private Priority priority = Priority.MEDIUM;
        private String contentType;
        private byte[] byteBody;
        private String stringBody;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        /** Sends these bytes as the body. */
        public PostRequestBuilder addByteBody(byte[] bytes) {
            byteBody = bytes;
            return this;
        }

        /** Sends this text (UTF-8) as the body. */
        public PostRequestBuilder addStringBody(String body) {
            stringBody = body;
            return this;
        }

        /** Adds a field to the form body (sent URL-encoded). */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            bodyParameters.put(key, value);
            return this;
        }

        /** Content type of a byte or string body; a form body is always sent as a form. */
        public PostRequestBuilder setContentType(String value) {
            contentType = value;
            return this;
        }

        /** The library labels the request with it to cancel requests by tag; nothing here cancels. */
        public PostRequestBuilder setTag(Object value) {
            return this;
        }

        public PostRequestBuilder setPriority(Priority value) {
            priority = value;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
