package host.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import host.media.MediaFiles;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stand-in for the web the artwork code reaches: the image search (www.google.com/search), the
 * Flickr group pool API (api.flickr.com), the Last.fm album and artist info API
 * (ws.audioscrobbler.com), the image hosts and the lyrics site (letras.mus.br). It serves them on
 * 127.0.0.1 from a folder of images and one of lyrics, made at run time; every answer is computed
 * from the request over those folders.
 *
 * <pre>
 * WebStandIn web = WebStandIn.start(folder);          // also sets the "playerpro.web" system property
 * web.image("ana-reis-coastline-pop.jpg", 500, 500);   // an image whose name words are what searches match
 * web.lyrics("Ana Reis", "Harbor Walk", "line 1\nline 2"); // the lyrics a song's page shows
 * web.stop();
 * </pre>
 * With "playerpro.web" set, the app asks for http(s)://host/path as &lt;base&gt;/host/path. A search
 * finds the images whose name holds every word of the query ("album" and "artist" aside). The
 * info APIs describe the first such image: its name's other words become tags; with no match they
 * answer "not found". Any other image host path is served from the folder by its file name, the
 * image being drawn on first request. The lyrics page (winamp.php?musica=&amp;artista=) shows the
 * first lyrics whose artist and title words are all among the words asked for, else a page
 * without lyrics.
 */
public final class WebStandIn {
    public static final String PROPERTY = "playerpro.web";
    private static final Set<String> SEARCH_WORDS = Set.of("album", "artist");

    private final File folder;
    private final HttpServer server;
    public final String base;

    private WebStandIn(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts serving the images of the folder and points the app at this stand-in. */
    public static WebStandIn start(File folder) throws IOException {
        WebStandIn web = new WebStandIn(folder);
        System.setProperty(PROPERTY, web.base);
        return web;
    }

    public void stop() {
        System.clearProperty(PROPERTY);
        server.stop(0);
    }

    /** Draws a width x height JPEG or PNG into the folder; its colour follows from its name. */
    public File image(String name, int width, int height) throws IOException {
        return MediaFiles.writeImage(new File(folder, name), name.hashCode() & 0xffffff, width, height);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String[] parts = path.substring(1).split("/", 2);
            String host = parts[0];
            String rest = parts.length > 1 ? parts[1] : "";
            // Only the first path segment, the host, picks the answer: every request to
            // api.flickr.com gets a group-pool list and every one to ws.audioscrobbler.com an info
            // answer, whatever method parameter or further path it carries, whereas the real APIs
            // answer per method.
            if (host.equals("www.google.com") && rest.equals("search")) {
                send(exchange, 200, "text/html", imageSearch(query));
            } else if (host.equals("api.flickr.com")) {
                send(exchange, 200, "text/xml", groupPool(query));
            } else if (host.equals("ws.audioscrobbler.com")) {
                send(exchange, 200, "text/xml", info(query));
            } else if (host.equals("letras.mus.br") && rest.equals("winamp.php")) {
                send(exchange, 200, "text/html", lyricsPage(query));
            } else if (rest.toLowerCase(Locale.ROOT).matches(".*\\.(jpg|png)")) {
                File file = new File(folder, rest.substring(rest.lastIndexOf('/') + 1));
                if (!file.exists()) {
                    image(file.getName(), 300, 300);
                }
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                send(exchange, 404, "text/plain", "not found: " + path);
            }
        } finally {
            exchange.close();
        }
    }

    private File lyricsFolder() {
        return new File(folder.getPath() + "-lyrics");
    }

    /** Keeps the lyrics of a song (lines split by newlines) for the lyrics site to show. */
    public File lyrics(String artist, String title, String text) throws IOException {
        File file = new File(lyricsFolder(), artist + " - " + title + ".txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The song page of the lyrics site: heading with title and artist, then the lyrics. */
    private String lyricsPage(Map<String, String> query) throws IOException {
        Set<String> asked = words(query.get("artista") + " " + query.get("musica"));
        File[] files = lyricsFolder().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
                Set<String> song = words(name);
                if (song.isEmpty() || !asked.containsAll(song)) {
                    continue;
                }
                int dash = name.indexOf(" - ");
                StringBuilder page = new StringBuilder("<html><body><div id=\"cabecalho\"><h1><a href=\"/\">")
                        .append(xmlText(name.substring(dash + 3))).append("</a></h1><h2><a href=\"/\">")
                        .append(xmlText(name.substring(0, dash))).append("</a></h2></div><div id=\"letra\"><p>");
                String[] lines = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\n");
                for (int i = 0; i < lines.length; i++) {
                    page.append(i > 0 ? "<br/>" : "").append(xmlText(lines[i]));
                }
                return page.append("</p></div></body></html>").toString();
            }
        }
        return "<html><body><div id=\"busca\">0 results</div></body></html>";
    }

    /** The images whose name words hold every word of the text, in name order. */
    private List<File> find(String text) {
        Set<String> wanted = words(text);
        wanted.removeAll(SEARCH_WORDS);
        List<File> found = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files == null || wanted.isEmpty()) {
            return found;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (words(file.getName()).containsAll(wanted)) {
                found.add(file);
            }
        }
        return found;
    }

    private String imageSearch(Map<String, String> query) throws IOException {
        // Of Google's tbs filters only the square aspect ratio (iar:s) is honoured; any other tbs
        // value has no effect on the results.
        boolean square = query.getOrDefault("tbs", "").contains("iar:s");
        StringBuilder page = new StringBuilder("<html><body><div id=\"results\">\n");
        for (File file : find(query.get("q"))) {
            BufferedImage image = ImageIO.read(file);
            if (square && image.getWidth() != image.getHeight()) {
                continue;
            }
            page.append("<a href=\"/imgres?imgurl=").append(encode(url(file)))
                    .append("&amp;h=").append(image.getHeight()).append("&amp;w=").append(image.getWidth())
                    .append("&amp;\">").append(file.getName()).append("</a>\n");
        }
        page.append("</div>");
        // The app parses a page only once 30 KB of it have arrived, as a real result page has.
        while (page.length() < 40000) {
            page.append("<p class=\"filler\"></p>\n");
        }
        return page.append("</body></html>").toString();
    }

    private String groupPool(Map<String, String> query) throws IOException {
        List<File> found;
        if (query.containsKey("tags")) {
            found = find(query.get("tags"));
        } else {
            // With no tags every file of the folder is a result, unsorted, in the order listFiles
            // gives; the group_id that a real group-pool call names is never read.
            found = new ArrayList<>(Arrays.asList(folder.listFiles()));
        }
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "100"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int pages = (found.size() + perPage - 1) / perPage;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rsp stat=\"ok\">\n");
        xml.append("<photos page=\"").append(page).append("\" pages=\"").append(pages).append("\" perpage=\"")
                .append(perPage).append("\" total=\"").append(found.size()).append("\">\n");
        for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(found.size(), page * perPage); i++) {
            File file = found.get(i);
            BufferedImage image = ImageIO.read(file);
            // Ids are the 1-based positions in the result list and views is always 0, unlike
            // Flickr, which gives each photo its own fixed id.
            xml.append("<photo id=\"").append(i + 1).append("\" title=\"").append(xmlText(file.getName()))
                    .append("\" views=\"0\" url_s=\"").append(xmlText(url(file))).append("\" width_s=\"")
                    .append(image.getWidth()).append("\" height_s=\"").append(image.getHeight()).append("\"/>\n");
        }
        return xml.append("</photos>\n</rsp>\n").toString();
    }

    /** album.getInfo and artist.getInfo: the first image matching the names, described. */
    private String info(Map<String, String> query) {
        // Any method other than album.getInfo is answered as artist.getInfo, where Last.fm would
        // reject a method it does not know.
        boolean album = "album.getInfo".equals(query.get("method"));
        String artist = query.getOrDefault("artist", "");
        String title = album ? query.getOrDefault("album", "") : artist;
        List<File> found = find(album ? artist + " " + title : artist);
        if (found.isEmpty()) {
            return "<lfm status=\"failed\"><error code=\"6\">" + (album ? "Album" : "Artist")
                    + " not found</error></lfm>";
        }
        File file = found.get(0);
        Set<String> tags = words(file.getName());
        tags.removeAll(words(artist + " " + title));
        tags.remove(file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        String page = base + "/music/" + encode(artist) + (album ? "/" + encode(title) : "");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"ok\">");
        String element = album ? "album" : "artist";
        xml.append('<').append(element).append("><name>").append(xmlText(title)).append("</name>");
        if (album) {
            xml.append("<artist>").append(xmlText(artist)).append("</artist>");
        }
        xml.append("<url>").append(xmlText(page)).append("</url>");
        xml.append("<image size=\"").append(album ? "mega" : "extralarge").append("\">").append(xmlText(url(file)))
                .append("</image>");
        xml.append(album ? "<toptags>" : "<tags>");
        for (String tag : tags) {
            xml.append("<tag><name>").append(tag).append("</name><url>").append(base).append("/tag/").append(tag)
                    .append("</url></tag>");
        }
        xml.append(album ? "</toptags>" : "</tags>");
        String text = xmlText(title + (album ? ", by " + artist : "") + ": " + found.size() + " image(s) in "
                + String.join(", ", tags));
        String about = album ? "wiki" : "bio";
        // The published value is the image file's modification time in Date.toString form, not
        // Last.fm's own date layout.
        xml.append('<').append(about).append("><published>").append(new java.util.Date(file.lastModified()))
                .append("</published><summary>").append(text).append("</summary><content>").append(text)
                .append("</content></").append(about).append('>');
        return xml.append("</").append(element).append("></lfm>\n").toString();
    }

    private String url(File file) {
        return base + "/img/" + file.getName();
    }

    private static Set<String> words(String text) {
        Set<String> words = new LinkedHashSet<>();
        for (String word : (text == null ? "" : text).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String xmlText(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
