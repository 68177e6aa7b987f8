/*
 * Stand-in for the maker's CooKaraClientLib: the JNI wrapper over the native library that finds
 * CooKara karaoke machines on the network and talks to them. This replacement is pure Java and
 * talks over TCP to the machine stand-in (stubs/machine): one line of tab-separated fields per
 * message, the song database as "DBFILE<TAB>length" followed by the bytes.
 * Settings (Java system properties): cookara.hosts, the comma-separated addresses searched for
 * machines (none when unset); cookara.port, their port (default 7788).
 * Messages posted to mHandler: 1 login (arg1 1 ok, 2 failed), 2 connection lost, 3 search
 * complete, 4 song DB progress (arg1 percent, 100 once the file is complete), 6 reserved list
 * full, 9 next song (arg1 index, obj name), 10 play state (arg1 seconds, obj state).
 */
package com.belnolia.cookara;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CooKaraClientLib {
    public static final int DEFAULT_PORT = 7788;
    public static Handler mHandler;

    private static final Object searchLock = new Object(), runLock = new Object();
    private static final Set<String> typedHosts = new LinkedHashSet<>();
    private static volatile List<String[]> servers = new ArrayList<>();
    private static volatile boolean resumed;
    private static volatile int searchGeneration;
    private static String cookaraID = "", nickName = "";

    private static volatile Socket socket;
    private static volatile OutputStream out;
    private static volatile String dbMD5 = "", dbVersion = "", customID = "";
    private static volatile String dbFolder, dbName;
    // Reserved list as sent by the machine: index, stamp, user id, name, flag for each entry.
    private static volatile String[] revList = new String[0];
    private static volatile int revFlag, lyricFlag, recCount;
    // volume, music volume, mic 1..4, wireless mic 1, echo, key, tempo (the machine's VOL line)
    private static volatile int[] vol = new int[10];
    private static volatile String songName = "", singerName = "";
    private static volatile String[] lyrics = new String[0], recNames = new String[0];

    public static void setCookaraID(String id) {
        cookaraID = id;
    }

    public static void SetNickName(String nickName, String className) {
        CooKaraClientLib.nickName = nickName;
    }

    /**
     * Lets the library work: a background search runs every 3 s until NetWorkPause.
     */
    public static void NetWorkResume(int type, int localIP) {
        final int generation;
        synchronized (runLock) {
            if (resumed)
                return;
            resumed = true;
            generation = ++searchGeneration;
        }
        new Thread(() -> {
            while (resumed && generation == searchGeneration) {
                ForceSearchCooKaraServer();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    /**
     * Stops the background search and drops the connection (no message: the app asked for it).
     */
    public static void NetWorkPause() {
        synchronized (runLock) {
            resumed = false;
            searchGeneration++;
        }
        drop();
    }

    public static void ForceSearchCooKaraServer() {
        List<String> hosts = new ArrayList<>();
        for (String host : System.getProperty("cookara.hosts", "").split(","))
            if (host.trim().length() > 0)
                hosts.add(host.trim());
        synchronized (typedHosts) {
            for (String host : typedHosts)
                if (!hosts.contains(host))
                    hosts.add(host);
        }
        search(hosts);
    }

    /**
     * Searches only the given address; it is searched with the others from then on.
     */
    public static void ForceSearchCooKaraServer2(String ip) {
        synchronized (typedHosts) {
            typedHosts.add(ip);
        }
        search(Arrays.asList(ip));
    }

    private static void search(List<String> hosts) {
        synchronized (searchLock) {
            List<String[]> found = new ArrayList<>();
            for (String host : hosts) {
                try (Socket s = new Socket()) {
                    s.connect(new InetSocketAddress(host, port()), 500);
                    s.setSoTimeout(1000);
                    s.getOutputStream().write("HELLO\n".getBytes(StandardCharsets.UTF_8));
                    String[] f = readLine(s.getInputStream()).split("\t", -1);
                    if (f[0].equals("NAME"))
                        found.add(new String[]{host, f[1]});
                } catch (IOException e) {
                    // nothing answers there
                }
            }
            servers = found;
        }
        post(3, 0, null);
    }

    public static int GetCooKaraServerCount() {
        return servers.size();
    }

    public static String GetCooKaraServerIPByIndex(int index) {
        List<String[]> list = servers;
        return index >= 0 && index < list.size() ? list.get(index)[0] : "";
    }

    public static String GetCooKaraServerNameByIndex(int index) {
        List<String[]> list = servers;
        return index >= 0 && index < list.size() ? list.get(index)[1] : "";
    }

    public static void SetCooKaraConnectByIndex(int index) {
        ConnectToServer(GetCooKaraServerIPByIndex(index), "");
    }

    /**
     * Connects and logs in off the calling thread; the result comes as message 1.
     */
    public static void ConnectToServer(final String ip, String password) {
        new Thread(() -> login(ip)).start();
    }

    private static synchronized void login(String ip) {
        drop();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port()), 1000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            socket = s;
            out = s.getOutputStream();
            send("LOGIN", cookaraID, nickName);
            s.setSoTimeout(3000);
            String[] f = readLine(in).split("\t", -1);
            s.setSoTimeout(0);
            if (!f[0].equals("LOGIN") || !f[1].equals("OK"))
                throw new IOException("login refused");
            dbMD5 = f[3];
            dbVersion = f[4];
            customID = f[5];
            new Thread(() -> read(s, in)).start();
            post(1, 1, null);
        } catch (IOException e) {
            if (socket == s)
                drop();
            try {
                s.close();
            } catch (IOException e1) {
                // already closed
            }
            post(1, 2, null);
        }
    }

    private static void drop() {
        Socket s = socket;
        socket = null;
        out = null;
        dbMD5 = "";
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    // One reader per connection; it keeps what the machine reports.
    private static void read(Socket s, InputStream in) {
        try {
            while (true) {
                String[] f = readLine(in).split("\t", -1);
                switch (f[0]) {
                    case "STATE":
                        post(10, Integer.parseInt(f[1]), f[2]);
                        break;
                    case "SONG":
                        songName = f[2];
                        singerName = f[3];
                        lyrics = Arrays.copyOfRange(f, 4, f.length);
                        lyricFlag = 1;
                        post(9, Integer.parseInt(f[1]), f[2]);
                        break;
                    case "LIST":
                        revList = Arrays.copyOfRange(f, 1, f.length);
                        revFlag = 1;
                        break;
                    case "FULL":
                        post(6, 0, null);
                        break;
                    case "VOL":
                        int[] v = new int[vol.length];
                        for (int i = 0; i < v.length; i++)
                            v[i] = Integer.parseInt(f[i + 1]);
                        vol = v;
                        break;
                    case "RECCOUNT":
                        recCount = Integer.parseInt(f[1]);
                        recNames = Arrays.copyOf(recNames, recCount);
                        break;
                    case "REC":
                        int from = Integer.parseInt(f[1]);
                        String[] names = Arrays.copyOf(recNames, Math.max(recNames.length, from + f.length - 2));
                        System.arraycopy(f, 2, names, from, f.length - 2);
                        recNames = names;
                        break;
                    case "DBFILE":
                        download(in, Long.parseLong(f[1]));
                        break;
                }
            }
        } catch (IOException | RuntimeException e) {
            synchronized (CooKaraClientLib.class) {
                if (socket != s)
                    return;
                drop();
            }
            post(2, 0, null);
        }
    }

    // Writes folder/name.part, renames it to folder/name, and only then posts 100.
    private static void download(InputStream in, long length) throws IOException {
        File folder = new File(dbFolder);
        folder.mkdirs();
        File part = new File(folder, dbName + ".part");
        try (OutputStream file = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = -1;
            while (done < length) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - done));
                if (n < 0)
                    throw new EOFException();
                file.write(buffer, 0, n);
                done += n;
                int percent = (int) (done * 100 / length);
                if (percent != last && percent < 100)
                    post(4, last = percent, null);
            }
        }
        Files.move(part.toPath(), new File(folder, dbName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        post(4, 100, null);
    }

    public static String GetDBMD5() {
        return dbMD5;
    }

    public static String QueryDBVersion() {
        return dbVersion;
    }

    public static String QueryCustomID() {
        return customID;
    }

    public static int AskForDBFile(String folder, String name) {
        dbFolder = folder;
        dbName = name;
        return send("DB");
    }

    public static int QueryOrder(int from, int to) {
        return send("ORDERS", from, to);
    }

    public static int AddOrder(String songIndex, String randNum) {
        return send("ADD", songIndex, randNum);
    }

    public static int DelOrder(String songIndex, String randNum) {
        return send("DEL", songIndex, randNum);
    }

    public static int FirstOrder(String songIndex, String randNum) {
        return send("FIRST", songIndex, randNum);
    }

    /**
     * 1 once for each reserved list received, then 0.
     */
    public static int GetRevListReceivedFlag() {
        int flag = revFlag;
        revFlag = 0;
        return flag;
    }

    public static int GetRevSongSize() {
        return revList.length / 5;
    }

    private static String rev(int index, int field) {
        String[] list = revList;
        return index >= 0 && index * 5 + field < list.length ? list[index * 5 + field] : "";
    }

    public static int GetRevSongIndex(int index) {
        String songIndex = rev(index, 0);
        return songIndex.length() > 0 ? Integer.parseInt(songIndex) : 0;
    }

    public static String GetRevSongRandNum(int index) {
        return rev(index, 1);
    }

    public static String GetRevSongUserID(int index) {
        return rev(index, 2);
    }

    public static String GetRevSongName(int index) {
        return rev(index, 3);
    }

    public static int GetRevSongFlag(int index) {
        return "1".equals(rev(index, 4)) ? 1 : 0;
    }

    public static int PlayEx(String songIndex) {
        return send("PLAY", songIndex);
    }

    public static int NextSong() {
        return send("NEXT");
    }

    public static int Skip() {
        return send("SKIP");
    }

    public static int Pause() {
        return send("PAUSE");
    }

    public static int Stop() {
        return send("STOP");
    }

    public static int SetVocal(int value) {
        return send("VOCAL", value);
    }

    public static int QueryVolInfo() {
        return send("VOLQ");
    }

    public static int GetVolume() {
        return vol[0];
    }

    public static int GetMusicVolume() {
        return vol[1];
    }

    public static int GetMic1Volume() {
        return vol[2];
    }

    public static int GetMic2Volume() {
        return vol[3];
    }

    public static int GetMic3Volume() {
        return vol[4];
    }

    public static int GetMic4Volume() {
        return vol[5];
    }

    public static int GetEcho() {
        return vol[7];
    }

    public static int GetKey() {
        return vol[8];
    }

    public static int GetTempo() {
        return vol[9];
    }

    public static int SetVolume(int value) {
        return send("SETVOL", value);
    }

    public static int SetMic1Volume(int value) {
        return send("SETMIC1", value);
    }

    public static int SetWireLessMic1Volume(int value) {
        return send("SETWMIC1", value);
    }

    public static int SetEcho(int value) {
        return send("SETECHO", value);
    }

    /**
     * 0 resets the key; -1 and 1 step it within -6..6.
     */
    public static int SetKey(int value) {
        return send("SETKEY", value);
    }

    /**
     * 0 resets the tempo to 1000; 1 and -1 step it by 33 (1 slower, shown as +1 by the app).
     */
    public static int SetTempo(int value) {
        return send("SETTEMPO", value);
    }

    /**
     * 1 once after the machine starts a new song, then 0.
     */
    public static int IfNeedUpdateLyric() {
        int flag = lyricFlag;
        lyricFlag = 0;
        return flag;
    }

    public static String GetCurrentSongName() {
        return songName;
    }

    public static String GetCurrentSingerName() {
        return singerName;
    }

    public static String GetLyricString(int index) {
        String[] lines = lyrics;
        return index >= 0 && index < lines.length ? lines[index] : "";
    }

    public static int QueryCommandRecListCount() {
        return send("RECCOUNT");
    }

    public static int GetRecListCount() {
        return recCount;
    }

    public static int QueryCommandRecListInfo(int from, int to) {
        return send("RECINFO", from, to);
    }

    /**
     * The name of recording index, "" until QueryCommandRecListInfo has fetched it.
     */
    public static String GetRecSongName(int index) {
        String[] names = recNames;
        return index >= 0 && index < names.length && names[index] != null ? names[index] : "";
    }

    public static int PlayRecSong(int index) {
        return send("RECPLAY", index);
    }

    private static int port() {
        return Integer.getInteger("cookara.port", DEFAULT_PORT);
    }

    // Returns 0 once the line is sent, -1 when there is no connection.
    private static int send(Object... fields) {
        StringBuilder line = new StringBuilder();
        for (Object field : fields)
            line.append(line.length() > 0 ? "\t" : "").append(String.valueOf(field).replaceAll("[\t\r\n]", " "));
        OutputStream o = out;
        if (o == null)
            return -1;
        try {
            synchronized (o) {
                o.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                o.flush();
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0)
                throw new EOFException();
            line.write(c);
        }
        return line.toString("UTF-8");
    }

    private static void post(int what, int arg1, Object obj) {
        Handler handler = mHandler;
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(what, arg1, 0, obj));
    }
}
