/*
 * Shows recent dates in relative form. The constructor scans the template for markers and fixes
 * one mode. format then either uses the inherited expr pattern, or formats the template with
 * timeFormat and swaps each marker for an elapsed-time or day phrase from string resources.
 * Parsing is unsupported, and like SimpleDateFormat an instance is not for concurrent use.
 */
package com.nd.android.pandareader.misc;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader_rmjdmm.R;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 该类主要该写format输出方法
 */
public final class RelativeDateFormat extends SimpleDateFormat
{

    private Pattern pattern = Pattern.compile("");

    /**
     * Formats the relative template; its quotes are doubled so each one comes out as a literal
     * apostrophe instead of opening quoted text.
     */
    private SimpleDateFormat timeFormat;

    /**
     * Stays DEAFULT when no marker sets it, which makes format behave exactly like the expr
     * pattern.
     */
    private DateMode mode = DateMode.DEAFULT;

    /**
     * 解析时间格式
     * 
     * @param format
     *            时间格式
     * @param expr
     *            时间表达式
     */
    public RelativeDateFormat(String format, String expr)
    {
        // expr becomes the inherited pattern that every fallback case formats with.
        super(expr);
        Matcher mat = pattern.matcher(format);
        while (mat.find())
        {
            if (mat.group(1).length() % 2 == 0)
            {
                String c = mat.group(2);
                if ("@".equals(c))
                {
                    if (mode == DateMode.DAY)
                    {
                        // TIME and DAY markers cannot share one template, because format computes
                        // only one of the elapsed seconds or the day offset.
                        throw new IllegalArgumentException(
                                "# and @ used in tow.");
                    }
                    mode = DateMode.TIME;
                }
                else
                {
                    if (mode == DateMode.TIME)
                    {
                        throw new IllegalArgumentException(
                                "# and @ used in tow.");
                    }
                    mode = DateMode.DAY;
                }
            }
        }
        timeFormat = new SimpleDateFormat(format.replace("'", "''"));
    }

    @Override
    public final StringBuffer format(Date date, StringBuffer toAppendTo,
            FieldPosition pos)
    {
        if (mode == DateMode.DEAFULT)
        {
            return super.format(date, toAppendTo, pos);
        }
        else
        {
            long nowTime = System.currentTimeMillis();
            long msecond = 0, day = 0;
            if (mode == DateMode.TIME)
            {
                // Counts whole seconds elapsed; future dates and dates a day or more ago fall back
                // to the expr pattern.
                msecond = (nowTime - date.getTime()) / 1000;
                if (msecond < 0 || msecond >= 24 * 60 * 60)
                {
                    return super.format(date, toAppendTo, pos);
                }
            }

            if (mode == DateMode.DAY)
            {
                Calendar cal = new GregorianCalendar();
                cal.setTime(new Date(nowTime));
                // Moving now to the last millisecond of today makes the division count calendar
                // days. For example, 08:00 today is about 16 hours back and gives 0, 08:00
                // yesterday is about 40 hours back and gives 1, and two days back gives 2.
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 999);
                nowTime = cal.getTimeInMillis();
                day = (nowTime - date.getTime()) / (24 * 60 * 60 * 1000);
                // Dates older than the day before yesterday, or later than the end of today, use
                // the expr pattern.
                if (day < 0 || day > 2)
                {
                    return super.format(date, toAppendTo, pos);
                }
            }

            // The relative path reads its strings through ApplicationInit.appContext, which must
            // be set before formatting.
            StringBuffer ret = new StringBuffer();
            String tgt = timeFormat.format(date);
            Matcher mat = pattern.matcher(tgt);
            if (mat.find())
            {
                String c = mat.group(2);
                String replace = "";
                do
                {
                    if ("@".equals(c))
                    {
                        // Examples: 0 s shows 1, 30 s shows 30, 90 s uses the minute string with
                        // 1, and 11100 s uses the hour string with 3.
                        if (msecond < 60)
                        {
                            replace = ApplicationInit.appContext.getString(
                                    R.string.date_format_second,
                                    msecond == 0 ? "1" : Long.toString(msecond));
                        }
                        else if (msecond < 60 * 60)
                        {
                            replace = ApplicationInit.appContext.getString(
                                    R.string.date_format_minute,
                                    Long.toString(msecond / 60));
                        }
                        else if (msecond < 24 * 60 * 60)
                        {
                            replace = ApplicationInit.appContext.getString(
                                    R.string.date_format_hour,
                                    Long.toString(msecond / (60 * 60)));
                        }
                    }
                    else
                    {
                        if (day == 0)
                        {
                            // On the same day only a two-character marker becomes the today word;
                            // a one-character marker is replaced with nothing.
                            if (c.length() == 2)
                            {
                                replace = ApplicationInit.appContext
                                        .getString(R.string.date_format_today);
                            }
                            else
                            {
                                replace = "";
                            }
                        }
                        else if (day == 1)
                        {
                            replace = ApplicationInit.appContext
                                    .getString(R.string.date_format_yesterday);
                        }
                        else
                        {
                            replace = ApplicationInit.appContext
                                    .getString(R.string.date_format_before_yesterday);
                        }
                    }
                    // appendReplacement reads '$' and '\' in the replacement as group references
                    // and escapes, so the string resources must not contain them.
                    mat.appendReplacement(ret, replace);
                }
                while (mat.find());
                mat.appendTail(ret);
            }

            return toAppendTo.append(ret.toString());
        }
    }

    @Override
    public final Object parseObject(String text, ParsePosition pos)
    {
        // Parsing through Format.parseObject is unsupported and always throws.
        throw new UnsupportedOperationException("no executed");
    }
}
