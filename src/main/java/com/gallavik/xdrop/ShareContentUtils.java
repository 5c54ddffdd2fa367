/*
 * Helpers that turn date-named content groups into readable labels, plus a table of path fragments
 * paired with label resources. formatDateLabels sorts the containers and renames each one whose
 * name formatDateLabel can read as a yyyyMMdd number, leaving other names untouched.
 * formatDateLabel gives today, yesterday or the day before as fixed strings and otherwise a
 * formatted date, dropping the year when it matches the current one.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public abstract class ShareContentUtils {

  /**
   * Each row pairs a lower-case path fragment with a string resource id kept as decimal text; DCIM
   * is lower-cased with a fixed locale so matching does not change with the device language.
   */
  public static final String[][] contentFilters = {
    {"/xdrop/photos/", Integer.toString(R.string.app_name)},
    {"screenshot", Integer.toString(R.string.content_filter_screenshots)},
    {ModeUtils.concat(new StringBuilder("/"), Environment.DIRECTORY_DCIM, "/").toLowerCase(Locale.ENGLISH),
        Integer.toString(R.string.common_content_camera)},
    {("/" + Environment.DIRECTORY_DCIM + "/").toLowerCase(Locale.ENGLISH) + "camera",
        Integer.toString(R.string.common_content_camera)},
  };

  public static String formatDateLabel(Resources res, Calendar calendar, int currentYear, String dateStr) {

    // Names that are not integers get null, which formatDateLabels treats as no label.
    if (!DisplayUtils.isInteger(dateStr)) {
      return null;
    }

    Date now = new Date();
    int todayInt = Integer.parseInt(FileUtils.formatDate(
        "yyyyMMdd", now));
    int dayInt = Integer.parseInt(dateStr);
    Calendar past = Calendar.getInstance();
    past.setTime(now);
    // Stepping back through Calendar keeps month and year boundaries correct when finding
    // yesterday and the day before.
    past.add(Calendar.DAY_OF_MONTH, -1);
    int yesterdayInt = Integer.parseInt(FileUtils.formatDate("yyyyMMdd", past.getTime()));
    past.add(Calendar.DAY_OF_MONTH, -1);
    int beforeYesterdayInt = Integer.parseInt(FileUtils.formatDate("yyyyMMdd", past.getTime()));
    if (todayInt == dayInt) {
      return res.getString(R.string.share_content_date_today);
    } else if (yesterdayInt == dayInt) {
      return res.getString(R.string.share_content_date_yesterday);
    } else if (beforeYesterdayInt == dayInt) {
      return res.getString(R.string.share_content_date_before_yesterday);
    } else {
      Date date = FileUtils.parseDate(String.valueOf(dayInt));
      // The shared calendar is overwritten here; only its year is read afterwards.
      calendar.setTime(date);
      int year = calendar.get(Calendar.YEAR);
      // Dates in the current year use the shorter format without the year.
      String format = year == currentYear
          ? res.getString(R.string.share_content_date_format_no_years)
          : res.getString(R.string.share_content_date_format);
      return FileUtils.formatDate(format, date);
    }
  }

  public static void formatDateLabels(Context context, ArrayList containers) {

    // An empty list returns before sorting or reading resources.
    if (containers.isEmpty()) {
      return;
    }

    // Sorting happens before renaming, so the order depends on the original names.
    Collections.sort(containers, new IndexComparator(4));

    // One calendar and the current year are computed once and reused for every container.
    Calendar calendar = Calendar.getInstance();
    int currentYear = calendar.get(Calendar.YEAR);
    Resources res = context.getResources();

    Iterator iter = containers.iterator();
    while (iter.hasNext()) {
      ItemContainer container = (ItemContainer) iter.next();
      String s = ShareContentUtils.formatDateLabel(res, calendar, currentYear, container.name);
      // Containers whose names give no label keep their original name.
      if (TextUtils.isEmpty(s)) {
        continue;
      }
      container.name = s;
    }
  }
}
