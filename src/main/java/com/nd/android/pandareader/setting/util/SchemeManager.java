/*
 * Activity that lists saved reading schemes, each a folder under SettingScheme holding a
 * scheme.ini, and lets the user apply or delete one or download more. onResume parses every folder
 * into the index-aligned schemeFiles and schemeSettings arrays and binds them to the list. Clicks
 * hand an index to worker threads that copy a scheme into SettingManager or delete its folder. The
 * workers then call loadSchemes again and message reloadHandler, which rebinds through setupList.
 * The download button reports through resultHandler instead.
 */
package com.nd.android.pandareader.setting.util;

import android.app.AlertDialog;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.common.view.ColorPickerView;
import com.nd.android.pandareader.misc.skin.SkinManager;
import com.nd.android.pandareader.setting.ReadingSettings;
import com.nd.android.pandareader.setting.SchemeAdapter;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.setting.SettingSchemeLoader;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.RandomAccessFile;

public class SchemeManager extends BaseActivity
{
    /**
     * Replaced on every row tap; SchemeOptionListener dismisses whichever dialog is stored here.
     */
    AlertDialog optionsDialog;
    private ListView listView = null;
    int schemeCount = 0;
    /**
     * Index-aligned with schemeSettings: entry i there is parsed from folder i here. schemeCount
     * is the length of both, or 0 when listing fails.
     */
    File schemeFiles[] = null;
    ReadingSettings schemeSettings[] = null;
    SettingManager settingContent = null;
    private SchemeAdapter adapter = null;
    /**
     * Receives 0 or -1 from SchemeListCheckThread.
     */
    Handler resultHandler = new SchemeResultHandler(this);
    private AdapterView.OnItemClickListener itemClickListener = new SchemeItemClickListener(this);
    private View.OnClickListener applyClickListener = new ApplyClickListener(this);
    private View.OnClickListener deleteClickListener = new DeleteClickListener(this);
    /**
     * Created with the activity on the main thread, so worker threads post message 0 here to have
     * the list rebound there.
     */
    Handler reloadHandler = new SchemeReloadHandler(this);

    /**
     * Binds whatever adapter loadSchemes built last. onResume and SchemeReloadHandler both call
     * this, so it runs on the main thread, and it sets a new download-button listener on every
     * call.
     */
    final void setupList()
    {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        findViewById(R.id.download_more_colorscheme).setOnClickListener(new DownloadMoreClickListener(this));
    }

    // Each line of scheme.ini starts with a fixed-length key that is skipped by substring.
    final void loadSchemes()
    {
        int i = 0;
        String str = BookFileUtils.resolvePath("/SettingScheme/");
        // listFiles returns null when the path is not a readable directory; the count then becomes
        // 0 and the settings array is empty. Plain files are listed as well, and their scheme.ini
        // path then fails to open.
        this.schemeFiles = new File(str).listFiles();
        if (this.schemeFiles != null)
        {
            this.schemeCount = this.schemeFiles.length;
        }
        else
        {
            this.schemeCount = 0;
        }
        this.schemeSettings = new ReadingSettings[this.schemeCount];
        for (; i < this.schemeCount; i++)
        {
            // A default ReadingSettings is stored before parsing, so a folder with a missing or
            // malformed file still has an entry, filled only up to the field where parsing
            // stopped.
            this.schemeSettings[i] = new ReadingSettings();
            String str1 = this.schemeFiles[i].getAbsolutePath() + "/scheme.ini";
            RandomAccessFile localRandomAccessFile = null;
            try
            {
                localRandomAccessFile = new RandomAccessFile(new File(str1), "r");
                // If the file is empty, readLine returns null and substring throws; the outer
                // catch swallows that, and this entry keeps its defaults.
                String str2 = localRandomAccessFile.readLine().substring(15);
                schemeSettings[i].setType(Integer.parseInt(str2));
                // A type 1 file has a path line here and any other type has a number line; the
                // count is one line either way, so the lines after it are read in the same order.
                if (schemeSettings[i].getType() == 1)
                {
                    str2 = localRandomAccessFile.readLine().substring(20);
                    schemeSettings[i].setLocalPath(str2);
                }
                else
                {
                    str2 = localRandomAccessFile.readLine().substring(16);
                    schemeSettings[i].setNumber(Integer.parseInt(str2));
                }

                // Orientation, font size, line spacing, sort mode and brightness follow in this
                // fixed order. A missing or non-numeric value throws and leaves every later field
                // at its default.
                str2 = localRandomAccessFile.readLine().substring(10);
                schemeSettings[i].setOrientation(Integer.parseInt(str2));

                str2 = localRandomAccessFile.readLine().substring(9);
                schemeSettings[i].setFontSize(Integer.parseInt(str2));

                str2 = localRandomAccessFile.readLine().substring(11);
                schemeSettings[i].setLineSpacing(Integer.parseInt(str2));

                str2 = localRandomAccessFile.readLine().substring(9);
                schemeSettings[i].setSortMode(Integer.parseInt(str2));

                str2 = localRandomAccessFile.readLine().substring(9);
                schemeSettings[i].setBrightness(Integer.parseInt(str2));

                // RandomAccessFile.readLine turns each byte into one char, so the text lines go
                // through utf8Line before the key is cut off. The literal text null stores no
                // font.
                str2 = SettingSchemeLoader.utf8Line(localRandomAccessFile.readLine()).substring(9);
                if (!str2.equals("null"))
                {
                    schemeSettings[i].setFontName(str2);
                }
                else
                {
                    schemeSettings[i].setFontName(null);
                }

                str2 = SettingSchemeLoader.utf8Line(localRandomAccessFile.readLine()).substring(14);
                if (!str2.equals("null"))
                {
                    schemeSettings[i].setBackgroundImage(str2);
                }
                else
                {
                    schemeSettings[i].setBackgroundImage(null);
                }

                str2 = SettingSchemeLoader.utf8Line(localRandomAccessFile.readLine()).substring(11);
                if (!str2.equals("null"))
                {
                    schemeSettings[i].setSkinName(str2);
                }
                else
                {
                    schemeSettings[i].setSkinName(null);
                }

                str2 = localRandomAccessFile.readLine().substring(11);
                // Read as a long; a value that does not parse stops this scheme's parsing here.
                schemeSettings[i].setLastReadTime(Long.parseLong(str2));
                // The title line is optional. A null line is skipped, and any error here is caught
                // locally, so the corner and offset lines below are still read.
                try
                {
                    str2 = localRandomAccessFile.readLine();
                    if (str2 != null)
                        schemeSettings[i].setTitle(SettingSchemeLoader.utf8Line(str2).substring(14));
                }
                catch (Exception localException1)
                {
                }

                // For each corner line, an empty, missing or literal null line yields
                // ColorPickerView.UNSET_VALUE instead of a cut value. That value still goes
                // through Float.parseFloat, so if it is not a float string the outer catch leaves
                // the corners unset.
                String str3 = localRandomAccessFile.readLine();
                String str4 = (!TextUtils.isEmpty(str3) && !"null".equalsIgnoreCase(str3)) ? str3.substring(7)
                        : ColorPickerView.UNSET_VALUE;
                String str5 = localRandomAccessFile.readLine();
                String str6 = (!TextUtils.isEmpty(str5) && !"null".equalsIgnoreCase(str5)) ? str5.substring(7)
                        : ColorPickerView.UNSET_VALUE;
                String str7 = localRandomAccessFile.readLine();
                String str8 = (!TextUtils.isEmpty(str7) && !"null".equalsIgnoreCase(str7)) ? str7.substring(13)
                        : ColorPickerView.UNSET_VALUE;
                String str9 = localRandomAccessFile.readLine();
                String str10 = (!TextUtils.isEmpty(str9) && !"null".equalsIgnoreCase(str9)) ? str9.substring(13)
                        : ColorPickerView.UNSET_VALUE;
                // The lines pair up in file order: values 10, 20, 30 and 40 after their keys give
                // the points (10,20) and (30,40).
                schemeSettings[i].setPageCorners(new PointF[] {
                    new PointF(Float.parseFloat(str4), Float.parseFloat(str6)),
                    new PointF(Float.parseFloat(str8), Float.parseFloat(str10)) });

                // The two offset lines follow the same empty/null rule and form a two-element
                // array in file order.
                String str11 = localRandomAccessFile.readLine();
                String str12 = (!TextUtils.isEmpty(str11) && !"null".equalsIgnoreCase(str11)) ? str11.substring(12)
                        : ColorPickerView.UNSET_VALUE;
                String str13 = localRandomAccessFile.readLine();
                String str14 = (!TextUtils.isEmpty(str13) && !"null".equalsIgnoreCase(str13)) ? str13.substring(18)
                        : ColorPickerView.UNSET_VALUE;
                schemeSettings[i].setPageOffsets(new float[] {
                    Float.parseFloat(str12),
                    Float.parseFloat(str14) });
            }
            catch (Exception localException)
            {
            }
            finally
            {
                // Runs whether parsing finished or stopped early, so a malformed file does not
                // stay open while the loop moves on.
                if (localRandomAccessFile != null)
                {
                    try
                    {
                        localRandomAccessFile.close();
                    }
                    catch (Exception localException2)
                    {
                    }
                }
            }
        }
        // The adapter is rebuilt on every reload, even when no scheme parses.
        this.adapter = new SchemeAdapter(this, this.schemeFiles, this.schemeSettings);
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
    	super.onCreate(bundle);
        setContentView(R.layout.scheme_layout);
        this.listView = ((ListView)findViewById(R.id.scheme));
        // settingContent must be set before any click can apply a scheme; the apply paths write
        // through it.
        this.settingContent = SettingManager.getInstance();
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
        // Schemes are reread on every resume, so folders added or removed while the activity was
        // hidden show up; this reload runs on the main thread, unlike the worker-thread reloads.
        loadSchemes();
        setupList();
    }

    @Override
    public void onSkinChanged(boolean flag)
    {
    	super.onSkinChanged(flag);
        // The list background follows the current skin's palette and is reapplied on each skin
        // change.
        findViewById(R.id.scheme_main).setBackgroundColor(SkinManager.getPaletteColor("list_background"));
    }

}
