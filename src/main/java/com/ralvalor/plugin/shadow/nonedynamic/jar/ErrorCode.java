/*
 * Integer result codes shared with the plugin service, where 0 means success and each failure has
 * its own negative value.
 */
package com.ralvalor.plugin.shadow.nonedynamic.jar;

public class ErrorCode {
  /** 无异常 **/
  public static final int RET_OK = 0;

  /**
   * JarShadowManager also uses this when a reply has no ret entry or when it catches a
   * RemoteException.
   */
  public static final int RET_EXCEPTION = -1;

  /** 获取远程代理出错 **/
  public static final int RET_GET_PROXY_ERROR = -2;

  public static final int RET_CALL_SERVICE_FAIL = -3;

  /** 不支持该方法 **/
  public static final int RET_NOT_SUPPORT_METHOD = -4;

  /** 参数错误 **/
  public static final int RET_PARAM_ERROR = -5;

  public static final int RET_NOT_FIND_PLUGIN = -6;

  public static final int RET_LOAD_PLUGIN_FAIL = -7;

  public static final int RET_VERSION_LOW = -8;

  public static final int RET_NOT_ALLOW_INSTALL = -9;

  public static final int RET_INSTALL_ERROR = -10;

  public static final int RET_PARSER_PLUGIN_EXCEPTION = -11;

  public static final int RET_PLUGIN_LOST_KEY = -12;

  public static final int RET_REPEAT_AUTHORITY = -13;

}
