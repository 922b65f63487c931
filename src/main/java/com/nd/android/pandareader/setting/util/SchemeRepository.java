/*
 * Fetches and caches the online scheme list. fetchSchemes adds a session parameter to the list
 * address and parses the returned XML into SchemeItem objects through parseSchemeList. It gives
 * each item a thumbnail path under schemethumb and downloads any preview whose file is missing,
 * then keeps the list so later calls skip the request. A failure at any step returns null and
 * caches nothing, so the next call tries again.
 */
package com.nd.android.pandareader.setting.util;

import android.app.Activity;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public final class SchemeRepository
{
  /**
   * Created on the first getInstance call and never replaced, so the Activity passed on later
   * calls is ignored.
   */
  private static SchemeRepository instance = null;
  private Activity activity;
  /**
   * null until a fetch succeeds; after that, fetchSchemes returns this list as it is.
   */
  private List schemes = null;

  private SchemeRepository(Activity paramActivity)
  {
    this.activity = paramActivity;
  }

  public static SchemeRepository getInstance(Activity paramActivity)
  {
    SchemeRepository localSchemeRepository;
    if (instance != null)
    {
      return instance;
    }
    localSchemeRepository = new SchemeRepository(paramActivity);
    instance = localSchemeRepository;
    return localSchemeRepository;
  }

  /**
   * Canonical paths resolve .. segments. The added trailing separator keeps a sibling such as
   * schemethumb2/x.png from passing as inside schemethumb.
   */
  private static boolean isInsideFolder(File paramFolder, File paramFile)
    throws IOException
  {
    String folderPath = paramFolder.getCanonicalPath();
    if (!folderPath.endsWith(File.separator))
      folderPath = folderPath + File.separator;
    return paramFile.getCanonicalPath().startsWith(folderPath);
  }

  /**
   * Returns null, not an empty list, when the result code is not the string 0 or no data/item
   * element exists. In fetchSchemes, schemes.size() then throws, and its catch turns that into a
   * null result.
   */
  private static List parseSchemeList(String paramString)
  {
    List localList1 = null;
    Element localDocumentElement = DownloadManager.getInstance(DownloadType.get).getDocument(paramString).getDocumentElement();
    if ("0".equals(XmlUtils.getText(localDocumentElement, "resultState/code")))
    {
      List localList2 = XmlUtils.getElements(localDocumentElement, "data/item");
      if ((localList2 != null) && (!localList2.isEmpty()))
      {
        localList1 = new ArrayList();
        Iterator localIterator = localList2.iterator();
        while (localIterator.hasNext())
        {
          Element localElement = (Element)localIterator.next();
          SchemeItem localSchemeItem = new SchemeItem();
          // Only preview, name and downloadurl are read here; fetchSchemes sets the local path
          // later.
          localSchemeItem.setPreview(XmlUtils.getText(localElement, "preview"));
          localSchemeItem.setName(XmlUtils.getText(localElement, "name"));
          localSchemeItem.setDownloadUrl(XmlUtils.getText(localElement, "downloadurl"));
          localList1.add(localSchemeItem);
        }
      }
    }
    return localList1;
  }

    public final List fetchSchemes()
    {
        List localList = null;

        // A cached list short-circuits the request, so after one successful fetch neither the list
        // nor the thumbnails are fetched again.
        if (this.schemes != null)
      {
        return this.schemes;
      }

      String str = AppConfig.SCHEME_LIST_URL;
      // Falls back to a fixed session id when no session is available.
      if ((SessionManager.getCurrentUser() == null) || (SessionManager.getCachedUserName() == null))
      {
        str = str + "&sessionid=" + "AGUAPQA4bqJbMQAyADAANwAxADgAMQA3ADAAJgBzAGkAZwBuAD0ANgBkADgAZAA4AGMAMQBjADEAZQAzADAANABkADUAMgA5AGIAMwA0ADQAMgBkADYAOQA4AGMAMQBmAGIAZgBiACYAcABsAGEAdABmAG8AcgBtAD0AMQAmAGwAbwBnAGkAbgA9ADIAaQBtAGUAaQA9ACYAaQBtAHMAaQA9ACYAdABpAG0AZQA9ADIAMAAxADAAMAAyADAAOQAwADgANQAxADEAMgAmAG4AYQBtAGUAPQAxADIAMAA3ADEAOAAxADcAMAAmAGEAYwBjAG8AdQBuAHQAPQByAGUAZgBsAG8AdwBlAHIAJgBuAGkAYwBrAG4AYQBt";
      }
      else
      {
        String userName = SessionManager.getCachedUserName();
        // With a session, the cached user name is sent as the sessionid value.
        str = str + "&sessionid=" + userName;
      }

      String str2 = BookFileUtils.resolvePath("/download/colorscheme/schemethumb/");
      File localFile = new File(str2);
      // The thumbnail folder is created before any download; the result of mkdirs is not checked.
      if (!localFile.exists())
        localFile.mkdirs();
      try
      {
        List schemes = parseSchemeList(str);
        for (int i = 0; i < schemes.size(); i++)
        {
          // The thumbnail is named after the item: name blue gives schemethumb/blue.png, but a
          // name containing ../ can resolve outside the folder.
          String str3 = BookFileUtils.resolvePath("/download/colorscheme/schemethumb/" + ((SchemeItem)schemes.get(i)).getName() + ".png");
          File localFile2 = new File(str3);
          // Items that resolve outside the folder are skipped and keep a null local path, but they
          // stay in the returned list.
          if (!isInsideFolder(localFile, localFile2))
            continue;
          ((SchemeItem)schemes.get(i)).setLocalPath(str3);
          // An existing thumbnail is reused, so a preview is downloaded only when its file is
          // absent.
          if (!localFile2.exists())
            DownloadManager.getInstance(DownloadType.get).download(((SchemeItem)schemes.get(i)).getPreview(), str3);
        }
        // The list is cached only after every item has been handled; an exception partway through
        // leaves the cache empty.
        this.schemes = schemes;
        return schemes;
      }
      catch (Exception localException)
      {
        // The error is logged and becomes a null result, which SchemeListCheckThread reports as
        // -1.
        Logger.error(localException);
        localList = null;
      }
      return localList;
    }
}
