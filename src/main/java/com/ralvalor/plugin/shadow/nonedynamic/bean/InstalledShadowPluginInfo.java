/*
 * Carries a single partKey through a Parcel: writeToParcel writes only that string and the Parcel
 * constructor reads it back, so any added field must be written and read in the same order in
 * both. Bundle and Parcel rebuild instances through CREATOR, for example when reading a
 * getParcelableArrayList result.
 */
package com.ralvalor.plugin.shadow.nonedynamic.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One installed plugin as the service lists it under KEY_ParcelableArrayList_allInstalledPlugin;
 * its partKey is the key that uninstallPlugin, startPluginActivity and pluginIsRunning take.
 */
public class InstalledShadowPluginInfo implements Parcelable {

  private final String partKey;

  public InstalledShadowPluginInfo(String partKey) {
    this.partKey = partKey;
  }

  protected InstalledShadowPluginInfo(Parcel in) {
    partKey = in.readString();
  }

  public String getPartKey() {
    return partKey;
  }

  @Override
  public int describeContents() {
    // 0 means the parcelled form holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(partKey);
  }

  public static final Creator<InstalledShadowPluginInfo> CREATOR = new Creator<InstalledShadowPluginInfo>() {
    @Override
    public InstalledShadowPluginInfo createFromParcel(Parcel in) {
      return new InstalledShadowPluginInfo(in);
    }

    @Override
    public InstalledShadowPluginInfo[] newArray(int size) {
      return new InstalledShadowPluginInfo[size];
    }
  };
}
