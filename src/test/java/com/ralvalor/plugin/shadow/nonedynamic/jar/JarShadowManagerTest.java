/*
 * Tests the manager against the provider class registered under the app's authority, each test
 * starting from a cleared singleton. installed() registers the provider, gets the manager and
 * installs a freshly created empty file, asserting success. The tests expect the part key to be
 * the file name without its extension, so "alpha.zip" gives "alpha". They cover listing, starting
 * activities with extras and the running state, uninstalling, passing service codes through, calls
 * with no provider, replies without a live binder, and parcelling the list.
 */
package com.ralvalor.plugin.shadow.nonedynamic.jar;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Pair;

import com.ralvalor.plugin.shadow.nonedynamic.ShadowNoneDynamicPluginProvider;
import com.ralvalor.plugin.shadow.nonedynamic.bean.InstalledShadowPluginInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static com.ralvalor.plugin.shadow.nonedynamic.param.ParamKeywords.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JarShadowManagerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Application application;
  private String authority;

  @Before
  public void setUp() throws Exception {
    // The singleton keeps its first context and binder; each test's Application needs a new one.
    Field instance = JarShadowManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    // The target is null because the field is static, and the value is null so the next
    // getInstance builds a new manager.
    instance.set(null, null);
    application = RuntimeEnvironment.getApplication();
    // Tests that register nothing under this authority leave the manager with no service, as in
    // noServiceGivesCallServiceFail.
    authority = application.getPackageName() + ".nonedynamic.ShadowNoneDynamicPluginProvider.authority";
  }

  private JarShadowManager installed(String fileName) throws Exception {
    Robolectric.setupContentProvider(ShadowNoneDynamicPluginProvider.class, authority);
    JarShadowManager manager = JarShadowManager.getInstance(application);
    // newFile creates a real empty file, so this install is of a path that exists, unlike
    // missing.zip below, which is never created.
    assertEquals(ErrorCode.RET_OK, manager.install(folder.newFile(fileName)));
    return manager;
  }

  @Test
  public void installThenListGivesPartKey() throws Exception {
    Pair<Integer, List<InstalledShadowPluginInfo>> pair = installed("alpha.zip").getAllInstalledPlugin();
    assertEquals(ErrorCode.RET_OK, (int) pair.first);
    assertEquals(1, pair.second.size());
    assertEquals("alpha", pair.second.get(0).getPartKey());
  }

  @Test
  public void startPluginActivityHandsOnExtrasAndMarksRunning() throws Exception {
    JarShadowManager manager = installed("alpha.zip");
    // Nothing has been started yet, so the plugin is not running.
    assertFalse(manager.pluginIsRunning("alpha"));
    Bundle extraBundle = new Bundle();
    extraBundle.putString("user", "ann");
    assertEquals(ErrorCode.RET_OK, manager.startPluginActivity("alpha", "com.example.MainActivity", extraBundle));
    // getNextStartedActivity takes the oldest started intent off Robolectric's queue, so the call
    // at 191 sees the second start rather than this one.
    Intent started = shadowOf(application).getNextStartedActivity();
    assertEquals("com.example.MainActivity", started.getComponent().getClassName());
    assertEquals("ann", started.getStringExtra("user"));
    assertTrue(manager.pluginIsRunning("alpha"));

    // The overload without a Bundle starts the activity with no extras.
    assertEquals(ErrorCode.RET_OK, manager.startPluginActivity("alpha", "com.example.OtherActivity"));
    assertEquals("com.example.OtherActivity", shadowOf(application).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void uninstallRemovesPlugin() throws Exception {
    JarShadowManager manager = installed("alpha.zip");
    manager.startPluginActivity("alpha", "com.example.MainActivity");
    assertEquals(ErrorCode.RET_OK, manager.uninstallPlugin("alpha"));
    // After uninstalling, the list comes back empty rather than null, and the running state set by
    // the earlier start is cleared too.
    assertTrue(manager.getAllInstalledPlugin().second.isEmpty());
    assertFalse(manager.pluginIsRunning("alpha"));
  }

  @Test
  public void serviceCodeIsPassedThrough() throws Exception {
    JarShadowManager manager = installed("alpha.zip");
    // Both failures come from the service, not the manager: the file was never created and "beta"
    // was never installed, and the manager returns the service's code unchanged.
    assertEquals(ErrorCode.RET_NOT_FIND_PLUGIN, manager.install(new File(folder.getRoot(), "missing.zip")));
    assertEquals(ErrorCode.RET_NOT_FIND_PLUGIN, manager.uninstallPlugin("beta"));
  }

  @Test
  public void noServiceGivesCallServiceFail() {
    // No provider is set up here, so every call gets RET_CALL_SERVICE_FAIL: the list is null and
    // pluginIsRunning gives false.
    JarShadowManager manager = JarShadowManager.getInstance(application);
    assertEquals(ErrorCode.RET_CALL_SERVICE_FAIL, manager.install(new File("alpha.zip")));
    Pair<Integer, List<InstalledShadowPluginInfo>> pair = manager.getAllInstalledPlugin();
    assertEquals(ErrorCode.RET_CALL_SERVICE_FAIL, (int) pair.first);
    assertNull(pair.second);
    assertFalse(manager.pluginIsRunning("alpha"));
  }

  @Test
  public void replyWithoutLiveBinderGivesProxyErrorAndIsNotKept() throws Exception {
    Bundle reply = new Bundle();
    // This provider answers every call with the same shared reply, whatever the method, so the
    // test can change that reply between calls.
    ShadowContentResolver.registerProviderInternal(authority, new ShadowNoneDynamicPluginProvider() {
      @Override
      public Bundle call(String method, String arg, Bundle extras) {
        return reply;
      }
    });
    JarShadowManager manager = JarShadowManager.getInstance(application);
    reply.putInt(KEY_int_ret, ErrorCode.RET_OK);
    // The reply says RET_OK but holds no binder, and the manager reports a proxy error anyway.
    assertEquals(ErrorCode.RET_GET_PROXY_ERROR, manager.uninstallPlugin("alpha"));
    // Every method on this proxy throws DeadObjectException, so the binder acts like one whose
    // process has died.
    reply.putBinder(KEY_Binder_Binder, (IBinder) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {IBinder.class}, (proxy, method, args) -> {
          throw new DeadObjectException();
        }));
    assertEquals(ErrorCode.RET_GET_PROXY_ERROR, manager.uninstallPlugin("alpha"));
    // Registering the real provider afterwards and asserting a successful install shows the
    // singleton did not keep the failed binder.
    installed("alpha.zip");
  }

  @Test
  public void installedListSurvivesParcel() {
    // A host in another process sends the list parcelled; the reader needs CREATOR to match.
    Bundle reply = new Bundle();
    ArrayList<InstalledShadowPluginInfo> list = new ArrayList<>();
    list.add(new InstalledShadowPluginInfo("alpha"));
    reply.putParcelableArrayList(KEY_ParcelableArrayList_allInstalledPlugin, list);
    Parcel parcel = Parcel.obtain();
    reply.writeToParcel(parcel, 0);
    // Rewinding to 0 makes createFromParcel read from the start of what writeToParcel wrote.
    parcel.setDataPosition(0);
    Bundle read = Bundle.CREATOR.createFromParcel(parcel);
    // Without this loader the unparcelled Bundle may fail to find InstalledShadowPluginInfo when
    // the list is read.
    read.setClassLoader(InstalledShadowPluginInfo.class.getClassLoader());
    List<InstalledShadowPluginInfo> readList = read.getParcelableArrayList(KEY_ParcelableArrayList_allInstalledPlugin);
    assertEquals("alpha", readList.get(0).getPartKey());
  }
}
