/*
 * Fetches one page of a book's chapter catalogue as XML, keeps it in a disk cache and parses it
 * into ChapterItemData objects. loadChapters uses the cached file's age and paging info to decide
 * whether to download again. While it downloads it keeps the old copy aside, and it restores that
 * copy if both download attempts fail. Parsing also stores the page counters and the two base URLs
 * in fields, so the getters and toPaymentEntity report the last catalogue parsed and are meant to
 * be used after loadChapters. Downloads report their connection code through
 * CatalogConnectionListener into connectedCode.
 */
package com.nd.android.pandareader.zone.novelzone;

import android.os.FileUtils;
import android.text.TextUtils;

import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.download.ConnectionListener;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.SimplePaymentEntity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.crypto.SignatureGenerator;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ChapterCatalog {
    private int bookLicense;
    private String normalBaseUrl;
    private String vipBaseUrl;
    /**
     * Package-private so CatalogConnectionListener can write it; holds the last connection code
     * reported, 0 until a download reports one.
     */
    int connectedCode;
    /**
     * One listener instance is reused for every download this catalogue starts.
     */
    private ConnectionListener downloadListener;
    private int recordNum;
    private int pageNum;
    private int pageIndex;

    /**
     * Paging starts at page 1 of 1 with no records. The base URLs stay null until a parsed
     * catalogue supplies them, so calling toPaymentEntity before loadChapters sets a null base
     * URL.
     */
    public ChapterCatalog() {
        recordNum = 0;
        pageNum = 1;
        pageIndex = 1;
        bookLicense = 0;
        normalBaseUrl = null;
        vipBaseUrl = null;
        downloadListener = new CatalogConnectionListener(this);
    }

    /**
     * Returns null rather than throwing when the file is missing, unreadable or not well-formed
     * XML, after logging the cause; both callers check for null.
     */
    private static Document parseDocument(File xmlFile) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep the downloaded catalog from pulling in external entities
            factory.setExpandEntityReferences(false);
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // Not every parser supports these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(xmlFile);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Renames the cached catalogue for catalogUrl to the same name plus ".bck", so the result ends
     * in postfix + ".xml.bck" and BackupFileFilter(postfix) matches it. The path is the resolved
     * "/temp/" directory, then the digest of catalogUrl, then postfix and ".xml". Returns true
     * only if that file existed and the rename succeeded, and false when there was nothing to back
     * up.
     */
    public static boolean backupCatalogCache(String catalogUrl, String postfix) {
        StringBuffer fullUrl = new StringBuffer(catalogUrl);
        SignatureGenerator digestGenerator = new SignatureGenerator();
        String fileName = new StringBuffer(BookFileUtils.resolvePath("/temp/",
                20971520L)).append(digestGenerator.digest(fullUrl.toString()))
                .append(postfix).append(".xml").toString();
        fileName = BookFileUtils.resolvePath(fileName);
        File catalogFile = new File(fileName);
        if (catalogFile.exists()) {
            File backupFile = new File(fileName + ".bck");
            return catalogFile.renameTo(backupFile);
        }
        return false;
    }

    /**
     * Picks the base URL and pay state from the chapter's download status and paid flag. Status 0
     * and unpaid gives the normal base URL with state 1, and status 0 and paid gives the VIP URL
     * with state 4. Any other status gives the VIP URL with state 4 when isVip, else state 8. For
     * example, status 3 with isVip false yields vipBaseUrl and state 8.
     */
    public PaymentEntity toPaymentEntity(ChapterItemData chapterData,
            String chapterId, boolean isVip) {
        PaymentEntity payEntity = new SimplePaymentEntity();
        payEntity.setTitle(chapterData.getTitle());
        payEntity.setBookId(chapterData.getBookId());
        payEntity.setUrl(chapterData.getUrl());
        payEntity.setFileName(chapterData.getFileName());
        int downloadStatus = chapterData.getDownloadStatus();
        if (downloadStatus == 0 && !chapterData.isPaid()) {
            payEntity.setBaseUrl(normalBaseUrl);
            payEntity.setPayState(1);
        } else if (downloadStatus == 0 && chapterData.isPaid()) {
            payEntity.setBaseUrl(vipBaseUrl);
            payEntity.setPayState(4);
        } else if (isVip) {
            payEntity.setBaseUrl(vipBaseUrl);
            payEntity.setPayState(4);
        } else {
            payEntity.setBaseUrl(vipBaseUrl);
            payEntity.setPayState(8);
        }
        // The status is stored as its decimal string, so 0 becomes "0"; the chapter id comes from
        // the argument, not from chapterData.
        payEntity.setDownloadStatus(Integer.toString(downloadStatus));
        payEntity.setChapterId(chapterId);
        payEntity.setResourceType(6);
        return payEntity;
    }

    public String getNormalBaseUrl() {
        return normalBaseUrl;
    }

    /**
     * Same as the four-argument form with forceRefresh false, so a cache that is still fresh is
     * parsed without downloading.
     */
    public ChapterItemData[] loadChapters(String bookDirUrl, String bookId,
            String chapterId) {
        return loadChapters(bookDirUrl, bookId, chapterId, false);
    }

    /**
     * Returns the items of one catalogue page, or null in these cases: offline with no cache file,
     * the cache or download step throws, no document can be parsed, or the page has no items. A
     * non-zero code element, a missing required element or a non-numeric number is thrown to the
     * caller unchecked. forceRefresh skips the age check and downloads anew, keeping the old copy
     * as a fallback.
     */
    public ChapterItemData[] loadChapters(String bookUrl, String bookId,
            String chapterId, boolean forceRefresh) {
        ChapterItemData[] chapterItems = null;
        try {
            Logger.debug(new StringBuilder("parseChapter:").append(bookUrl).toString());
            // The cache key is the digest of the normalized URL followed by chapterId, so the same
            // URL asked for with two chapter ids is cached in two files.
            StringBuffer urlKeyBuilder = new StringBuffer(
                    CommonUtils.normalizeUrl(bookUrl));
            SignatureGenerator signatureGenerator = new SignatureGenerator();
            String catalogCacheFile = new StringBuffer(BookFileUtils.resolvePath(
                    "/temp/CatalogCache/", 20971520L)).append(
                    signatureGenerator.digest(urlKeyBuilder.toString())).append(
                    chapterId).append(".xml").toString();
            catalogCacheFile = BookFileUtils.resolvePath(catalogCacheFile);
            File cacheFile = null;
            boolean cacheExpired = false;
            try {
                cacheFile = new File(catalogCacheFile);
                // Offline, the whole refresh is skipped and whatever cache file exists is parsed
                // below, however old.
                if (DownloadManager.isNetworkAvailable()) {
                    // An empty file counts as absent; with forceRefresh the age check is skipped,
                    // so cacheExpired stays false.
                    boolean hasCachedFile = !forceRefresh && cacheFile.exists()
                            && cacheFile.length() > 0L;
                    // Default cache lifetime in milliseconds, one day.
                    long refreshInterval = 86400000L;

                    if (hasCachedFile) {
                        Document doc = parseDocument(cacheFile);
                        boolean allPagesDownloaded = false;
                        if (doc != null) {
                            int totalPages = 0;
                            int downloadedPages = 0;
                            Element rootElement = doc.getDocumentElement();
                            String totalPageStr = XmlUtils.getText(rootElement,
                                    "pageinfo/pagenum");
                            if (!TextUtils.isEmpty(totalPageStr)) {
                                try {
                                    totalPages = Integer
                                            .parseInt(totalPageStr);
                                } catch (Exception e) {
                                    Logger.debug(e);
                                }
                            }
                            String downloadedPageStr = XmlUtils.getText(rootElement,
                                    "pageinfo/pageindex");
                            // Unlike pagenum, this parse has no local catch: a non-numeric
                            // pageindex throws to the outer catch and the method returns null.
                            downloadedPages = !TextUtils
                                    .isEmpty(downloadedPageStr) ? Integer
                                    .parseInt(downloadedPageStr)
                                    : downloadedPages;
                            // A missing or bad pagenum leaves totalPages at 0, so any pageindex of
                            // 0 or more counts as complete and the shorter interval applies. An
                            // unparsable cache leaves this false and keeps the one-day interval.
                            allPagesDownloaded = downloadedPages >= totalPages;
                        }

                        // A catalog whose last page is cached gets refreshed sooner
                        if (allPagesDownloaded) {
                            refreshInterval = 7200000L;
                        }

                        // With pageindex 5 of pagenum 5, a file written three hours ago is
                        // expired, since 10800000 > 7200000 ms. With pageindex 2 of 5 it stays
                        // valid until a full day has passed.
                        cacheExpired = System.currentTimeMillis()
                                - cacheFile.lastModified() > refreshInterval ? true
                                : false;
                    }

                    File backupFile = null;
                    // The old copy goes to catalogCacheFile + ".bck" before deletion so a failed
                    // download can be undone; backupFile stays null when no copy was made.
                    if ((forceRefresh || cacheExpired) && cacheFile.exists()
                            && cacheFile.length() > 0L) {
                        backupFile = new File(
                                new StringBuilder(String.valueOf(catalogCacheFile))
                                        .append(".bck").toString());
                        FileUtils.copyFile(cacheFile, backupFile);
                        cacheFile.delete();
                    }

                    // Downloads whenever there is no non-empty cache file; after the block above,
                    // that covers forced and expired refreshes as well as a first visit.
                    if (!cacheFile.exists() || cacheFile.length() == 0L
                            || cacheExpired) {
                        bookUrl = CommonUtils.buildUrl(bookUrl);
                        int result = DownloadManager.getInstance(DownloadType.get).download(bookUrl,
                                catalogCacheFile, true, downloadListener).getCode();
                        // A non-zero code counts as failure: the partial file is deleted and the
                        // download is tried exactly once more.
                        if (result != 0) {
                            cacheFile.delete();
                            result = DownloadManager.getInstance(DownloadType.get).download(bookUrl,
                                    catalogCacheFile, true, downloadListener).getCode();
                            if (result != 0) {
                                cacheFile.delete();
                                // Both attempts failed: the backup is copied back so the older
                                // catalogue is still parsed; without a backup the cache file stays
                                // absent and parsing below returns null.
                                if ((forceRefresh || cacheExpired)
                                        && backupFile != null
                                        && backupFile.exists()) {
                                    FileUtils.copyFile(backupFile, cacheFile);
                                    backupFile.delete();
                                }
                            }
                        }
                    }

                    // Reached with a backup still present only after a successful download,
                    // because the restore path has already deleted its backup.
                    if (backupFile != null && backupFile.exists()) {
                        backupFile.delete();
                    }
                } else if (forceRefresh) {
                    // Only an explicit refresh tells the user the network is down; the cached file
                    // is still parsed below.
                    ToastUtil.show(R.string.network_error);
                }
            } catch (Exception e) {
                // Any failure in the cache or download steps, including I/O errors from copyFile,
                // ends the call with null.
                Logger.error(e);
                return null;
            }

            Document doc = parseDocument(cacheFile);
            if (doc == null) {
                return null;
            }

            // Server status check: any non-zero code throws with the text of the error element,
            // which reaches the caller through sneakyThrow.
            String errorCode = ((Element) doc.getElementsByTagName("code")
                    .item(0)).getChildNodes().item(0).getNodeValue().trim();
            if (Integer.parseInt(errorCode) != 0) {
                String errorMessage = ((Element) doc.getElementsByTagName(
                        "error").item(0)).getChildNodes().item(0)
                        .getNodeValue().trim();
                throw new Exception(errorMessage);
            }

            Node documentNode = doc.getElementsByTagName("data").item(0);
            String licenseStr = ((Element) documentNode).getAttribute("bookLicense");
            // getAttribute returns an empty string for an absent attribute, so a catalogue without
            // these attributes leaves the values from an earlier parse by this object.
            if (licenseStr != null && !licenseStr.equals("")) {
                bookLicense = Integer.parseInt(licenseStr);
            }

            String normalBaseUrlStr = ((Element) documentNode)
                    .getAttribute("normalBaseUrl");
            if (normalBaseUrlStr != null && !normalBaseUrlStr.equals("")) {
                normalBaseUrl = URLDecoder.decode(normalBaseUrlStr);
            }

            String vipBaseUrlStr = ((Element) documentNode).getAttribute("vipBaseUrl");
            if (vipBaseUrlStr != null && !vipBaseUrlStr.equals("")) {
                vipBaseUrl = URLDecoder.decode(vipBaseUrlStr);
            }

            // pagenum, recordnum and pageindex must all be present with numeric text, or this
            // throws. They are stored before the items are read, so they update even when the page
            // has no items.
            Element pageinfoNode = (Element) doc.getElementsByTagName("pageinfo")
                    .item(0);
            pageNum = Integer.parseInt(((Element) pageinfoNode
                    .getElementsByTagName("pagenum").item(0)).getChildNodes()
                    .item(0).getNodeValue().trim());
            recordNum = Integer.parseInt(((Element) pageinfoNode
                    .getElementsByTagName("recordnum").item(0)).getChildNodes()
                    .item(0).getNodeValue().trim());
            pageIndex = Integer.parseInt(((Element) pageinfoNode
                    .getElementsByTagName("pageindex").item(0)).getChildNodes()
                    .item(0).getNodeValue().trim());

            Logger.debug(new StringBuilder("....bookUrl..").append(bookUrl)
                    .toString());
            Logger.debug(new StringBuilder("....pagenum..=").append(pageNum)
                    .append("....recordnum..=").append(recordNum)
                    .append("....pageindex..=").append(pageIndex).toString());
            NodeList itemNodes = doc.getElementsByTagName("item");
            int itemCount = itemNodes.getLength();
            // A page without items returns null, not an empty array.
            if (itemCount == 0) {
                return null;
            }

            chapterItems = new ChapterItemData[itemCount];
            Element itemElement;
            for (int i = 0; i < itemCount; i++) {
                // Order is the zero-based position within this page. siteId takes the bookId
                // argument, bookId takes chapterId, and every item gets the parsed pageIndex.
                chapterItems[i] = new ChapterItemData();
                chapterItems[i].setSiteId(bookId);
                chapterItems[i].setBookId(chapterId);
                chapterItems[i].setPageIndex(pageIndex);
                chapterItems[i].setOrder(i);
                Node itemNode = itemNodes.item(i);
                if (itemNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                itemElement = (Element) itemNode;
                // id is required; itemid is optional and is copied only when its first child has
                // non-empty text.
                NodeList idNodes = ((Element) itemElement
                        .getElementsByTagName("id").item(0)).getChildNodes();
                chapterItems[i].setChapterId(idNodes.item(0).getNodeValue().trim());
                NodeList itemIdElements = itemElement
                        .getElementsByTagName("itemid");
                if (itemIdElements != null && itemIdElements.getLength() > 0) {
                    Element itemIdElement = (Element) itemIdElements.item(0);
                    if (itemIdElement != null) {
                        NodeList itemIdDataNodes = itemIdElement.getChildNodes();
                        if (itemIdDataNodes != null && itemIdDataNodes.getLength() > 0) {
                            Node itemIdDataNode = itemIdDataNodes.item(0);
                            if (itemIdDataNode != null
                                    && !TextUtils.isEmpty(itemIdDataNode.getNodeValue())) {
                                chapterItems[i].setItemId(itemIdDataNode.getNodeValue().trim());
                            }
                        }
                    }
                }

                Element nameElement = (Element) itemElement
                        .getElementsByTagName("name").item(0);
                chapterItems[i].setName(XmlUtils.getText(nameElement));

                // coin and license must hold integers; non-numeric text throws
                // NumberFormatException and aborts the whole page.
                Element coinElement = (Element) itemElement
                        .getElementsByTagName("coin").item(0);
                String coinText = XmlUtils.getText(coinElement);
                int coinValue = Integer.parseInt(coinText);
                chapterItems[i].setCoin(coinValue);

                Element licenseElement = (Element) itemElement
                        .getElementsByTagName("license").item(0);
                String licenseText = XmlUtils.getText(licenseElement);
                int licenseValue = Integer.parseInt(licenseText);
                chapterItems[i].setLicense(licenseValue);

                Element urlElement = (Element) itemElement
                        .getElementsByTagName("url").item(0);
                String urlText = XmlUtils.getText(urlElement);
                chapterItems[i].setUrl(urlText);
            }
        } catch (Throwable thrown) {
            // Every Throwable, including the server-error Exception above, is rethrown unchanged.
            // The throw keyword lets the compiler treat the block as ending, since sneakyThrow
            // never returns normally.
            throw ChapterCatalog.<RuntimeException>sneakyThrow(thrown);
        }

        return chapterItems;
    }

    public String getVipBaseUrl() {
        return vipBaseUrl;
    }

    /**
     * Record count from the recordnum of the last parsed page.
     */
    public int getRecordNum() {
        return recordNum;
    }

    /** The page the last parsed catalogue page was. */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Total page count from the pagenum of the last parsed page.
     */
    public int getPageNum() {
        return pageNum;
    }

    /**
     * Last connection code reported during this catalogue's downloads; 0 if none has been reported
     * yet.
     */
    public int getConnectedCode() {
        return connectedCode;
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
