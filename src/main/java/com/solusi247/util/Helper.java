package com.solusi247.util;

import java.util.ArrayList;

/**
 * String splitting used by the splitting transforms. Delimiters are literal text, not regular
 * expressions, and empty fields are kept (trailing ones too), so "a::b:" on ":" gives a, "", b, "".
 */
public class Helper {

  public static String[] split(String value, String delimiter) {
    return splitWithFrame(value, delimiter, "", "");
  }

  /** Splits on the character with the given code, as written in a "char(n)" parameter. */
  public static String[] split(String value, int charCode) {
    return split(value, String.valueOf((char) charCode));
  }

  /**
   * Like split, but a separator between two quote marks does not split, and the quote marks are
   * dropped: "\"a:b\":c" on ":" with quote "\"" gives a:b, c.
   */
  public static String[] splitWithFrame(String value, String separator, String quote) {
    return splitWithFrame(value, separator, quote, quote);
  }

  public static String[] splitWithFrame(String value, int charCode, String quote) {
    return splitWithFrame(value, String.valueOf((char) charCode), quote, quote);
  }

  public static String[] splitWithFrame(String value, int charCode, String open, String close) {
    return splitWithFrame(value, String.valueOf((char) charCode), open, close);
  }

  /**
   * A separator between the open mark and the next close mark does not split; both marks are
   * dropped: "[a:b]:c" on ":" with "[" and "]" gives a:b, c. An empty mark frames nothing.
   */
  public static String[] splitWithFrame(String value, String separator, String open, String close) {
    ArrayList<String> fields = new ArrayList<String>();
    StringBuilder field = new StringBuilder();
    boolean framed = false;
    int i = 0;
    while (i < value.length()) {
      if (framed && close.length() > 0 && value.startsWith(close, i)) {
        framed = false;
        i += close.length();
      } else if (!framed && open.length() > 0 && value.startsWith(open, i)) {
        framed = true;
        i += open.length();
      } else if (!framed && separator.length() > 0 && value.startsWith(separator, i)) {
        fields.add(field.toString());
        field.setLength(0);
        i += separator.length();
      } else {
        field.append(value.charAt(i));
        i++;
      }
    }
    fields.add(field.toString());
    return fields.toArray(new String[fields.size()]);
  }
}
