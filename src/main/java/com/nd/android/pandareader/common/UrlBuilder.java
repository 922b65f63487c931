package com.nd.android.pandareader.common;

import android.text.TextUtils;

import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareaderlib.util.crypto.SignatureGenerator;

/**
 * Addresses of the purchase, batch-download and chapter-list requests. Each carries the client's
 * common parameters ({@link CommonUtils#buildUrl(String)}).
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /** The purchase query of one paid resource: book, chapter, purchase key, price and type. */
    public static String buildPurchaseUrl(PaymentEntity entity) {
        StringBuffer url = new StringBuffer(TextUtils.isEmpty(entity.getBaseUrl()) ? AppConfig.PURCHASE_URL : entity.getBaseUrl());
        CommonUtils.appendParam(url, "bookid", new String[] { entity.getBookId() });
        CommonUtils.appendParam(url, "chapterid", new String[] { entity.getChapterId() });
        CommonUtils.appendParam(url, "key", new String[] { entity.getPurchaseKey() });
        CommonUtils.appendParam(url, "price", new String[] { entity.getPrice() });
        CommonUtils.appendParam(url, "restype", new String[] { String.valueOf(entity.getResourceType()) });
        return CommonUtils.buildUrl(url.toString());
    }

    /** Buys the chapters listed in the request body. */
    public static String buildBatchPurchaseUrl(String baseUrl, String body, String bookId, String chapterUrl, boolean auto) {
        return batchUrl("purchase", baseUrl, body, "bookid", bookId, chapterUrl, auto);
    }

    /** Asks the price of the chapters listed in the request body. */
    public static String buildSumBatchPurchaseUrl(String baseUrl, String body, String bookId, String chapterUrl, boolean auto) {
        return batchUrl("sum", baseUrl, body, "bookid", bookId, chapterUrl, auto);
    }

    /** Asks the download addresses of the book's chapters from a chapter on. */
    public static String buildDownloadUrl(String baseUrl, String body, String chapter, String chapterUrl, boolean auto) {
        return batchUrl("download", baseUrl, body, "chapter", chapter, chapterUrl, auto);
    }

    /** Asks whether downloading the book's chapters from a chapter on needs a payment. */
    public static String buildQueryUrl(String baseUrl, String body, String chapter, String chapterUrl, boolean auto) {
        return batchUrl("query", baseUrl, body, "chapter", chapter, chapterUrl, auto);
    }

    /**
     * A batch request: the action, the book it buys for or the chapter it starts from, the
     * catalogue address, whether it runs without asking, and the MD5 of the body sent with it, so
     * the server can check the body.
     */
    private static String batchUrl(String action, String baseUrl, String body, String idName, String id, String chapterUrl, boolean auto) {
        StringBuffer url = new StringBuffer(TextUtils.isEmpty(baseUrl) ? AppConfig.BATCH_URL : baseUrl);
        CommonUtils.appendParam(url, "action", new String[] { action });
        if (!TextUtils.isEmpty(id)) {
            CommonUtils.appendParam(url, idName, new String[] { id });
        }
        if (!TextUtils.isEmpty(chapterUrl)) {
            CommonUtils.appendParam(url, "url", new String[] { chapterUrl });
        }
        CommonUtils.appendParam(url, "auto", new String[] { auto ? "1" : "0" });
        CommonUtils.appendParam(url, "check", new String[] { new SignatureGenerator().digest(body) });
        return CommonUtils.buildUrl(url.toString());
    }

    /**
     * The key of a book's chapter list, which the batch downloads page through as its address: the
     * catalogue of the book id, with the read link's free-type parameter (chapterUrl) when given.
     */
    public static String buildChapterKey(String bookId, String chapterUrl) {
        StringBuffer url = new StringBuffer(AppConfig.CHAPTER_LIST_URL);
        CommonUtils.appendParam(url, "bookid", new String[] { bookId });
        if (!TextUtils.isEmpty(chapterUrl)) {
            url.append('&').append(chapterUrl);
        }
        return url.toString();
    }

    /** One page of a book's chapter list. */
    public static String buildChapterListUrl(String bookId, String bookName, String siteId, int page, int pageSize) {
        StringBuffer url = new StringBuffer(AppConfig.CHAPTER_LIST_URL);
        CommonUtils.appendParam(url, "bookid", new String[] { bookId });
        CommonUtils.appendParam(url, "bookname", new String[] { bookName });
        CommonUtils.appendParam(url, "siteid", new String[] { siteId });
        CommonUtils.appendParam(url, "pi", new String[] { String.valueOf(page) });
        CommonUtils.appendParam(url, "ps", new String[] { String.valueOf(pageSize) });
        return url.toString();
    }

    public static String getFeedbackUrl() {
        return CommonUtils.buildUrl(AppConfig.FEEDBACK_URL);
    }

    /** A path under a base address, with one separator between them; a full address stays as it is. */
    public static String join(String base, String path) {
        if (TextUtils.isEmpty(base) || (path != null && path.contains("://"))) {
            return path;
        }
        if (TextUtils.isEmpty(path)) {
            return base;
        }
        boolean slashEnd = base.endsWith("/");
        boolean slashStart = path.startsWith("/");
        if (slashEnd && slashStart) {
            return base + path.substring(1);
        }
        return slashEnd || slashStart ? base + path : base + "/" + path;
    }
}
