/*
 * Turns a tap on a favorites row into the launch of a reader screen. The record is taken from the
 * tapped view's tag and the bookshelf state for its path is updated. Then one branch builds an
 * Intent or Bundle and starts an activity through outer.activity, or shows a toast, or does
 * nothing when no branch matches, so at most one viewer starts per tap. Position fields stored in
 * the record (location, section offset, actual offset, chapter index and name) travel to the
 * viewers as extras, under keys that differ by branch. The zip branch also builds sorted entry
 * lists from the archive so the viewer can page between entries.
 */
package com.nd.android.pandareader.favorite;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.android.pandareader.bookread.ndb.ComicActivity;
import com.nd.android.pandareader.bookread.ndb.MagazineDispatchActivity;
import com.nd.android.pandareader.bookread.ndz.NdzLauncher;
import com.nd.android.pandareader.bookread.pdf.view.PdfViewActivity;
import com.nd.android.pandareader.bookread.text.TextViewerActivity;
import com.nd.android.pandareader.bookread.umd.UMDContents;
import com.nd.android.pandareader.bookread.vipimage.VipImage;
import com.nd.android.pandareader.bookshelf.BookShelfManager;
import com.nd.android.pandareader.browser.comparator.FileNameComparator;
import com.nd.android.pandareader.browser.compare.PinyinFileComparator;
import com.nd.android.pandareader.browser.compressfile.ArchiveUtils;
import com.nd.android.pandareader.browser.compressfile.CompressFile;
import com.nd.android.pandareader.browser.iconifiedText.FileItem;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.TabletUtil;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.novelzone.NovelZoneSession;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Opens the clicked favorite (a history record, or a bookmark as BookMarkPage lists it). A
 * complete magazine header is checked first, then a non-empty action URL, then the image
 * endings, and finally the file extension.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener
{

    /**
     * Page whose activity starts every viewer; typed as BaseFragment so any page subclass can pass
     * itself in.
     */
    final BaseFragment outer;

    ItemClickListener(BaseFragment page)
    {
        outer = page;
        
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The record comes from the row view's tag, not from position or id; a tag that is null or
        // not a FavoriteRecord makes the tap do nothing.
        Object item = view.getTag();
        if (item == null || !(item instanceof FavoriteRecord))
        {
            return;
        }
        FavoriteRecord favoriteData = (FavoriteRecord) item;
        Bundle bundle = null;
        String fileName = favoriteData.getFilePath();
        String fileNode = favoriteData.getFolderName();
        // TextUtils.isEmpty treats null and empty alike. A record with any folder name goes to
        // addBooksFromFolder with that name and any other goes to resetState. This runs before any
        // opening check, so it happens even if the file later turns out to be missing.
        if (!(TextUtils.isEmpty(fileNode)))
        {
            BookShelfManager.addBooksFromFolder(favoriteData.getFilePath(), fileNode);
        }
        else
        {
            BookShelfManager.resetState(favoriteData.getFilePath());
        }
        
        // magazine files are opened by the magazine dispatcher
        MagazineKeyParser mParser = new MagazineKeyParser(favoriteData.getFilePath());
        // All three checks must pass. The dispatcher then receives mParser.toString() as
        // absolutePath, not the stored path, together with the record's action URL.
        if(mParser.isMagazine() && !mParser.isIncomplete() && mParser.getHeader() != null)
        {
            Intent intent2 = new Intent(outer.activity, MagazineDispatchActivity.class);
            intent2.putExtra("absolutePath",mParser.toString());
            intent2.putExtra("key_primeval_url", favoriteData.getActionUrl());
            outer.activity.startActivity(intent2);
            return;
        }
        
        // A non-empty action URL hands the record to NdActionRouter and skips the existence check;
        // only records without one must exist on disk to go on.
        if (null != favoriteData.getActionUrl() && !favoriteData.getActionUrl().equals(""))
        {
            NdActionRouter.forActivity(outer.activity).handleFavoriteTopic(favoriteData);
            return;
        }
        else
        {
            File tempFile = new File(favoriteData.getFilePath());
            if (!tempFile.exists())
            {
                ToastUtil.show(R.string.common_message_fileNotExist);
                return;
            }
        }
        // The extension is the lowercased text from the last dot on. With no dot, lastIndexOf
        // gives -1, Math.max clamps it to 0, and the whole lowercased path is used. For
        // "/sdcard/Book.TXT" this gives ".txt"; for "/sdcard/readme" it gives "/sdcard/readme",
        // which matches no branch below, so nothing opens.
        String fileExt = favoriteData.getFilePath().substring(Math.max(0, favoriteData.getFilePath().lastIndexOf('.'))).toLowerCase();
        if(AppUtils.hasFileEnding(favoriteData.getFilePath(), R.array.fileEndingImage)){
            
            Intent intent2 = new Intent(outer.activity,VipImage.class);
            
            bundle = new Bundle();
            bundle.putString("absolutePath", favoriteData.getFilePath());
            bundle.putString("from", "directory");
            // The viewer gets every image-filtered file in the same folder as the tapped one,
            // ordered by PinyinFileComparator, as absolute paths under "fileList", with "from" set
            // to "directory".
            File[] fileArray = new File(favoriteData.getFilePath()).getParentFile().listFiles(new ImageFileFilter(outer));
            
            Arrays.sort(fileArray, new PinyinFileComparator());
            ArrayList<String> fileList = new ArrayList<String>();
            for (int i = 0; i < fileArray.length; i++)
            {
                fileList.add(fileArray[i].getAbsolutePath());
            }
            bundle.putStringArrayList("fileList", fileList);
            intent2.putExtras(bundle);
            outer.activity.startActivity(intent2);
            return;
        }
        
        // Shared bundle for the .txt and .zip branches; several later branches replace it or put
        // extras on the Intent directly.
        bundle = new Bundle();
        // A plain text file opens at its saved location and offsets, and the novel-zone session is
        // cleared just before the viewer starts.
        if (fileExt.equals(".txt"))
        {
            Intent intent2 = new Intent(outer.activity, TextViewerActivity.class);
            bundle.putString("absolutePath", favoriteData.getFilePath());
            bundle.putLong("location", favoriteData.getLocation());
            bundle.putInt("sectOffset", favoriteData.getSectOffset());
            bundle.putInt("actualOffset", favoriteData.getActualOffset());
            intent2.putExtras(bundle);
            NovelZoneSession.clearInstance();
            outer.activity.startActivity(intent2);
        }
        else if (fileExt.equals(".zip"))
        {
            // Two lists come from the archive. getFileList is sorted by FileNameComparator and
            // passed on as "fileList"; getEntryNames is walked in archive order to build
            // FileItems. If either is null, no viewer is started.
            CompressFile zFile = ArchiveUtils.getArchive(fileName);
            ArrayList<FileItem> fileItemList = new ArrayList<FileItem>();
            ArrayList<String> filePathList = new ArrayList<String>();
            ArrayList<String> compressIdList = new ArrayList<String>();
            ArrayList<String> fileNameList = zFile.getFileList();
            ArrayList<String> fileAbsolatePathList = zFile.getEntryNames();
            if (fileNameList != null && fileAbsolatePathList != null)
            {
                // The name list is sorted separately from the FileItems below, so "fileList" and
                // "filePathList" are each ordered by FileNameComparator but built from different
                // sources.
                Collections.sort(fileNameList, new FileNameComparator(outer.activity));
                for (int i = 0; i < fileAbsolatePathList.size(); i++)
                {
                    Drawable icon = null;
                    String theFileName = fileAbsolatePathList.get(i);

                    // Only entries with an image, text or HTML ending get an icon and become
                    // FileItems; others are dropped. Each kept item stores i, its position in
                    // getEntryNames.
                    if (AppUtils.hasFileEnding(theFileName, R.array.fileEndingImage))
                    {
                        icon = outer.activity.getResources().getDrawable(R.drawable.image);
                    }
                    else if (AppUtils.hasFileEnding(theFileName, R.array.fileEndingText))
                    {
                        icon = outer.activity.getResources().getDrawable(R.drawable.text);
                    }
                    else if (AppUtils.hasFileEnding(theFileName, R.array.fileEndingHTML))
                    {
                        icon = outer.activity.getResources().getDrawable(R.drawable.html);
                    }
                    if (icon != null)
                    {
                        FileItem theFileItem = new FileItem(icon, theFileName, theFileName);

                        theFileItem.setIndex(i);
                        fileItemList.add(theFileItem);
                    }
                }
                Collections.sort(fileItemList, new FileNameComparator(outer.activity));
                // pos is where the entry with the record's chapterIndex lands after sorting, or -1
                // if no such entry was kept. Example: entries [a.txt, b.dat, c.jpg] with
                // chapterIndex 2 keep indices 0 and 2; if the sort puts c.jpg first, filePathList
                // is [c.jpg, a.txt], compressIdList is ["2", "0"] and pos is 0.
                int pos = -1;
                for (int i = 0; i < fileItemList.size(); i++)
                {
                    filePathList.add(fileItemList.get(i).getLabel());
                    int index = fileItemList.get(i).getIndex();
                    compressIdList.add(Integer.toString(index));
                    if (index == favoriteData.getChapterIndex())
                    {
                        pos = i;
                    }
                }


                //文件列表的 定位

                if (FavoritesPage.endsWithAny(favoriteData.getChapterName(), outer.activity.getResources().getStringArray(R.array.fileEndingImage)))
                {
                    // Image chapters are extracted under /temp with the chapter name, and the
                    // viewer opens that extracted path. An IOException from extract is printed,
                    // a toast is shown, and the viewer is not started.
                    ArchiveUtils zipUtils = new ArchiveUtils(favoriteData.getFilePath());
                    try
                    {
                        zipUtils.extract(favoriteData.getChapterName(), favoriteData.getChapterIndex());
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        ToastUtil.show(R.string.common_message_fileNotExist);
                        return;
                    }
                    String tmpPath = BookFileUtils.resolvePath("/temp/" + favoriteData.getChapterName());
                    Intent intent = new Intent(outer.activity, VipImage.class);
                    bundle = new Bundle();
                    bundle.putString("absolutePath", tmpPath);
                    bundle.putInt("chapterIndex", favoriteData.getChapterIndex());
                    bundle.putString("chapterName", favoriteData.getChapterName());
                    bundle.putString("from", "RARBrowser");
                    bundle.putBoolean("isFromHistory", true);// 区分图片 阅读是从 历史纪录进去的
                    bundle.putStringArrayList("filePathList", filePathList);
                    bundle.putStringArrayList("fileList", fileNameList);
                    bundle.putStringArrayList("compressEntryIdList", compressIdList);
                    bundle.putInt("filePosition", pos);
                    bundle.putString("compressFileAbsolutePath", fileName);
                    intent.putExtras(bundle);
                    outer.activity.startActivity(intent);
                    // The chapter name is written back to the favorites row after the viewer
                    // starts; a failure there is only logged and does not undo the launch.
                    FavoriteDao favoriteDao = null;
                    try
                    {
                        favoriteDao = new FavoriteDao();
                        favoriteDao.open();
                        favoriteDao.updateChapter(favoriteData.getFilePath(), favoriteData.getChapterName());
                    }
                    catch (Exception e)
                    {
                        Logger.error(e);

                    }
                    finally
                    {
                        if (favoriteDao != null)
                        {
                            if (favoriteDao.isOpen())
                            {
                                favoriteDao.close();
                            }
                        }
                    }
                    return;
                }
                // Text and HTML chapters both go to the text viewer with the archive path as
                // absolutePath, while the chapter name and index name the entry. A chapter name
                // that matches none of the three ending sets starts nothing.
                if (FavoritesPage.endsWithAny(favoriteData.getChapterName(), outer.activity.getResources().getStringArray(R.array.fileEndingText)))
                {
                    Intent intent2 = new Intent(outer.activity, TextViewerActivity.class);
                    bundle.putString("chapterName", favoriteData.getChapterName());
                    bundle.putString("absolutePath", favoriteData.getFilePath());
                    bundle.putLong("location", favoriteData.getLocation());
                    bundle.putInt("sectOffset", favoriteData.getSectOffset());
                    bundle.putInt("actualOffset", favoriteData.getActualOffset());
                    bundle.putInt("chapterIndex", favoriteData.getChapterIndex());
                    bundle.putString("from", "RARBrowser");
                    bundle.putStringArrayList("filePathList", filePathList);
                    bundle.putStringArrayList("fileList", fileNameList);//文档文件列表
                    bundle.putStringArrayList("compressEntryIdList", compressIdList);
                    bundle.putInt("filePosition", pos);
                    bundle.putString("compressFileAbsolutePath", fileName);
                    intent2.putExtras(bundle);
                    outer.activity.startActivity(intent2);
                    return;
                }
                // Same extras as the text-chapter branch; only the ending set tested differs.
                if (FavoritesPage.endsWithAny(favoriteData.getChapterName(), outer.activity.getResources().getStringArray(R.array.fileEndingHTML)))
                {
                    Intent intent2 = new Intent(outer.activity, TextViewerActivity.class);
                    bundle.putString("chapterName", favoriteData.getChapterName());
                    bundle.putString("absolutePath", favoriteData.getFilePath());
                    bundle.putLong("location", favoriteData.getLocation());
                    bundle.putInt("sectOffset", favoriteData.getSectOffset());
                    bundle.putInt("actualOffset", favoriteData.getActualOffset());
                    bundle.putInt("chapterIndex", favoriteData.getChapterIndex());
                    bundle.putString("from", "RARBrowser");
                    bundle.putStringArrayList("filePathList", filePathList);
                    bundle.putStringArrayList("fileList", fileNameList);
                    bundle.putStringArrayList("compressEntryIdList", compressIdList);
                    bundle.putInt("filePosition", pos);
                    bundle.putString("compressFileAbsolutePath", fileName);
                    intent2.putExtras(bundle);
                    outer.activity.startActivity(intent2);
                    return;
                }
            }
        }
        else if (fileExt.equals(".rar"))
        {
            // RAR archives are opened by TabletUtil with the chapter name, and RarOpenCallback is
            // given the page and the record.
            TabletUtil.openCompressedFile(outer.activity, favoriteData.getFilePath(), favoriteData.getChapterName(), new RarOpenCallback(outer,favoriteData));
        }
        else if (fileExt.equals(".ndz"))
        {
            // NDZ files get a fresh bundle with the chapter name and position but no chapter
            // index, and NdzLauncher starts the reader.
            bundle = new Bundle();
            bundle.putString("absolutePath", favoriteData.getFilePath());
            bundle.putString("chapterName", favoriteData.getChapterName());
            bundle.putLong("location", favoriteData.getLocation());
            bundle.putInt("sectOffset", favoriteData.getSectOffset());
            bundle.putInt("actualOffset", favoriteData.getActualOffset());
            NdzLauncher.open(outer.activity, bundle);
        }
        else if (fileExt.equals(".html") || fileExt.equals(".htm"))
        {
            // HTML files pass only path and position; no chapter index is sent.
            Intent intent = new Intent(outer.activity, TextViewerActivity.class);
            bundle = new Bundle();
            bundle.putString("absolutePath", favoriteData.getFilePath());
            bundle.putLong("location", favoriteData.getLocation());
            bundle.putInt("sectOffset", favoriteData.getSectOffset());
            bundle.putInt("actualOffset", favoriteData.getActualOffset());
            intent.putExtras(bundle);
            outer.activity.startActivity(intent);
        }
        else if (fileExt.equals(".chm"))
        {
            bundle = new Bundle();
            Intent intent = new Intent(outer.activity, TextViewerActivity.class);
            bundle.putString("absolutePath", favoriteData.getFilePath());
            bundle.putLong("location", favoriteData.getLocation());
            bundle.putInt("sectOffset", favoriteData.getSectOffset());
            bundle.putInt("actualOffset", favoriteData.getActualOffset());
            // The key here and in the .epub branch is "chapter_index", unlike the "chapterIndex"
            // key the archive branches use; the receiving screen must read the key its branch
            // sends.
            bundle.putInt("chapter_index", favoriteData.getChapterIndex());
            intent.putExtras(bundle);
            outer.activity.startActivity(intent);
        }
        else if (fileExt.equals(".ndb"))
        {
            // NDB files are probed first. A null or invalid provider shows a toast. Type 2 or 3
            // goes to the magazine dispatcher with only path and section offset; any other type
            // goes to the text viewer with the full position.
            MobileKeyProvider local = MobileKeyProvider.open(favoriteData.getFilePath());

            if (local != null && local.isValid())
            {
                int type = local.getType();
                if (type == 3 || type == 2)
                {
                    Intent intent2 = new Intent(outer.activity, MagazineDispatchActivity.class);
                    intent2.putExtra("absolutePath", favoriteData.getFilePath());
                    intent2.putExtra("sectOffset", favoriteData.getSectOffset());
                    outer.activity.startActivity(intent2);
                }
                else
                {
                    Intent intent2 = new Intent(outer.activity, TextViewerActivity.class);
                    intent2.putExtra("absolutePath", favoriteData.getFilePath());
                    intent2.putExtra("location", favoriteData.getLocation());
                    intent2.putExtra("actualOffset", favoriteData.getActualOffset());
                    intent2.putExtra("sectOffset", favoriteData.getSectOffset());
                    outer.activity.startActivity(intent2);
                    return;
                }
            }
            else
            {
                ToastUtil.show(R.string.can_not_open_ndb);
                return;
            }
        }
        else if (fileExt.endsWith(".umd"))
        {
            // UMD books open on their contents screen with "from" set to "FileBrowser" and no
            // saved position.
            Intent intent2 = new Intent(outer.activity, UMDContents.class);
            intent2.putExtra("absolutePath", favoriteData.getFilePath());
            intent2.putExtra("from", "FileBrowser");
            outer.activity.startActivity(intent2);
        }
        else if (fileExt.endsWith(".cbr") || fileExt.endsWith(".cbz"))
        {
            Intent intent2 = new Intent(outer.activity, ComicActivity.class);
            // Comic archives are passed as a file URI in the intent data, not as extras.
            intent2.setData(Uri.fromFile(new File(favoriteData.getFilePath())));
            outer.activity.startActivity(intent2);
        }
        else if (fileExt.endsWith(".epub"))
        {
            // EPUB uses the same extras and keys as the .chm branch.
            Intent intent2 = new Intent(outer.activity, TextViewerActivity.class);

            bundle = new Bundle();
            bundle.putString("absolutePath", favoriteData.getFilePath());
            bundle.putLong("location", favoriteData.getLocation());
            bundle.putInt("sectOffset", favoriteData.getSectOffset());
            bundle.putInt("actualOffset", favoriteData.getActualOffset());
            bundle.putInt("chapter_index", favoriteData.getChapterIndex());
            intent2.putExtras(bundle);
            outer.activity.startActivity(intent2);
        }
        else if (fileExt.endsWith(".pdf"))
        {
            // PDFs open through PdfViewActivity.open with the path and chapter index. An extension
            // matching none of these branches leaves the tap without effect.
            PdfViewActivity.open(outer.activity, fileName, favoriteData.getChapterIndex());
        }
    }

}
