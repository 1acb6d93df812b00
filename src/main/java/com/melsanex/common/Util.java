/*
 * Static helpers for strings, equality, lists, files, numbers and calendar fields, most of which
 * accept null instead of throwing. File errors are logged to a shared logger and turned into null
 * or into nothing.
 */
package com.melsanex.common;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.logging.Logger;

/** Static null-safe helpers. */
public class Util
{
  public static final Logger LOG = Logger.getLogger("com.melsanex");
  /**
   * Both names refer to the same logger object.
   */
  public static final Logger log = LOG;

  public static boolean isEmpty(String s)
  {
    return s == null || s.isEmpty();
  }

  public static boolean isEmpty(Collection c)
  {
    return c == null || c.isEmpty();
  }

  public static boolean isNullOrEmpty(String s) { return isEmpty(s); }

  public static boolean isBlank(String s)
  {
    // Unlike isEmpty, text made only of whitespace counts as blank.
    return s == null || s.isBlank();
  }

  public static String nonNull(String s)
  {
    return s == null ? "" : s;
  }

  public static String asString(Object o)
  {
    return o == null ? null : o.toString();
  }

  public static boolean isEqual(Object a, Object b)
  {
    return Objects.equals(a, b);
  }

  public static boolean areEqual(Object a, Object b) { return isEqual(a, b); }

  public static boolean equal(Object a, Object b)
  {
    return Objects.equals(a, b);
  }

  public static boolean equalsIgnoreCase(Object a, Object b)
  {
    // Null equals only null. Other values are compared by their text, so the Integer 5 equals "5".
    if (a == null || b == null) return a == b;
    return a.toString().equalsIgnoreCase(b.toString());
  }

  public static boolean equalLists(List a, List b)
  {
    // Uses List.equals: the same elements in the same order, whatever the list classes are.
    return Objects.equals(a, b);
  }

  public static boolean listsEqual(List a, List b) { return equalLists(a, b); }

  /** The file's text, null for a null or unreadable file. */
  public static String readFile(java.io.File f)
  {
    try
    {
      return f == null ? null : java.nio.file.Files.readString(f.toPath());
    }
    catch (java.io.IOException e)
    {
      LOG.warning("readFile: " + e);
      return null;
    }
  }

  public static void writeFile(java.io.File f, Object text)
  {
    try
    {
      // Writes UTF-8 and replaces any existing content. A null text writes the word null. An I/O
      // failure is only logged, so callers cannot tell that it failed.
      java.nio.file.Files.writeString(f.toPath(), String.valueOf(text));
    }
    catch (java.io.IOException e)
    {
      LOG.warning("writeFile: " + e);
    }
  }

  public static void saveFile(java.io.File f, Object text) { writeFile(f, text); }

  /** A new list that can be changed, holding the collection's items. */
  public static <T> List<T> toList(Collection<T> c)
  {
    return new java.util.ArrayList<>(c);
  }

  @SafeVarargs
  public static <T> List<T> toList(T... a)
  {
    // List.of rejects null elements with a NullPointerException; the copy it feeds can then be
    // changed.
    return new java.util.ArrayList<>(List.of(a));
  }

  @SafeVarargs
  public static <T> void addAll(Collection<T> c, T... items)
  {
    java.util.Collections.addAll(c, items);
  }

  public static boolean isTrue(Object o)
  {
    // Only a Boolean true gives true; the text "true" gives false.
    return o instanceof Boolean && (Boolean)o;
  }

  @SafeVarargs
  public static <T> boolean isOneOf(T o, T... values)
  {
    return isAnyOf(o, values);
  }

  // s without the trailing run of c: trimEnd("a))", ')') gives "a".
  public static String trimEnd(String s, char c) { int n = s.length(); while (n > 0 && s.charAt(n - 1) == c) n--; return s.substring(0, n); }

  public static String trim(String s)
  {
    return s == null ? null : s.trim();
  }

  public static String formatDate(long ms)
  {
    // Uses the JVM's default time zone and builds a new formatter on each call, since
    // SimpleDateFormat instances cannot be shared across threads.
    return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
  }

  public static boolean isAnyOf(Object o, Object[] values)
  {
    // Objects.equals lets a null o match a null entry; an empty array gives false.
    for (Object v : values)
      if (Objects.equals(o, v)) return true;
    return false;
  }

  public static <T> List<T> asList(T[] values)
  {
    // Returns a fixed-size view backed by the array: set writes through to the array, while add
    // and remove throw.
    return Arrays.asList(values);
  }

  // Number as text with the given number of decimals: format(2.345, 1) gives "2.3".
  public static String format(double value, int decimals)
  {
    // Locale.US keeps the decimal point a dot whatever the default locale is.
    return String.format(Locale.US, "%." + decimals + "f", value);
  }

  // A number or numeric text as a double; 0 when it is neither.
  public static double toDouble(Object o)
  {
    // Numbers pass straight through; other values go through their trimmed text, so " 3.5 " gives
    // 3.5 and "abc" gives 0.
    if (o instanceof Number) return ((Number)o).doubleValue();
    if (o == null) return 0;
    try {
      return Double.parseDouble(o.toString().trim());
    }
    catch (NumberFormatException e) {
      return 0;
    }
  }

  public static String replace(String s, String target, String replacement)
  {
    return s == null ? null : s.replace(target, replacement);
  }

  // The symbol for display: trimmed, never null.
  public static String cleanSymbol(String symbol)
  {
    return symbol == null ? "" : symbol.trim();
  }

  public static void dumpStack()
  {
    Thread.dumpStack();
  }

  public static Calendar getCalendar(TimeZone tz)
  {
    return Calendar.getInstance(tz == null ? TimeZone.getDefault() : tz);
  }

  public static int getYear(Calendar cal, Date date)
  {
    // This and the two methods below set the given calendar's time as a side effect, so a shared
    // calendar keeps the last date read.
    cal.setTime(date);
    return cal.get(Calendar.YEAR);
  }

  // 0-based month
  public static int getMonth(Calendar cal, Date date)
  {
    cal.setTime(date);
    return cal.get(Calendar.MONTH);
  }

  public static int getDay(Calendar cal, Date date)
  {
    cal.setTime(date);
    return cal.get(Calendar.DAY_OF_MONTH);
  }

  // Short month name, e.g. "Jan"
  public static String getMonthName(Calendar cal, Date date)
  {
    // Uses the default locale's names, indexed by the 0-based month, so March uses index 2.
    return DateFormatSymbols.getInstance().getShortMonths()[getMonth(cal, date)];
  }
}
