/*
 * Runs the manager end to end inside Robolectric and only prints what happens, with no assertions.
 * It installs each comma-separated path from the "plugins" system property, then lists the
 * installed part keys. For each key it starts the activity named by the "activity" property with
 * an extra "from" and prints whether the plugin is running, then uninstalls every key and lists
 * again. printInstalled returns the keys the service reported, so the start and uninstall loops
 * work from that list, not from the file names given.
 */
package com.ralvalor.plugin.shadow.nonedynamic.jar;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import com.ralvalor.plugin.shadow.nonedynamic.ShadowNoneDynamicPluginProvider;
import com.ralvalor.plugin.shadow.nonedynamic.bean.InstalledShadowPluginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The example, run under Robolectric as the Android host with the README's command. */
@RunWith(RobolectricTestRunner.class)
public class JarShadowManagerExample {

  @Test
  public void run() {
    Application application = RuntimeEnvironment.getApplication();
    // An app's manifest registers the plugin host's provider; here the stand-in from stubs/.
    Robolectric.setupContentProvider(ShadowNoneDynamicPluginProvider.class,
        application.getPackageName() + ".nonedynamic.ShadowNoneDynamicPluginProvider.authority");
    JarShadowManager manager = JarShadowManager.getInstance(application);

    // With "plugins" unset, "".split(",") gives one empty string, so install is still called once,
    // on new File("").
    for (String plugin : System.getProperty("plugins", "").split(",")) {
      System.out.println("install " + plugin + ": " + manager.install(new File(plugin)));
    }
    List<String> partKeys = printInstalled(manager);
    // One Bundle is reused for every plugin's start, so each gets the same "from" extra.
    Bundle extraBundle = new Bundle();
    extraBundle.putString("from", "JarShadowManagerExample");
    for (String partKey : partKeys) {
      // If -Dactivity is not given, the activity name passed is null.
      int ret = manager.startPluginActivity(partKey, System.getProperty("activity"), extraBundle);
      System.out.println("startPluginActivity " + partKey + ": " + ret);
      System.out.println("pluginIsRunning " + partKey + ": " + manager.pluginIsRunning(partKey));
    }
    for (String partKey : partKeys) {
      System.out.println("uninstallPlugin " + partKey + ": " + manager.uninstallPlugin(partKey));
    }
    // The second listing shows any plugin whose uninstall did not succeed.
    printInstalled(manager);
  }

  private static List<String> printInstalled(JarShadowManager manager) {
    Pair<Integer, List<InstalledShadowPluginInfo>> pair = manager.getAllInstalledPlugin();
    List<String> partKeys = new ArrayList<>();
    // second is null when the call to the service failed, as the no-service test shows; the key
    // list then stays empty, both loops do nothing, and first still carries the error code.
    if (pair.second != null) {
      for (InstalledShadowPluginInfo info : pair.second) {
        partKeys.add(info.getPartKey());
      }
    }
    System.out.println("getAllInstalledPlugin: " + pair.first + " " + partKeys);
    return partKeys;
  }
}
