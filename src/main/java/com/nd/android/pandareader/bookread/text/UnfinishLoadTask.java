/*
 * Builds the list of unfinished books off the UI thread. It reads the recent-reading records from
 * FavoriteDao and keeps those with progress below 100 that are not the book passed in as current.
 * It then scans the book root folder and drops files already covered by a record or matching the
 * current book. The result lists the kept records first, then the files, as UnfinishEntry rows.
 * The listener gets onLoadStart before the work and onLoadFinish with that list after it, both on
 * the UI thread.
 */
package com.nd.android.pandareader.bookread.text;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.info.BookInfo;
import com.nd.android.pandareader.bookread.info.BookInfoLoader;
import com.nd.android.pandareader.bookread.text.model.UnfinishEntry;
import com.nd.android.pandareader.bookshelf.DisplayResult;
import com.nd.android.pandareader.bookshelf.FilterConfig;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.plugin.PluginManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MagazineKeyParser;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * <b>功能说明: </b>未读完的书
 */
public final class UnfinishLoadTask extends AsyncTask
{
    /**
     * May be null, in which case start and finish are not reported.
     */
    private UnfinishListener listener;
    
    public UnfinishLoadTask(UnfinishListener pListener)
    {
        listener = pListener;
    }

    /**
     * Turns each row of the recent query into a FavoriteRecord, reading fixed column indexes.
     * Returns null when there is no cursor or no rows. A failure mid-read is logged, and the
     * records read so far are returned.
     */
    private static ArrayList queryRecentBooks()
    {
    	ArrayList arrayList=null;
        FavoriteDao dao = new FavoriteDao();
        Cursor cursor = null;
        try
        {
            dao.open();
            cursor = dao.query(true);
            if(cursor != null)
            {
                int count = cursor.getCount();
                if(count > 0)
                {
                    arrayList = new ArrayList();
                    cursor.moveToFirst();
                    int i = 0;
                    for(; i < count; i++)
                    {
                        // Column 0 holds the path, 11 the key stored as folder name, and 16 the
                        // favorite type. The setters below read their own fixed columns, so these
                        // indexes must stay in step with the query's column order.
                        String path = cursor.getString(0);
                        String key = cursor.getString(11);
                        int bookType = cursor.getInt(16);
                        FavoriteRecord favoriteRecord = new FavoriteRecord();
                        // The stored path is replaced by BookFileUtils.resolvePath's result only
                        // when that result is not null.
                        String resolvedPath = BookFileUtils.resolvePath(path);
                        if(resolvedPath != null)
                            path = resolvedPath;
                        favoriteRecord.setFilePath(path);
                        favoriteRecord.setProgress(cursor.getInt(7));
                        favoriteRecord.setReadTime(cursor.getLong(5));
                        favoriteRecord.setLocation(cursor.getLong(2));
                        favoriteRecord.setBookName(cursor.getString(1));
                        favoriteRecord.setSectOffset(cursor.getInt(3));
                        favoriteRecord.setBookType(cursor.getInt(15));
                        favoriteRecord.setChapterName(cursor.getString(8));
                        favoriteRecord.setChapterIndex(cursor.getInt(9));
                        favoriteRecord.setActionUrl(cursor.getString(13));
                        favoriteRecord.setExtraInfo(cursor.getString(14));
                        favoriteRecord.setActualOffset(cursor.getInt(4));
                        favoriteRecord.setFolderName(key);
                        favoriteRecord.setFavoriteType(bookType);
                        arrayList.add(favoriteRecord);
                        cursor.moveToNext();
                    }
                }
            }
        } catch(Exception ex) {
            Logger.error(ex);
        } finally {
            // The cursor and the DAO are closed whether reading succeeded or not.
            if(cursor != null)
                cursor.close();
            dao.close();
        }
        return arrayList;
    }

    /**
     * Records come first, each wrapped with a null file, then files, each with a null record. Null
     * or empty inputs add nothing, so the result is never null. For example, 2 records and 3 files
     * give 5 entries, with the records at positions 0 and 1.
     */
    private static ArrayList mergeLists(ArrayList records, ArrayList files)
    {
        ArrayList entries=new ArrayList();//未读完records+书架上直接读的files
        if(records != null && records.size() > 0){
            for(int j=0;j<records.size();j++){
                entries.add(new UnfinishEntry((FavoriteRecord)records.get(j),null));
            }
        }
        if(files != null && files.size() > 0){
        	for(int i=0;i<files.size();i++){
        		entries.add(new UnfinishEntry(null,(File)files.get(i)));
        	}
        }
        return entries;
    }

    /**
     * Keeps existing files that no record or current book already covers. An .ndl file is dropped
     * when its book info matches the current source key and type, or any record with the same
     * folder name and mapped type. Any other file is dropped when it equals the current file key,
     * is a PDF while the pdfparser plugin state is not 2, or shares a file name with a record.
     * Those last three checks run only when fileKey is not empty.
     */
    private static ArrayList filterFiles(ArrayList files, ArrayList records, String fileKey, int typeIndex, String sourceKey)
    {
        ArrayList result=new ArrayList();
        if(files!=null && files.size()>0){
            int bType=-1;
            // typeIndex 0, 1, 2 and 3 map to type codes 5, 11, 8 and 6; containsBookRecord applies
            // the reverse mapping. Any other index leaves bType at -1.
            switch(typeIndex){
            case 0:
                bType=5;
                break;
            case 1:
                bType=11;
                break;   
            case 2:
                bType=8;
                break;
            case 3:
                bType=6;
                break;            	
            default:
            }
            
            for(int j=0;j<files.size();j++){
                File localFile=(File)files.get(j);
                // Files that no longer exist are skipped.
                if(!localFile.exists())
                    continue;
                String fileName=BookFileUtils.getFileName(localFile.getAbsolutePath());
                
                if(fileName.toLowerCase().endsWith(".ndl")){
                    BookInfo bookInfo=BookInfoLoader.load(localFile.getAbsolutePath());
                    // An .ndl file whose book info cannot be loaded is kept.
                    if(bookInfo!=null){
                        int type=-1;
                        try{
                        	// A type that cannot be parsed is logged and stays -1.
                        	type=Integer.parseInt(bookInfo.getType());
                        }catch(Exception ex){
                        	Logger.error(ex);
                        }
                        String bookName=bookInfo.getName();
                        // For example, with typeIndex 1 and sourceKey "X", an .ndl whose info has
                        // type "11" and name "x" is dropped, because the name comparison ignores
                        // case.
                        if((!TextUtils.isEmpty(sourceKey)&&bType==type&&sourceKey.equalsIgnoreCase(bookName))||containsBookRecord(records,type,bookName))
                            continue;
                    }
                }else if(!TextUtils.isEmpty(fileKey)&&(fileKey.equalsIgnoreCase(fileName)||(fileName.toLowerCase().endsWith(".pdf")&&PluginManager.getPluginState(1, "pdfparser")!=2)||containsFilePath(records, fileName))){
                	continue;
                }
                result.add(localFile);
            }
        }
        return result;
    }

    /**
     * Walks dirPath depth-first. It descends only into folders that FilterConfig classifies as
     * NeedDisplay and collects files that get the same verdict. A folder for which listFiles
     * returns null is skipped.
     */
    private void scanDirectory(String dirPath, ArrayList result, FilterConfig filter)
    {
        File children[] = (new File(dirPath)).listFiles();
        if(children == null)
            return;
        int i = 0;
        for(; i < children.length; i++)
            if(children[i].isDirectory())
            {
                if(filter.classify(children[i]) == DisplayResult.NeedDisplay)
                    scanDirectory(children[i].getAbsolutePath(), result, filter);
            } else
            if(filter.classify(children[i]) == DisplayResult.NeedDisplay)
                result.add(children[i]);
            
    }

    /**
     * Maps the .ndl type code back to a record book type: 5 to 0, 11 to 1, 8 to 2, 6 to 3, and
     * anything else to -1. It then reports whether any record has that book type and a non-empty
     * folder name equal to bookName, ignoring case.
     */
    private static boolean containsBookRecord(ArrayList records, int typeCode, String bookName)
    {
        boolean flag = false;
        if(records != null && records.size() > 0)
        {
            int bookType = -1;
            switch(typeCode)
            {
            default:
                break;

            case 5:
                bookType = 0;
                break;

            case 11:
                bookType = 1;
                break;

            case 8:
                bookType = 2;
                break;

            case 6:
                bookType = 3;
                break;
            }
            for(int k = 0; k < records.size(); k++)
            {
                FavoriteRecord favoriterecord = (FavoriteRecord)records.get(k);
                String sourceKey = favoriterecord.getFolderName();
                if(!TextUtils.isEmpty(sourceKey) && favoriterecord.getBookType() == bookType && sourceKey.equalsIgnoreCase(bookName))
                    return true;
            }

        }
        return flag;
    }

    /**
     * True when any record's file name equals fileName, ignoring case. A record whose file name is
     * empty never matches.
     */
    private static boolean containsFilePath(ArrayList records, String fileName)
    {
        boolean flag = false;
        if(records != null && records.size() > 0)
        {
            for(int i = 0; i < records.size(); i++)
            {
                String recordFileName = BookFileUtils.getFileName(((FavoriteRecord)records.get(i)).getFilePath());
                if(!TextUtils.isEmpty(recordFileName) && recordFileName.equalsIgnoreCase(fileName))
                    return true;
            }

        }
        return flag;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // params are cast to String[]. With more than two values they are the current file path,
        // source key and type code, and a non-numeric third value makes Integer.parseInt throw
        // NumberFormatException. With fewer values both keys stay null, so no record is dropped as
        // the current book.
        String args[]=(String[])params;
        String fileKey=null;
        String sourceKey=null;
        String filePath=null;
        int typeCode = -1;
        if(args.length > 2)
        {
        	filePath=args[0];
            sourceKey=args[1];
            typeCode=Integer.parseInt(args[2]);
            fileKey=filePath;
            // When MagazineKeyParser rejects the path, only its file name is compared later; a
            // valid magazine key is compared whole.
            if(!TextUtils.isEmpty(filePath) && !(new MagazineKeyParser(filePath)).isValid())
                fileKey= BookFileUtils.getFileName(filePath);
        } else
        {
            fileKey=null;
            sourceKey=null;
        }
        ArrayList localRecent=queryRecentBooks();
        ArrayList unFinish=new ArrayList();
        if(localRecent != null && localRecent.size() > 0)
        {
            int i = 0;
            for(; i < localRecent.size(); i++)
            {
                FavoriteRecord record = (FavoriteRecord)localRecent.get(i);
                if(record.getProgress() < 100)
                {
                    String recordFileName = BookFileUtils.getFileName(record.getFilePath());
                    String recordSourceKey = record.getFolderName();
                    int recordBookType = record.getBookType();
                    boolean noSourceKey = TextUtils.isEmpty(sourceKey);
                    boolean keep = false;
                    // Without a source key, every record is kept when there is no file key. When a
                    // file key is set, a record is dropped if its file name equals the key, and a
                    // PDF is kept only when the pdfparser plugin state is 2. With a source key, a
                    // record is dropped only when its book type equals typeCode and its folder
                    // name equals the key. For example, with key "A" and type 1, a record with
                    // type 1 and folder "a" is dropped, while one with type 0 is kept.
                    if(noSourceKey)
                    {
                        if(TextUtils.isEmpty(fileKey))
                        {
                        	keep=true;
                        }else if(!fileKey.equalsIgnoreCase(recordFileName))
                        {
                            if(recordFileName.toLowerCase().endsWith(".pdf"))
                            {
                                int pluginState = PluginManager.getPluginState(1, "pdfparser");
                                if(pluginState == 2)
                                    keep = true;
                                else
                                    keep = false;
                            } else
                            {
                            	keep=true;
                            }
                        }
                    }else if(typeCode != recordBookType || !sourceKey.equalsIgnoreCase(recordSourceKey))
                    {
                        keep=true;
                    }
                    
                    if(keep)
                        unFinish.add(record);
                }
            }
        }
        ArrayList files = new ArrayList();
        // Three string arrays from the application's resources configure the scan filter, and the
        // scan starts at BookFileUtils.getRootPath().
        String filters[] = ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfFilter);
        String includes[] = ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfIncludeFolder);
        String fileEndings[] = ApplicationInit.appContext.getResources().getStringArray(R.array.list_file);
        scanDirectory(BookFileUtils.getRootPath(), files, new FilterConfig(filters, includes, fileEndings));
        // filterFiles receives every recent record, including finished ones, so a finished book's
        // file is not listed as a loose file either.
        ArrayList otherFiles = filterFiles(files, localRecent, fileKey, typeCode , sourceKey);
        return mergeLists(unFinish, otherFiles);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // Runs on the UI thread with the merged list built by doInBackground.
        ArrayList arraylist = (ArrayList)obj;
        if(listener != null)
            listener.onLoadFinish(arraylist);
    }

    @Override
    protected final void onPreExecute()
    {
        if(listener != null)
            listener.onLoadStart();
    }
}
