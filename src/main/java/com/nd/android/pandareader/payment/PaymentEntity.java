package com.nd.android.pandareader.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What one payment is about: the item (book, chapter, font), where it is bought and fetched from,
 * and how far the purchase is. Pay states: 1 free, 4 bought or to be fetched again, 8 to be paid.
 * Each concrete kind supplies its own Parcelable CREATOR; this class writes and reads the fields
 * declared here.
 */
public abstract class PaymentEntity implements Parcelable {
    private String title;
    private String bookId;
    private String chapterId;
    private String url;
    private String baseUrl;
    private String fileName;
    private String downloadUrl;
    private String zipUrl;
    private String purchaseKey;
    private String downloadStatus;
    private int payState;
    private int resourceType;
    private int promptMode;
    private int type;
    private int urlType;
    private int position;

    protected PaymentEntity() {
    }

    protected PaymentEntity(Parcel in) {
        title = in.readString();
        bookId = in.readString();
        chapterId = in.readString();
        url = in.readString();
        baseUrl = in.readString();
        fileName = in.readString();
        downloadUrl = in.readString();
        zipUrl = in.readString();
        purchaseKey = in.readString();
        downloadStatus = in.readString();
        payState = in.readInt();
        resourceType = in.readInt();
        promptMode = in.readInt();
        type = in.readInt();
        urlType = in.readInt();
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(bookId);
        out.writeString(chapterId);
        out.writeString(url);
        out.writeString(baseUrl);
        out.writeString(fileName);
        out.writeString(downloadUrl);
        out.writeString(zipUrl);
        out.writeString(purchaseKey);
        out.writeString(downloadStatus);
        out.writeInt(payState);
        out.writeInt(resourceType);
        out.writeInt(promptMode);
        out.writeInt(type);
        out.writeInt(urlType);
        out.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /** The item's URL, relative to the base URL for a chapter. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /** Where the packed item is fetched from when it must be fetched again. */
    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    /** The key the server's purchase record of the item is asked for under. */
    public String getPurchaseKey() {
        return purchaseKey;
    }

    public void setPurchaseKey(String purchaseKey) {
        this.purchaseKey = purchaseKey;
    }

    /** The price as shown to the user: a chapter's download status is the coins it costs. */
    public String getPrice() {
        return downloadStatus;
    }

    public void setPrice(String price) {
        this.downloadStatus = price;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    /** The kind of item: 0 unknown until the server says, 6 an online chapter, 12 a font. */
    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    /** 0 asks the user before paying. */
    public int getPromptMode() {
        return promptMode;
    }

    public void setPromptMode(int promptMode) {
        this.promptMode = promptMode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** 1 when the URL is itself the purchase URL, else it is built from the entity. */
    public int getUrlType() {
        return urlType;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    /** The item's place in the list it was picked from. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
