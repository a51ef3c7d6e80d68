/*
 * Static helpers for request parameters: one turns blank values into "0" for numeric use, and the
 * other re-reads text that was decoded as ISO-8859-1 as GBK.
 */
package com.ijipin.tool;

import java.io.UnsupportedEncodingException;

//页面参数的转换
public class Convert {

  //空的参数转换为"0",以便作为数字使用
  public static String toZeroStr(String str) {
    if (str == null || str.trim().equals("")) {
      return "0";
    }
    // Non-blank input comes back untrimmed, so " 7" stays " 7".
    return str;
  }

  //容器按ISO-8859-1解码的参数重新按GBK读取,空的参数转换为""
  public static String toGBK(String str) {
    if (str == null) {
      return "";
    }
    try {
      return new String(str.getBytes("ISO-8859-1"), "GBK");
    } catch (UnsupportedEncodingException e) {
      return str;
    }
  }
}
