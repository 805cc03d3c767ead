// Stand-in for the plugin host's provider, which loads and runs plugins and is not in this repo:
// it keeps the installed plugins in memory and answers each request from its Bundle.
package com.ralvalor.plugin.shadow.nonedynamic;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvalor.plugin.shadow.nonedynamic.bean.InstalledShadowPluginInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import static com.ralvalor.plugin.shadow.nonedynamic.jar.ErrorCode.*;
import static com.ralvalor.plugin.shadow.nonedynamic.param.ParamKeywords.*;

public class ShadowNoneDynamicPluginProvider extends ContentProvider {

  private final Set<String> installed = new LinkedHashSet<>();
  private final Set<String> running = new HashSet<>();

  private final INoneDynamic.Stub service = new INoneDynamic.Stub() {
    @Override
    public Bundle call(Bundle param) {
      Bundle reply = new Bundle();
      reply.putInt(KEY_int_ret, answer(param, reply));
      return reply;
    }
  };

  @Override
  public Bundle call(String method, String arg, Bundle extras) {
    Bundle reply = new Bundle();
    if (KEY_METHOD_GetBinder.equals(method) && KEY_String_NoneDynamicBinder.equals(arg)) {
      reply.putInt(KEY_int_ret, RET_OK);
      reply.putBinder(KEY_Binder_Binder, service);
    } else {
      reply.putInt(KEY_int_ret, RET_NOT_SUPPORT_METHOD);
    }
    return reply;
  }

  private synchronized int answer(Bundle param, Bundle reply) {
    String partKey = param.getString(KEY_String_partKey);
    switch (String.valueOf(param.getString(KEY_String_method))) {
      case KEY_METHOD_installPlugin:
        File file = new File(param.getString(KEY_String_pluginFilePath));
        if (!file.isFile()) {
          return RET_NOT_FIND_PLUGIN;
        }
        String name = file.getName();
        installed.add(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        return RET_OK;
      case KEY_METHOD_getAllInstalledPlugin:
        ArrayList<InstalledShadowPluginInfo> list = new ArrayList<>();
        for (String key : installed) {
          list.add(new InstalledShadowPluginInfo(key));
        }
        reply.putParcelableArrayList(KEY_ParcelableArrayList_allInstalledPlugin, list);
        return RET_OK;
      case KEY_METHOD_uninstallPlugin:
        if (!installed.remove(partKey)) {
          return RET_NOT_FIND_PLUGIN;
        }
        running.remove(partKey);
        return RET_OK;
      case KEY_METHOD_startPluginActivity:
        if (!installed.contains(partKey)) {
          return RET_NOT_FIND_PLUGIN;
        }
        String activityName = param.getString(KEY_String_activityName);
        if (TextUtils.isEmpty(activityName)) {
          return RET_PARAM_ERROR;
        }
        Intent intent = new Intent().setClassName(getContext().getPackageName(), activityName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extraBundle = param.getBundle(KEY_Bundle_extraBundle);
        if (extraBundle != null) {
          intent.putExtras(extraBundle);
        }
        getContext().startActivity(intent);
        running.add(partKey);
        return RET_OK;
      case KEY_METHOD_pluginIsRunning:
        return running.contains(partKey) ? RET_OK : RET_NOT_FIND_PLUGIN;
      default:
        return RET_NOT_SUPPORT_METHOD;
    }
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return null;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }
}
