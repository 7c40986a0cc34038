/*
 * Stand-in for the native "aria" anti-virus engine (libaria.so behind com.pritadex.antivirus.ariaJNI),
 * which cannot be had. Robolectric makes System.loadLibrary a no-op and sends the native methods here.
 * Every answer is computed from real input: the signature file, the files on disk, the package
 * records the app hands over, /proc of this machine and the update server. The answer formats are
 * the ones the app's callers parse (see DESIGN.md, "The engine contract").
 *
 * Files (all under the app's files dir, which Robolectric makes fresh for every test):
 *   aria/signatures.txt  installed signature set after an update (else the bundled /aria/signatures.txt)
 *   aria/aria.log        the log written by SetLogs
 */
package com.pritadex.antivirus;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(ariaJNI.class)
public class ShadowAriaJNI {

  /** Path on the update server; the product key goes along as ?key=... */
  public static final String UPDATE_PATH = "/aria/update/signatures.txt";
  static final String BUNDLED = "/aria/signatures.txt";
  static final String[] SU_PATHS = {
    "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/su/bin/su", "/vendor/bin/su"
  };
  static final int MODIFY_LEVEL = 50, UNKNOWN_SOURCE_LEVEL = 50, LOW_RISK_LEVEL = 101;
  static final int CONNECT_TIMEOUT_MS = 3000, READ_TIMEOUT_MS = 5000, MAX_SET_BYTES = 1 << 20;

  // ---- state (cleared by reset) ----
  private static final Object LOCK = new Object();
  /** Published package lists by mode (0, 1) and the lists being built between "open" and "close". */
  private static final Map<Integer, Map<String, Pkg>> lists = new HashMap<>();
  private static final Map<Integer, Map<String, Pkg>> building = new HashMap<>();
  private static volatile int counted;
  /** The current (or last) scan; each scan has its own, so a stale thread cannot touch a new one. */
  private static volatile Scan scan = new Scan("*no scan");
  private static volatile boolean stopUpdate;
  private static volatile HttpURLConnection updateConnection;

  /** The Application the static state belongs to; a new one means a new test. */
  private static Application owner;

  /**
   * Robolectric calls @Resetter methods only of shadows its annotation processor has seen, so
   * every new ariaJNI (the callers make one per call) also checks whether the test has changed.
   */
  public ShadowAriaJNI() {
    Application current = RuntimeEnvironment.getApplication();
    synchronized (ShadowAriaJNI.class) {
      if (owner != current) {
        reset();
        owner = current;
      }
    }
  }

  @Resetter
  public static void reset() {
    scan.cancel = true;
    HttpURLConnection c = updateConnection;
    if (c != null) c.disconnect();
    synchronized (LOCK) { lists.clear(); building.clear(); }
    counted = 0;
    scan = new Scan("*no scan");
    stopUpdate = false;
    updateConnection = null;
  }

  // ---- signatures ----

  static final class Sig {
    final String name, category; final int level; final byte[] pattern;
    Sig(String name, int level, String category, byte[] pattern) {
      this.name = name; this.level = level; this.category = category; this.pattern = pattern;
    }
  }

  static final class SigSet {
    final String version; final List<Sig> sigs;
    SigSet(String version, List<Sig> sigs) { this.version = version; this.sigs = sigs; }

    /** Parses the text format of stubs/data/aria/signatures.txt; throws on anything malformed. */
    static SigSet parse(String text) throws IOException {
      String version = null;
      List<Sig> sigs = new ArrayList<>();
      for (String line : text.split("\r?\n")) {
        if (line.isBlank() || line.startsWith("#")) continue;
        if (version == null) {
          version = line.trim();
          if (!version.matches("\\d{8}\\.\\d{2}")) throw new IOException("bad version line: " + version);
          continue;
        }
        String[] f = line.trim().split("\\s+", 4);
        if (f.length < 4) throw new IOException("bad signature line: " + line);
        byte[] p;
        if (f[3].startsWith("ascii:")) p = f[3].substring(6).getBytes(StandardCharsets.ISO_8859_1);
        else if (f[3].startsWith("hex:")) p = hex(f[3].substring(4));
        else throw new IOException("bad pattern: " + f[3]);
        if (p.length == 0) throw new IOException("empty pattern: " + line);
        sigs.add(new Sig(f[0], Integer.parseInt(f[1]), f[2], p));
      }
      if (version == null || sigs.isEmpty()) throw new IOException("no signatures");
      return new SigSet(version, sigs);
    }

    /** The patterns a scan uses: adware only with option 2. */
    List<Sig> forOption(int option) {
      List<Sig> out = new ArrayList<>();
      for (Sig s : sigs) if (option == 2 || !s.category.equals("adware")) out.add(s);
      return out;
    }
  }

  static byte[] hex(String s) throws IOException {
    if (s.length() % 2 != 0) throw new IOException("odd hex pattern");
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  static Application app() { return RuntimeEnvironment.getApplication(); }

  static File ariaDir() {
    File d = new File(app().getFilesDir(), "aria");
    d.mkdirs();
    return d;
  }

  static File installedFile() { return new File(ariaDir(), "signatures.txt"); }

  /** The installed set: the file in the files dir if present, else the bundled one. */
  static SigSet installed() throws IOException {
    File f = installedFile();
    if (f.isFile()) return SigSet.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
    try (InputStream in = ShadowAriaJNI.class.getResourceAsStream(BUNDLED)) {
      if (in == null) throw new IOException("no bundled signatures " + BUNDLED);
      return SigSet.parse(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
    }
  }

  // ---- matching ----

  /** First signature found in the stream, reading it in chunks that overlap by the longest pattern. */
  static Sig match(InputStream in, List<Sig> sigs) throws IOException {
    int keep = 0;
    for (Sig s : sigs) keep = Math.max(keep, s.pattern.length - 1);
    if (sigs.isEmpty()) return null;
    byte[] buf = new byte[(1 << 16) + keep];
    int have = 0;
    while (true) {
      have += in.readNBytes(buf, have, buf.length - have);
      for (Sig s : sigs) if (indexOf(buf, have, s.pattern) >= 0) return s;
      if (have < buf.length) return null;
      System.arraycopy(buf, have - keep, buf, 0, keep);
      have = keep;
    }
  }

  static int indexOf(byte[] buf, int len, byte[] p) {
    outer:
    for (int i = 0; i + p.length <= len; i++) {
      for (int j = 0; j < p.length; j++) if (buf[i + j] != p[j]) continue outer;
      return i;
    }
    return -1;
  }

  /** Scans the file's bytes and, for a zip such as an APK, each entry's content; null when clean or unreadable. */
  static Sig matchFile(String path, List<Sig> sigs) {
    if (path == null || path.isEmpty()) return null;
    File f = new File(path);
    if (!f.isFile()) return null;
    boolean zip = false;
    try (InputStream in = new FileInputStream(f)) {
      byte[] head = in.readNBytes(4);
      zip = head.length == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
    } catch (IOException e) {
      return null;
    }
    try (InputStream in = new FileInputStream(f)) {
      Sig s = match(in, sigs);
      if (s != null || !zip) return s;
    } catch (IOException e) {
      return null;
    }
    try (ZipFile z = new ZipFile(f)) {
      for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements(); ) {
        ZipEntry e = en.nextElement();
        if (e.isDirectory()) continue;
        try (InputStream in = z.getInputStream(e)) {
          Sig s = match(in, sigs);
          if (s != null) return s;
        }
      }
    } catch (IOException e) {
      // a damaged archive: its raw bytes were scanned above
    }
    return null;
  }

  // ---- package lists ----

  static final class Pkg {
    final String name, sourceDir, installer; final boolean system; final List<String> permissions = new ArrayList<>();
    Pkg(String name, String sourceDir, boolean system, String installer) {
      this.name = name; this.sourceDir = sourceDir; this.system = system; this.installer = installer;
    }
    boolean unknownSource() { return installer == null || installer.isEmpty() || installer.equals("null"); }
  }

  static Map<String, Pkg> list(int mode) {
    synchronized (LOCK) {
      Map<String, Pkg> m = lists.get(mode);
      return m == null ? Collections.emptyMap() : m;
    }
  }

  /** Both lists, mode 0 first, each package once. */
  static Map<String, Pkg> allPackages() {
    Map<String, Pkg> all = new LinkedHashMap<>(list(0));
    for (Pkg p : list(1).values()) all.putIfAbsent(p.name, p);
    return all;
  }

  @Implementation
  protected String PackageBuild(int mode, String data) {
    synchronized (LOCK) {
      if ("open".equals(data)) {
        building.put(mode, new LinkedHashMap<>());
        return "0";
      }
      if ("close".equals(data)) {
        Map<String, Pkg> m = building.remove(mode);
        if (m == null) return "*not open";
        lists.put(mode, Collections.unmodifiableMap(m));
        return Integer.toString(m.size());
      }
      Map<String, Pkg> m = building.get(mode);
      if (m == null) return "*not open";
      if (data == null || !data.startsWith("<package=")) return "*bad record";
      String[] lines = data.split("\n");
      String[] f = lines[0].substring("<package=".length()).split(",", 4);
      if (f.length < 3) return "*bad record";
      Pkg p = new Pkg(f[0], f[1], f[2].trim().equals("1"), f.length > 3 ? f[3].trim() : null);
      for (int i = 1; i < lines.length && !lines[i].startsWith("></p>"); i++) {
        if (!lines[i].isBlank()) p.permissions.add(lines[i].trim());
      }
      m.put(p.name, p);
      return "0";
    }
  }

  @Implementation
  protected String GetPackagePathName(String packageName) {
    Pkg p = allPackages().get(packageName);
    return p == null ? "" : p.sourceDir;
  }

  @Implementation
  protected String Certification(String target) {
    return allPackages().containsKey(target) ? "1" : "*";
  }

  // ---- version and logs ----

  @Implementation
  protected String GetVersion(int mode) {
    try {
      return installed().version;
    } catch (IOException e) {
      return "*" + e.getMessage();
    }
  }

  static File logFile() { return new File(ariaDir(), "aria.log"); }

  static void log(String kind, String text) {
    String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
        + "\t" + clean(kind) + "\t" + clean(text) + "\n";
    synchronized (LOCK) {
      try {
        Files.write(logFile().toPath(), line.getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
      } catch (IOException e) {
        // the log is best effort, as on the phone
      }
    }
  }

  static String clean(String s) { return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' '); }

  @Implementation
  protected String SetLogs(String kind, String text, int mode) {
    log(kind, text);
    return "0";
  }

  /** The newest lines that fit in maxSize bytes (all when maxSize <= 0), then "shown,total". */
  @Implementation
  protected String GetLogs(int maxSize) {
    List<String> lines;
    synchronized (LOCK) {
      try {
        File f = logFile();
        lines = f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
      } catch (IOException e) {
        return "*" + e.getMessage();
      }
    }
    int from = lines.size(), bytes = 0;
    while (from > 0) {
      int b = lines.get(from - 1).getBytes(StandardCharsets.UTF_8).length + 1;
      if (maxSize > 0 && bytes + b > maxSize) break;
      bytes += b;
      from--;
    }
    StringBuilder out = new StringBuilder();
    for (String l : lines.subList(from, lines.size())) out.append(l).append('\n');
    return out.append(lines.size() - from).append(',').append(lines.size()).append('\n').toString();
  }

  // ---- scanning ----

  @Implementation
  protected String ScanPackage(String path, int flags) {
    try {
      Sig s = matchFile(path, installed().forOption(flags));
      return s == null ? "*" : s.name + "," + s.level;
    } catch (IOException e) {
      return "*" + e.getMessage();
    }
  }

  /**
   * What a scan of this mode reads: the sourceDir of each app of the mode-0 list (user apps only
   * for even modes), and for modes 6 and 7 every file under external storage; count: tally into counted.
   */
  static List<String> objects(int mode, boolean count) {
    LinkedHashSet<String> out = new LinkedHashSet<>();
    boolean system = (mode & 1) != 0;
    for (Pkg p : list(0).values()) {
      if ((system || !p.system) && out.add(p.sourceDir) && count) counted++;
    }
    if (mode == 6 || mode == 7) walk(Environment.getExternalStorageDirectory(), out, count);
    return new ArrayList<>(out);
  }

  static void walk(File dir, LinkedHashSet<String> out, boolean count) {
    File[] children = dir == null ? null : dir.listFiles();
    if (children == null) return;
    Arrays.sort(children);
    for (File c : children) {
      if (Files.isSymbolicLink(c.toPath())) continue;
      if (c.isDirectory()) walk(c, out, count);
      else if (c.isFile() && out.add(c.getPath()) && count) counted++;
    }
  }

  @Implementation
  protected String CountObjects(int mode) {
    counted = 0;
    return Integer.toString(objects(mode, true).size());
  }

  @Implementation
  protected String GetStatus(int mode) {
    return Integer.toString(counted);
  }

  static final class Scan {
    volatile boolean cancel;
    volatile int scanned, detected;
    /** The result once done; null while running. */
    volatile String result;
    volatile Thread thread;
    Scan(String result) { this.result = result; }

    /** Scans the objects of the mode, stopping early on cancel; keeps and answers the result. */
    String run(int mode, int option) {
      String r = "*scan failed\n";
      try {
        List<Sig> sigs = installed().forOption(option);
        StringBuilder out = new StringBuilder();
        for (String path : objects(mode, false)) {
          if (cancel) break;
          Sig s = matchFile(path, sigs);
          if (s != null) {
            out.append(detected + 1).append('\t').append(path).append('\t').append(s.name).append('\t').append(s.level).append('\n');
            detected++;
          }
          scanned++;
        }
        r = out.append(detected).append(',').append(scanned).append('\n').toString();
      } catch (IOException e) {
        r = "*" + e.getMessage() + "\n";
      } finally {
        result = r;
      }
      return r;
    }
  }

  /** A new running scan, or null when one already runs. */
  static synchronized Scan beginScan() {
    if (scan.result == null) return null;
    return scan = new Scan(null);
  }

  @Implementation
  protected String ScanObjects(int mode, int option) {
    Scan s = beginScan();
    return s == null ? "*busy" : s.run(mode, option);
  }

  @Implementation
  protected String ScanObjectsThread(int mode, int option) {
    Scan s = beginScan();
    if (s == null) return "*busy";
    s.thread = new Thread(() -> s.run(mode, option), "aria-scan");
    s.thread.start();
    return "0";
  }

  /** ",progress,detections" while a scan runs (cancel 1 stops it), then its result. */
  @Implementation
  protected String GetEngineStatus(int cancel) {
    Scan s = scan;
    Thread t = s.thread;
    if (cancel == 1 && s.result == null) {
      s.cancel = true;
      if (t != null) {
        try { t.join(1000); } catch (InterruptedException e) { }
      }
    }
    String r = s.result;
    return r != null ? r : "," + s.scanned + "," + s.detected;
  }

  // ---- system checks ----

  static List<String> suPrograms() {
    List<String> out = new ArrayList<>();
    for (String p : SU_PATHS) if (new File(p).exists()) out.add(p);
    return out;
  }

  /** "name,pid" of each running process named su, from /proc/<pid>/comm. */
  static List<String[]> suProcesses() {
    List<String[]> out = new ArrayList<>();
    File[] procs = new File("/proc").listFiles((d, n) -> n.matches("\\d+"));
    if (procs == null) return out;
    for (File p : procs) {
      try {
        String comm = new String(Files.readAllBytes(new File(p, "comm").toPath()), StandardCharsets.UTF_8).trim();
        if (comm.equals("su")) out.add(new String[] {comm, p.getName()});
      } catch (IOException e) {
        // the process is gone
      }
    }
    return out;
  }

  @Implementation
  protected String RootingCheck(int mode) {
    StringBuilder out = new StringBuilder();
    for (String p : suPrograms()) out.append("Program,").append(p).append('\n');
    for (String[] p : suProcesses()) out.append("Process,").append(p[0]).append(',').append(p[1]).append('\n');
    return out.toString();
  }

  @Implementation
  protected String Modify(int mode, int option) {
    StringBuilder out = new StringBuilder();
    int n = 0;
    for (String p : suPrograms()) {
      out.append("Program,").append(p).append(",[Super-program],").append(MODIFY_LEVEL).append('\n');
      n++;
    }
    for (String[] p : suProcesses()) {
      out.append("Process,").append(p[0]).append(",[Super-process],").append(MODIFY_LEVEL).append('\n');
      n++;
    }
    for (Pkg p : allPackages().values()) {
      if (p.system || !p.unknownSource()) continue;
      out.append("1,").append(p.sourceDir).append(",[Unknown-source],").append(UNKNOWN_SOURCE_LEVEL).append('\n');
      n++;
    }
    return out.append(n).append('\n').toString();
  }

  // ---- permissions ----

  /** Flag positions: contacts, sms, voice, google account, system, sms send, call, internet. */
  static final String[][] PERMISSION_GROUPS = {
    {"READ_CONTACTS", "WRITE_CONTACTS"},
    {"READ_SMS", "RECEIVE_SMS"},
    {"RECORD_AUDIO"},
    {"GET_ACCOUNTS", "USE_CREDENTIALS", "MANAGE_ACCOUNTS"},
    {"WRITE_SETTINGS", "INSTALL_PACKAGES", "RECEIVE_BOOT_COMPLETED", "WRITE_SECURE_SETTINGS"},
    {"SEND_SMS"},
    {"CALL_PHONE", "PROCESS_OUTGOING_CALLS"},
    {"INTERNET"},
  };

  static String permissionFlags(List<String> permissions) {
    StringBuilder flags = new StringBuilder();
    for (String[] group : PERMISSION_GROUPS) {
      boolean has = false;
      for (String perm : permissions) {
        String shortName = perm.substring(perm.lastIndexOf('.') + 1);
        has |= Arrays.asList(group).contains(shortName);
      }
      flags.append(has ? '1' : '0');
    }
    return flags.toString();
  }

  @Implementation
  protected String Permissions(int mode, int option) {
    List<Sig> sigs;
    try {
      sigs = installed().forOption(option);
    } catch (IOException e) {
      return "*" + e.getMessage() + "\n";
    }
    StringBuilder out = new StringBuilder();
    int n = 0;
    for (Pkg p : list(1).values()) {
      Sig s = matchFile(p.sourceDir, sigs);
      String attribute;
      int level;
      if (s != null) { attribute = s.name; level = s.level; }
      else if (p.system) { attribute = "[System]"; level = LOW_RISK_LEVEL; }
      else if (p.unknownSource()) { attribute = "[Unknown-source]"; level = UNKNOWN_SOURCE_LEVEL; }
      else { attribute = "[Verified]"; level = LOW_RISK_LEVEL; }
      out.append(p.name).append(',').append(p.sourceDir).append(',').append(attribute).append(',')
          .append(permissionFlags(p.permissions)).append(',').append(level).append('\n');
      n++;
    }
    return out.append(n).append('\n').toString();
  }

  // ---- task manager ----

  /** MemTotal of this machine in kB, 0 when unreadable. */
  static long memTotalKb() {
    try {
      for (String l : Files.readAllLines(new File("/proc/meminfo").toPath())) {
        if (l.startsWith("MemTotal:")) return Long.parseLong(l.replaceAll("[^0-9]", ""));
      }
    } catch (IOException | NumberFormatException e) {
      // fall through
    }
    return 0;
  }

  @Implementation
  protected String TaskMgr(int mode, int option) {
    List<Sig> sigs;
    try {
      sigs = installed().forOption(option);
    } catch (IOException e) {
      return "*" + e.getMessage() + "\n";
    }
    ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
    if (procs == null) procs = Collections.emptyList();
    Map<String, Pkg> pkgs = allPackages();
    StringBuilder out = new StringBuilder();
    for (ActivityManager.RunningAppProcessInfo pi : procs) {
      // a process such as "com.x:remote" belongs to package com.x
      String name = pi.pkgList != null && pi.pkgList.length > 0 ? pi.pkgList[0] : pi.processName.split(":")[0];
      Pkg p = pkgs.get(name);
      String path = p == null ? "" : p.sourceDir;
      Sig s = matchFile(path, sigs);
      out.append(name).append(',').append(path).append(',').append(s == null ? "" : s.name).append(',')
          .append(p != null && p.system ? "s" : "a").append(',').append(pi.pid).append(",,")
          .append(s == null ? LOW_RISK_LEVEL : s.level).append('\n');
    }
    return out.append(procs.size()).append(',').append(memTotalKb()).append('\n').toString();
  }

  // ---- network ----

  static final String[] TCP_STATES = {
    "", "ESTABLISHED", "SYN_SENT", "SYN_RECV", "FIN_WAIT1", "FIN_WAIT2", "TIME_WAIT",
    "CLOSE", "CLOSE_WAIT", "LAST_ACK", "LISTEN", "CLOSING", "NEW_SYN_RECV"
  };

  /** "ip:port" from /proc/net's "hexaddr:hexport"; addresses are 32-bit words in little-endian order. */
  static String address(String s) throws IOException {
    String[] a = s.split(":");
    int port = Integer.parseInt(a[1], 16);
    byte[] ip = new byte[a[0].length() / 2];
    for (int w = 0; w < ip.length / 4; w++) {
      for (int b = 0; b < 4; b++) {
        ip[w * 4 + b] = (byte) Integer.parseInt(a[0].substring(w * 8 + (3 - b) * 2, w * 8 + (3 - b) * 2 + 2), 16);
      }
    }
    if (ip.length == 16) {
      boolean mapped = true;
      for (int i = 0; i < 12; i++) mapped &= ip[i] == (i < 10 ? 0 : (byte) 0xff);
      if (mapped) ip = Arrays.copyOfRange(ip, 12, 16);
    }
    String host = InetAddress.getByAddress(ip).getHostAddress();
    return (ip.length == 16 ? "[" + host + "]" : host) + ":" + port;
  }

  @Implementation
  protected String GetNetwork(int mode) {
    PackageManager pm = app().getPackageManager();
    StringBuilder out = new StringBuilder();
    int n = 0;
    for (String table : new String[] {"tcp", "tcp6", "udp", "udp6"}) {
      List<String> lines;
      try {
        lines = Files.readAllLines(new File("/proc/net/" + table).toPath());
      } catch (IOException e) {
        continue;
      }
      for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
        String[] f = line.trim().split("\\s+");
        if (f.length < 8) continue;
        try {
          int uid = Integer.parseInt(f[7]);
          String owner = pm.getNameForUid(uid);
          int state = Integer.parseInt(f[3], 16);
          String stateName = table.startsWith("udp") ? "UDP"
              : state < TCP_STATES.length ? TCP_STATES[state] : Integer.toString(state);
          out.append(owner != null ? owner : Integer.toString(uid)).append(',').append(address(f[1])).append(',')
              .append(address(f[2])).append(',').append(stateName).append('\n');
          n++;
        } catch (IOException | RuntimeException e) {
          // skip a line this parser does not understand
        }
      }
    }
    return out.append(n).append('\n').toString();
  }

  // ---- files ----

  @Implementation
  protected String CopyFile(String path, int mode) {
    try {
      File src = new File(path);
      File dir = Environment.getExternalStorageDirectory();
      dir.mkdirs();
      File dst = new File(dir, src.getName());
      Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return dst.getPath();
    } catch (IOException | RuntimeException e) {
      return "*" + e;
    }
  }

  // ---- update ----

  /**
   * Downloads http://server[:port]/aria/update/signatures.txt?key=productKey (a ":port" in server
   * wins over the port argument) and installs it when valid and newer than the installed set.
   * Answers the installed version afterwards, or "*reason".
   */
  @Implementation
  protected String UpdateEngine(Object context, String productKey, String server, int port, int option) {
    stopUpdate = false;
    HttpURLConnection c = null;
    try {
      String host = server == null ? "" : server.trim().replaceFirst("^[A-Za-z]+://", "");
      if (host.indexOf('/') >= 0) host = host.substring(0, host.indexOf('/'));
      int colon = host.lastIndexOf(':');
      if (colon >= 0) {
        port = Integer.parseInt(host.substring(colon + 1));
        host = host.substring(0, colon);
      }
      if (host.isEmpty()) return "*no update server";
      String key = URLEncoder.encode(productKey == null ? "" : productKey, "UTF-8");
      c = (HttpURLConnection) new URL("http", host, port > 0 ? port : 80, UPDATE_PATH + "?key=" + key).openConnection();
      updateConnection = c;
      c.setConnectTimeout(CONNECT_TIMEOUT_MS);
      c.setReadTimeout(READ_TIMEOUT_MS);
      if (stopUpdate) return "*update cancelled";
      int code = c.getResponseCode();
      if (code != HttpURLConnection.HTTP_OK) return "*HTTP " + code;
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = c.getInputStream()) {
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) {
          if (stopUpdate) return "*update cancelled";
          body.write(buf, 0, r);
          if (body.size() > MAX_SET_BYTES) return "*signature set too large";
        }
      }
      if (stopUpdate) return "*update cancelled";
      SigSet fresh = SigSet.parse(body.toString(StandardCharsets.ISO_8859_1));
      String current = GetVersion(0);
      if (!current.startsWith("*") && fresh.version.compareTo(current) <= 0) return current;
      File target = installedFile(), tmp = new File(target.getPath() + ".new");
      Files.write(tmp.toPath(), body.toByteArray());
      Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
      log("Update", "Engine updated to " + fresh.version);
      return fresh.version;
    } catch (IOException | RuntimeException e) {
      return stopUpdate ? "*update cancelled" : "*" + e;
    } finally {
      updateConnection = null;
      if (c != null) c.disconnect();
    }
  }

  @Implementation
  protected String StopUpdate() {
    stopUpdate = true;
    HttpURLConnection c = updateConnection;
    if (c != null) c.disconnect();
    return "0";
  }
}
