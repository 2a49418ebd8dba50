package com.mellario.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the FreeSky SDK's server (not available here): the JDK's HTTP server on 127.0.0.1 and a
 * free port. midservice gives each new device a MID and keeps it; appupdate offers the newest APK of its
 * folder (files named versionCode.apk) when that version is newer than the app's, and serves its
 * download; plusupdate serves the plugin jars it is given; every other path keeps what it
 * receives and answers "ok". The app finds it through <app files dir>/freesky/URLManager =
 * {"REQ_SDK_HOST": url()}.
 */
public final class SdkServer {
    /** A request the server received. */
    public static final class Request {
        public final String path;
        public final String body;
        public final String md5;

        Request(String path, String body, String md5) {
            this.path = path;
            this.body = body;
            this.md5 = md5;
        }
    }

    private final HttpServer server;
    private final File updateDir;
    private final List<Request> received = new CopyOnWriteArrayList<Request>();
    private final Map<String, Integer> mids = new HashMap<String, Integer>();
    private final Map<String, byte[]> plugins = new HashMap<String, byte[]>();

    public SdkServer(File updateDir) throws IOException {
        this.updateDir = updateDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Writes the SDK's setting under the app's files folder, pointing the app here. */
    public void writeSetting(File filesDir) throws IOException {
        File setting = new File(filesDir, "freesky/URLManager");
        setting.getParentFile().mkdirs();
        Files.write(setting.toPath(), ("{\"REQ_SDK_HOST\": \"" + url() + "\"}").getBytes("UTF-8"));
    }

    /** The plugin jar that plusupdate serves for "name=..."; an unknown name answers 404. */
    public synchronized void setPlugin(String name, byte[] jar) {
        plugins.put(name, jar);
    }

    /** The requests received on a path, oldest first. */
    public List<Request> received(String path) {
        List<Request> list = new ArrayList<Request>();
        for (Request r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** Forgets the requests received and the plugins set. */
    public synchronized void clear() {
        received.clear();
        plugins.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        byte[] answer;
        if (path.startsWith("/appupdate/")) {
            File apk = new File(updateDir, path.substring("/appupdate/".length()));
            answer = apk.isFile() ? Files.readAllBytes(apk.toPath()) : null;
        } else {
            received.add(new Request(path, body, ex.getRequestHeaders().getFirst("md5")));
            if (path.equals("/midservice")) {
                answer = String.valueOf(mid(body)).getBytes("UTF-8");
            } else if (path.equals("/appupdate")) {
                answer = offer(body).getBytes("UTF-8");
            } else if (path.equals("/plusupdate")) {
                synchronized (this) {
                    answer = plugins.get(body.replaceFirst("^name=", ""));
                }
            } else {
                answer = "ok".getBytes("UTF-8");
            }
        }
        ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            OutputStream out = ex.getResponseBody();
            out.write(answer);
        }
        ex.close();
    }

    private synchronized int mid(String device) {
        Integer mid = mids.get(device);
        if (mid == null) {
            mid = 10001 + mids.size();
            mids.put(device, mid);
        }
        return mid;
    }

    private String offer(String request) {
        Matcher app = Pattern.compile("verCode=(\\d+)").matcher(request);
        Matcher pkg = Pattern.compile("package=([^&]*)").matcher(request);
        int newest = app.find() ? Integer.parseInt(app.group(1)) : Integer.MAX_VALUE;
        File offered = null;
        File[] files = updateDir == null ? null : updateDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            Matcher m = Pattern.compile("(\\d+)\\.apk").matcher(files[i].getName());
            if (m.matches() && Integer.parseInt(m.group(1)) > newest) {
                newest = Integer.parseInt(m.group(1));
                offered = files[i];
            }
        }
        if (offered == null) {
            return "{}";
        }
        return "{\"apkName\":\"" + offered.getName() + "\",\"appName\":\"" + (pkg.find() ? pkg.group(1) : "")
                + "\",\"appVerName\":\"" + newest + "\",\"appVerCode\":\"" + newest + "\",\"appSize\":"
                + offered.length() + "}";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        int count;
        while ((count = in.read(buff)) != -1) {
            out.write(buff, 0, count);
        }
        return out.toString("UTF-8");
    }
}
