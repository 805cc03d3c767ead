/*
 * Client side of a plugin service reached over Binder. Each public operation packs a method name
 * and its arguments into a Bundle, sends it through callForBundle, and reads an int result code
 * from the reply. The remote INoneDynamic proxy is fetched through ContentResolver.call on a
 * provider URI built from the app's package name. It is cached in binder, and a death recipient
 * drops it so the next call fetches it again. Failures at each stage are reported as ErrorCode
 * values, with 0 meaning success.
 */
package com.ralvalor.plugin.shadow.nonedynamic.jar;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.ralvalor.plugin.shadow.nonedynamic.INoneDynamic;
import com.ralvalor.plugin.shadow.nonedynamic.bean.InstalledShadowPluginInfo;
import com.ralvalor.plugin.shadow.nonedynamic.param.ParamKeywords;

import java.io.File;
import java.util.List;

import static com.ralvalor.plugin.shadow.nonedynamic.param.ParamKeywords.*;

public class JarShadowManager {

  /**
   * Cached remote proxy. It is null until getBinder succeeds and is reset to null by the death
   * recipient when the remote side dies.
   */
  private INoneDynamic binder;
  private Context      context;

  private static volatile JarShadowManager instance;
  /**
   * Creates the single instance lazily, using double-checked locking on the volatile field. Only
   * the first call's context is used; later calls ignore their context argument.
   */
  public static JarShadowManager getInstance(Context context){
    if(instance == null){
      synchronized (JarShadowManager.class){
        if(instance == null){
          instance = new JarShadowManager(context);
        }
      }
    }
    return instance;
  }


  private JarShadowManager(Context context) {
    // Keeps the application context so the process-wide singleton holds no reference to a
    // shorter-lived caller context. The passed context is kept only when getApplicationContext
    // returns null.
    this.context = context.getApplicationContext();
    if(this.context == null){
      this.context = context;
    }
  }

  /**
   * 获取所有已安装插件
   */
  public Pair<Integer, List<InstalledShadowPluginInfo>> getAllInstalledPlugin() {
    Bundle param = new Bundle();
    param.putString(KEY_String_method, KEY_METHOD_getAllInstalledPlugin);
    Pair<Integer, Bundle> callPair = callForBundle(param);
    // A non-zero transport code means callPair.second is null, so the method returns before
    // touching it.
    if(callPair.first != 0){
      return Pair.create(callPair.first, null);
    }
    try{
      // The reply holds InstalledShadowPluginInfo parcelables, so this class loader must be set
      // before the first read (the getInt below) unparcels the bundle.
      callPair.second.setClassLoader(InstalledShadowPluginInfo.class.getClassLoader());
      int ret = getIntRet(callPair);
      if(ret != 0){
        return Pair.create(ret, null);
      }
      // This can be null if the reply has no list under this key, even when ret is 0.
      List<InstalledShadowPluginInfo> list = callPair.second.getParcelableArrayList(KEY_ParcelableArrayList_allInstalledPlugin);
      return Pair.create(0, list);
    }catch (Exception e){
      e.printStackTrace();
      return Pair.create(ErrorCode.RET_EXCEPTION, null);
    }
  }

  /**
   * 卸载插件
   * @param partKey 技术服务的PartKey
   * @return ret
   */
  public int uninstallPlugin(String partKey){
    Bundle param = new Bundle();
    param.putString(KEY_String_partKey, partKey);
    param.putString(KEY_String_method, KEY_METHOD_uninstallPlugin);
    Pair<Integer, Bundle> pair = callForBundle(param);
    return getIntRet(pair);
  }

  /**
   * 启动插件Activity
   * @param partKey 要启动插件的key
   * @param activityName activityName
   * @return ret
   */
  public int startPluginActivity(String partKey, String activityName){
    Bundle param = new Bundle();
    param.putString(KEY_String_partKey, partKey);
    param.putString(KEY_String_activityName, activityName);
    param.putString(KEY_String_method, KEY_METHOD_startPluginActivity);
    Pair<Integer, Bundle> pair = callForBundle(param);
    return getIntRet(pair);
  }

  /**
   * 启动插件Activity
   * @param partKey 要启动插件的key
   * @param activityName activityName
   * @param extraBundle extraBundle
   * @return ret
   */
  public int startPluginActivity(String partKey, String activityName, Bundle extraBundle){
    Bundle param = new Bundle();
    param.putString(KEY_String_partKey, partKey);
    param.putString(KEY_String_activityName, activityName);
    param.putString(KEY_String_method, KEY_METHOD_startPluginActivity);
    param.putBundle(KEY_Bundle_extraBundle, extraBundle);
    Pair<Integer, Bundle> pair = callForBundle(param);
    return getIntRet(pair);
  }

  /**
   * 安装插件
   * @param pluginFile 要安装的插件所在路径
   * @return ret
   */
  public int install(File pluginFile){
    Bundle param = new Bundle();
    // Only the absolute path is sent across the process boundary, and pluginFile must be non-null.
    param.putString(KEY_String_pluginFilePath, pluginFile.getAbsolutePath());
    param.putString(KEY_String_method, KEY_METHOD_installPlugin);
    Pair<Integer, Bundle> pair = callForBundle(param);
    return getIntRet(pair);
  }

  public boolean pluginIsRunning(String partKey){
    Bundle param = new Bundle();
    param.putString(KEY_String_partKey, partKey);
    param.putString(KEY_String_method, KEY_METHOD_pluginIsRunning);
    Pair<Integer, Bundle> pair = callForBundle(param);
    // Any non-zero code reads as not running, including transport failures such as
    // RET_GET_PROXY_ERROR.
    return getIntRet(pair) == 0;
  }

  /**
   * Returns (0, reply) on success. Otherwise the first element is an ErrorCode value and the
   * second is null, so callers must check first before using second.
   */
  private Pair<Integer, Bundle> callForBundle(Bundle param){
    Pair<Integer, INoneDynamic> pair = getBinder();
    if(pair.first != 0){
      return Pair.create(pair.first, null);
    }
    INoneDynamic service = pair.second;
    try{
      Bundle bundle = service.call(param);
      if(bundle == null){
        // A null reply is reported as RET_CALL_SERVICE_FAIL, which is kept distinct from the
        // RET_EXCEPTION returned after a RemoteException.
        return Pair.create(ErrorCode.RET_CALL_SERVICE_FAIL,null);
      }
      bundle.setClassLoader(getClass().getClassLoader());
      return Pair.create(0, bundle);
    }catch (RemoteException e){
      e.printStackTrace();
    }
    return Pair.create(ErrorCode.RET_EXCEPTION, null);
  }

  /**
   * The transport code takes priority. For example, a getBinder failure of -2 is returned
   * unchanged, while a successful reply with no ret entry yields -1.
   */
  private int getIntRet(Pair<Integer, Bundle> callPair){
    if(callPair.first != 0){
      return callPair.first;
    }
    return callPair.second.getInt(ParamKeywords.KEY_int_ret, ErrorCode.RET_EXCEPTION);
  }

  /**
   * 通过ContentProvider获取远程Binder，获取成功后缓存
   */
  private Pair<Integer, INoneDynamic> getBinder(){
    if(binder != null){
      return Pair.create(0, binder);
    }
    ContentResolver resolver = context.getContentResolver();
    // Asks the provider for the binder with method GetBinder and arg NoneDynamicBinder. Its reply
    // carries both a ret code and the IBinder.
    Bundle extras = resolver.call(getUri(), ParamKeywords.KEY_METHOD_GetBinder, ParamKeywords.KEY_String_NoneDynamicBinder, null);
    if(extras == null){
      return Pair.create(ErrorCode.RET_CALL_SERVICE_FAIL, null);
    }
    int ret = extras.getInt(ParamKeywords.KEY_int_ret, ErrorCode.RET_EXCEPTION);
    if(ret != 0){
      return Pair.create(ret, null);
    }
    IBinder ibinder = extras.getBinder(ParamKeywords.KEY_Binder_Binder);
    // A binder that cannot be linked to death is not cached, because its death would then never
    // clear the cache.
    if(ibinder == null || !linkToDeath(ibinder)) {
      return Pair.create(ErrorCode.RET_GET_PROXY_ERROR, null);
    }
    binder = INoneDynamic.Stub.asInterface(ibinder);
    return Pair.create(0, binder);
  }

  private boolean linkToDeath(IBinder ibinder){
    try {
      ibinder.linkToDeath(new IBinder.DeathRecipient() {
          @Override
          public void binderDied() {
            // Clearing the cache makes the next getBinder call query the provider again.
            binder = null;
          }
        }, 0);
      return true;
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return false;
  }

  private static Uri uri;
  private static final String AUTHORITY_SUFFIX  = ".nonedynamic.ShadowNoneDynamicPluginProvider.authority";
  private Uri getUri(){
    if(uri == null){
      uri = Uri.parse("content://"+context.getPackageName()+AUTHORITY_SUFFIX);
    }
    return uri;
  }

}
