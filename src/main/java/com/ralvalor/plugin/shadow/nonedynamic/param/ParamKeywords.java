/*
 * Shared string keys for the Bundles exchanged with the plugin service. The KEY_METHOD_ constants
 * name the operation stored under KEY_String_method. The other constants name argument and result
 * entries, and each name gives the value type after KEY_.
 */
package com.ralvalor.plugin.shadow.nonedynamic.param;

public class ParamKeywords {
  /**
   * Every reply is read for its result code under this key, and JarShadowManager treats a missing
   * entry as RET_EXCEPTION.
   */
  public static final String KEY_int_ret = "ret";
  public static final String KEY_int_status = "status";

  public static final String KEY_String_method = "method";

  public static final String KEY_Binder_Binder = "Binder";


  public static final String KEY_ParcelableArrayList_allInstalledPlugin = "allInstalledPlugin";


  public static final String KEY_String_partKey = "partKey";

  public static final String KEY_String_activityName = "activityName";

  public static final String KEY_String_version = "version";
  public static final String KEY_String_pluginFilePath = "pluginFilePath";

  /**
   * Sent as the arg of ContentResolver.call together with KEY_METHOD_GetBinder.
   */
  public static final String KEY_String_NoneDynamicBinder = "NoneDynamicBinder";
  public static final String KEY_StringArrayList_activities = "activities";
  public static final String KEY_Bundle_extraBundle = "extraBundle";

  /**
   * The method passed to ContentResolver.call when fetching the binder.
   */
  public static final String KEY_METHOD_GetBinder = "GetBinder";

  public static final String KEY_METHOD_getAllInstalledPlugin = "getAllInstalledPlugin";
  public static final String KEY_METHOD_uninstallPlugin = "uninstallPlugin";


  public static final String KEY_METHOD_startPluginActivity = "startPluginActivity";
  public static final String KEY_METHOD_installPlugin = "installPlugin";

  public static final String KEY_METHOD_pluginIsRunning = "pluginIsRunning";

}
