package com.lansanix.antvir.host;

import android.app.ActivityManager;
import android.os.Debug;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Host shadow: Robolectric answers ActivityManager.getProcessMemoryInfo(int[]) with null, which
 * TaskMgrLoadTask indexes. Here each pid gets a Debug.MemoryInfo whose getTotalPss() is the
 * process's resident memory on this machine (VmRSS of /proc/pid/status, in kB, standing in for the
 * PSS a phone reports), 0 when the pid is gone. Everything else stays Robolectric's.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {

  @Implementation
  protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
    Debug.MemoryInfo[] out = new Debug.MemoryInfo[pids.length];
    for (int i = 0; i < pids.length; i++) {
      out[i] = new Debug.MemoryInfo();
      // On SDK 35 getTotalPss() = dalvikPss + nativePss + otherPss + the three swapped-out fields
      // (all 0 here), so the whole figure goes into otherPss.
      out[i].otherPss = rssKb(pids[i]);
    }
    return out;
  }

  static int rssKb(int pid) {
    try {
      for (String line : Files.readAllLines(Paths.get("/proc/" + pid + "/status"))) {
        if (line.startsWith("VmRSS:")) return Integer.parseInt(line.replaceAll("[^0-9]", ""));
      }
    } catch (IOException | RuntimeException e) {
      // the process is gone
    }
    return 0;
  }
}
