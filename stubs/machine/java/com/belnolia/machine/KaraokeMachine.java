/*
 * Stand-in for the CooKara karaoke machine: the device on the Wi-Fi that the maker's client library
 * (here stubs/src/.../CooKaraClientLib) finds, logs in to and remote-controls. A plain TCP server,
 * not part of the app (test class path only). It serves a song.db built from stubs/machine/catalog.tsv
 * (system property machine.catalog names another file), keeps the reserved list, plays songs on a
 * clock (a song lasts songSeconds), keeps the mixer and a list of recordings (one is made each time
 * a song plays to its end).
 * Protocol: UTF-8 lines of tab-separated fields, a command word first. Client to machine: HELLO,
 * LOGIN id nick, DB, ORDERS from to, ADD/DEL/FIRST index stamp, PLAY index, NEXT, SKIP, PAUSE, STOP,
 * VOCAL v, VOLQ, SETVOL/SETMIC1/SETWMIC1/SETECHO/SETKEY/SETTEMPO v, RECCOUNT, RECINFO from to,
 * RECPLAY i. Machine to client: NAME name; LOGIN OK name MD<md5> dbVersion customID; DBFILE length
 * (then the file's bytes); LIST (index stamp user name flag)...; FULL; STATE seconds
 * Playing|Pause|Stopped (every second); SONG index name singer lyric-lines...; VOL volume music mic1
 * mic2 mic3 mic4 wirelessMic1 echo key tempo; RECCOUNT n; REC from names...
 * Run: java -cp <test classes>:<sqlite-jdbc jar> com.belnolia.machine.KaraokeMachine
 *      [bindAddress [port [name [songSeconds]]]]   (defaults 127.0.0.1, 7788, "CooKara Stand-in", 30)
 */
package com.belnolia.machine;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class KaraokeMachine {
    public static final int DEFAULT_PORT = 7788;
    public static final String DB_VERSION = "STANDIN-1", CUSTOM_ID = "CK0001";

    /** One reserved entry: song index, the stamp given to ADD, "id.nickname" of who ordered, song name. */
    public static class Entry {
        public final int index;
        public final String stamp, user, name;

        Entry(int index, String stamp, String user, String name) {
            this.index = index;
            this.stamp = stamp;
            this.user = user;
            this.name = name;
        }
    }

    static class Song {
        final int index, lan, type;
        final String name, singer;
        final String[] lyrics;

        Song(int index, int lan, int type, String name, String singer, String[] lyrics) {
            this.index = index;
            this.lan = lan;
            this.type = type;
            this.name = name;
            this.singer = singer;
            this.lyrics = lyrics;
        }
    }

    class Client implements Runnable {
        final Socket socket;
        final OutputStream out;
        volatile String user;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = socket.getOutputStream();
        }

        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    try {
                        command(this, line.split("\t", -1));
                    } catch (RuntimeException e) {
                        // a malformed command is ignored
                    }
                }
            } catch (IOException e) {
                // connection gone
            }
            clients.remove(this);
            close(socket);
        }

        void send(Object... fields) {
            write(fields, null);
        }

        void write(Object[] fields, byte[] data) {
            StringBuilder line = new StringBuilder();
            for (Object field : fields)
                line.append(line.length() > 0 ? "\t" : "").append(String.valueOf(field).replaceAll("[\t\r\n]", " "));
            synchronized (out) {
                try {
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    if (data != null)
                        out.write(data);
                    out.flush();
                } catch (IOException e) {
                    close(socket);
                }
            }
        }
    }

    private final ServerSocket server;
    private final String name;
    private final int songSeconds;
    private final File db;
    private final String md5;
    private final Map<Integer, Song> catalog = new LinkedHashMap<>();
    private final Map<Integer, String> languages = new LinkedHashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private final Timer clock = new Timer(true);
    private final List<Entry> reserved = new ArrayList<>();
    private final List<String> recordings = new ArrayList<>();
    // volume, music volume, mic 1..4, wireless mic 1, echo, key, tempo: the fields of the VOL line
    private final int[] mixer = {60, 70, 50, 50, 50, 50, 50, 40, 0, 1000};
    private int reserveLimit = 20, seconds;
    private Song current;
    private boolean paused, hold, vocal = true;

    private KaraokeMachine(String bindAddress, int port, String name, int songSeconds) throws Exception {
        this.name = name;
        this.songSeconds = songSeconds;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("machine.catalog", "stubs/machine/catalog.tsv")), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("lan"))
                languages.put(Integer.parseInt(f[1]), f[2]);
            else if (f[0].equals("song"))
                catalog.put(Integer.parseInt(f[1]), new Song(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), f[4], f[5], f[6].isEmpty() ? new String[0] : f[6].split("\\|")));
        }
        db = buildDb();
        md5 = "MD" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(db.toPath()))));
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(bindAddress), port));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Client client = new Client(server.accept());
                    clients.add(client);
                    Thread reader = new Thread(client);
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        clock.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 1000, 1000);
    }

    /** Starts a machine whose songs last system property machine.songSeconds (default 30) seconds. */
    public static KaraokeMachine start(String bindAddress, int port, String name) throws Exception {
        return start(bindAddress, port, name, Integer.getInteger("machine.songSeconds", 30));
    }

    public static KaraokeMachine start(String bindAddress, int port, String name, int songSeconds) throws Exception {
        return new KaraokeMachine(bindAddress, port, name, songSeconds);
    }

    public static void main(String[] args) throws Exception {
        KaraokeMachine machine = start(args.length > 0 ? args[0] : System.getProperty("machine.bind", "127.0.0.1"),
                args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("cookara.port", DEFAULT_PORT),
                args.length > 2 ? args[2] : System.getProperty("machine.name", "CooKara Stand-in"),
                args.length > 3 ? Integer.parseInt(args[3]) : Integer.getInteger("machine.songSeconds", 30));
        System.out.println("Karaoke machine stand-in \"" + machine.name + "\" on " + machine.server.getInetAddress().getHostAddress()
                + ":" + machine.port() + ", " + machine.catalog.size() + " songs, song.db " + machine.md5);
        Thread.sleep(Long.MAX_VALUE);
    }

    private File buildDb() throws Exception {
        File folder = Files.createTempDirectory("karaoke-machine").toFile();
        File file = new File(folder, "song.db");
        folder.deleteOnExit();
        file.deleteOnExit();
        try (Connection connection = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getPath(), new Properties());
             Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE android_metadata (locale TEXT)");
            statement.executeUpdate("INSERT INTO android_metadata VALUES ('en_US')");
            statement.executeUpdate("CREATE TABLE TableSong (SongIndex INTEGER PRIMARY KEY, SongName TEXT, SingerName TEXT, FileType INTEGER, SubFileType INTEGER, LanType INTEGER, FirstWord TEXT)");
            statement.executeUpdate("CREATE TABLE TableSinger (SingerIndex INTEGER PRIMARY KEY, SingerName TEXT, FirstWord TEXT)");
            statement.executeUpdate("CREATE TABLE TableSongSinger (SongIndex INTEGER, SingerIndex INTEGER)");
            statement.executeUpdate("CREATE TABLE TableLan (LanType INTEGER PRIMARY KEY, LanName_EG TEXT)");
            connection.setAutoCommit(false);
            Map<String, Integer> singers = new HashMap<>();
            for (Song song : catalog.values()) {
                insert(connection, "INSERT INTO TableSong VALUES (?, ?, ?, ?, 0, ?, ?)", song.index, song.name, song.singer, song.type, song.lan, song.name.substring(0, 1).toUpperCase());
                for (String singer : song.singer.split(" & ")) {
                    if (!singers.containsKey(singer)) {
                        singers.put(singer, singers.size() + 1);
                        insert(connection, "INSERT INTO TableSinger VALUES (?, ?, ?)", singers.size(), singer, singer.substring(0, 1).toUpperCase());
                    }
                    insert(connection, "INSERT INTO TableSongSinger VALUES (?, ?)", song.index, singers.get(singer));
                }
            }
            for (Map.Entry<Integer, String> language : languages.entrySet())
                insert(connection, "INSERT INTO TableLan VALUES (?, ?)", language.getKey(), language.getValue());
            connection.commit();
        }
        return file;
    }

    private static void insert(Connection connection, String sql, Object... values) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                statement.setObject(i + 1, values[i]);
            statement.executeUpdate();
        }
    }

    private void command(Client client, String[] f) throws IOException {
        counts.computeIfAbsent(f[0], k -> new AtomicInteger()).incrementAndGet();
        if (f[0].equals("HELLO")) {
            client.send("NAME", name);
            return;
        }
        if (f[0].equals("LOGIN")) {
            client.user = f[1] + "." + f[2];
            client.send("LOGIN", "OK", name, md5, DB_VERSION, CUSTOM_ID);
            synchronized (this) {
                client.send(list());
                client.send(mixerLine());
                if (current != null)
                    client.send(songLine());
            }
            return;
        }
        if (client.user == null)
            return;
        if (f[0].equals("DB")) {
            byte[] data = Files.readAllBytes(db.toPath());
            client.write(new Object[]{"DBFILE", data.length}, data);
            return;
        }
        synchronized (this) {
            Entry entry;
            switch (f[0]) {
                case "ORDERS":
                    client.send(list());
                    break;
                case "ADD":
                    if (reserved.size() >= reserveLimit) {
                        client.send("FULL");
                    } else {
                        Song song = song(Integer.parseInt(f[1].trim()));
                        reserved.add(new Entry(song.index, f[2], client.user, song.name));
                        broadcast(list());
                    }
                    break;
                case "DEL":
                    if ((entry = find(f)) != null) {
                        reserved.remove(entry);
                        broadcast(list());
                    }
                    break;
                case "FIRST":
                    if ((entry = find(f)) != null) {
                        reserved.remove(entry);
                        reserved.add(0, entry);
                        broadcast(list());
                    }
                    break;
                case "PLAY":
                    hold = false;
                    begin(song(Integer.parseInt(f[1].trim())));
                    break;
                case "NEXT":
                case "SKIP":
                    hold = false;
                    current = null;
                    next();
                    break;
                case "PAUSE":
                    if (current != null)
                        paused = !paused;
                    hold = false;
                    broadcast(state());
                    break;
                case "STOP":
                    hold = true;
                    current = null;
                    broadcast(state());
                    break;
                case "VOCAL":
                    vocal = !vocal;
                    break;
                case "VOLQ":
                    client.send(mixerLine());
                    break;
                case "SETVOL":
                case "SETMIC1":
                case "SETWMIC1":
                case "SETECHO":
                    int value = Math.max(0, Math.min(100, Integer.parseInt(f[1])));
                    mixer[f[0].equals("SETVOL") ? 0 : f[0].equals("SETMIC1") ? 2 : f[0].equals("SETWMIC1") ? 6 : 7] = value;
                    broadcast(mixerLine());
                    break;
                case "SETKEY":
                    int step = Integer.signum(Integer.parseInt(f[1]));
                    mixer[8] = step == 0 ? 0 : Math.max(-6, Math.min(6, mixer[8] + step));
                    broadcast(mixerLine());
                    break;
                case "SETTEMPO":
                    // 1 is one step slower (tempo - 33), which the app shows as +1: (1000 - tempo) / 33
                    step = Integer.signum(Integer.parseInt(f[1]));
                    mixer[9] = step == 0 ? 1000 : Math.max(800, Math.min(1200, mixer[9] - 33 * step));
                    broadcast(mixerLine());
                    break;
                case "RECCOUNT":
                    client.send("RECCOUNT", recordings.size());
                    break;
                case "RECINFO":
                    List<Object> line = new ArrayList<>();
                    int from = Math.max(0, Integer.parseInt(f[1]));
                    line.add("REC");
                    line.add(from);
                    for (int i = from; i <= Integer.parseInt(f[2]) && i < recordings.size(); i++)
                        line.add(recordings.get(i));
                    client.send(line.toArray());
                    break;
                case "RECPLAY":
                    int index = Integer.parseInt(f[1]);
                    if (index >= 0 && index < recordings.size()) {
                        hold = false;
                        begin(new Song(0, 0, 0, recordings.get(index), "", new String[0]));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private Entry find(String[] f) {
        for (Entry entry : reserved)
            if (entry.index == Integer.parseInt(f[1].trim()) && entry.stamp.equals(f[2]))
                return entry;
        return null;
    }

    private Song song(int index) {
        Song song = catalog.get(index);
        return song != null ? song : new Song(index, 0, 0, "Song " + index, "", new String[0]);
    }

    // Once a second: the playing song advances and ends after songSeconds (and is recorded); with
    // nothing playing, the next reserved song starts unless STOP holds the machine.
    private synchronized void tick() {
        if (current != null && !paused && ++seconds >= songSeconds) {
            if (current.index > 0)
                addRecording(current.name);
            current = null;
        }
        if (current == null && !hold && !reserved.isEmpty())
            next();
        else
            broadcast(state());
    }

    private void next() {
        if (reserved.isEmpty()) {
            broadcast(state());
        } else {
            begin(song(reserved.remove(0).index));
            broadcast(list());
        }
    }

    private void begin(Song song) {
        current = song;
        seconds = 0;
        paused = false;
        broadcast(songLine());
        broadcast(state());
    }

    private Object[] state() {
        return new Object[]{"STATE", current == null ? 0 : seconds, current == null ? "Stopped" : paused ? "Pause" : "Playing"};
    }

    private Object[] songLine() {
        List<Object> line = new ArrayList<>();
        line.add("SONG");
        line.add(current.index);
        line.add(current.name);
        line.add(current.singer);
        for (String lyric : current.lyrics)
            line.add(lyric);
        return line.toArray();
    }

    private Object[] list() {
        List<Object> line = new ArrayList<>();
        line.add("LIST");
        for (Entry entry : reserved) {
            line.add(entry.index);
            line.add(entry.stamp);
            line.add(entry.user);
            line.add(entry.name);
            line.add(catalog.containsKey(entry.index) ? 0 : 1);
        }
        return line.toArray();
    }

    private Object[] mixerLine() {
        Object[] line = new Object[mixer.length + 1];
        line[0] = "VOL";
        for (int i = 0; i < mixer.length; i++)
            line[i + 1] = mixer[i];
        return line;
    }

    private void broadcast(Object[] fields) {
        for (Client client : clients)
            if (client.user != null)
                client.send(fields);
    }

    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- for tests ----

    public int port() {
        return server.getLocalPort();
    }

    public String name() {
        return name;
    }

    /** "MD" + hex MD5 of song.db, as GetDBMD5 reports it. */
    public String dbMD5() {
        return md5;
    }

    public File dbFile() {
        return db;
    }

    public void stop() {
        clock.cancel();
        close(server);
        dropConnections();
    }

    /** Closes every client connection, as a machine that goes away would; it keeps listening. */
    public void dropConnections() {
        for (Client client : clients)
            close(client.socket);
    }

    /** How many commands of this kind (HELLO, LOGIN, ADD, PLAY, SETKEY, ...) arrived. */
    public int commandCount(String kind) {
        AtomicInteger count = counts.get(kind);
        return count == null ? 0 : count.get();
    }

    /** "id.nickname" of each logged-in client. */
    public List<String> users() {
        List<String> users = new ArrayList<>();
        for (Client client : clients)
            if (client.user != null)
                users.add(client.user);
        return users;
    }

    public synchronized List<Entry> reserved() {
        return new ArrayList<>(reserved);
    }

    public synchronized void setReserveLimit(int limit) {
        reserveLimit = limit;
    }

    /** Index of the playing song (0 for a recording), -1 when stopped. */
    public synchronized int playingIndex() {
        return current == null ? -1 : current.index;
    }

    public synchronized String playingName() {
        return current == null ? "" : current.name;
    }

    public synchronized String playState() {
        return (String) state()[2];
    }

    public synchronized int playSeconds() {
        return current == null ? 0 : seconds;
    }

    public synchronized boolean vocal() {
        return vocal;
    }

    public synchronized int volume() {
        return mixer[0];
    }

    public synchronized int musicVolume() {
        return mixer[1];
    }

    /** Mic 1..4. */
    public synchronized int mic(int n) {
        return mixer[n + 1];
    }

    public synchronized int wirelessMic1() {
        return mixer[6];
    }

    public synchronized int echo() {
        return mixer[7];
    }

    public synchronized int key() {
        return mixer[8];
    }

    public synchronized int tempo() {
        return mixer[9];
    }

    /** Adds a recording named "rec_<n>_<songName>" and returns the name. */
    public synchronized String addRecording(String songName) {
        String recording = "rec_" + (recordings.size() + 1) + "_" + songName;
        recordings.add(recording);
        return recording;
    }

    public synchronized List<String> recordings() {
        return new ArrayList<>(recordings);
    }
}
