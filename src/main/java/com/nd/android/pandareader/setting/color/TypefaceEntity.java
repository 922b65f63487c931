/*
 * Holds one font of the font list as a SuperPaymentEntity, so the payment flow can price, fetch
 * and install it. It is Parcelable: the Parcel constructor and writeToParcel move nine strings and
 * then seven ints in one shared order. Equality and hashing use only name, filePath, downloadUrl,
 * price and description. Ids are not kept: setId ignores its argument and getId returns null.
 * status starts at -1 for a new entity.
 */
package com.nd.android.pandareader.setting.color;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.android.pandareader.payment.SuperPaymentEntity;

/**
 * 字体项目实体
 * 
 */
public class TypefaceEntity extends SuperPaymentEntity {

    /**
     * 创建器，必须有，否则异常
     */
    public static final Parcelable.Creator CREATOR = new TypefaceEntityCreator();

    /**
     * 字体名称
     */
    private String name;

    /**
     * 字体简介
     */
    private String description;

    /**
     * 字体文件安装目录
     */
    private String filePath;

    /**
     * 字体下载地址
     */
    private String downloadUrl;

    /**
     * 字体安装文件路径
     */
    private String fontPath;

    /**
     * 示例文本
     */
    private String sampleText;

    /**
     * 下载包地址
     */
    private String zipUrl;

    /**
     * 缩略图地址
     */
    private String thumbnailUrl;

    /**
     * 版本号
     */
    private String version;

    /**
     * 价格
     */
    private int price;

    /**
     * 有效期
     */
    private int validDays;

    /**
     * 字体大小
     */
    private int fontSize;

    /**
     * 位置
     */
    private int position;

    /**
     * 排序号
     */
    private int sortRank;

    /**
     * 行距
     */
    private int lineSpacing;

    /**
     * 操作状态
     */
    private int status = -1;

    /**
     * 空构造器
     */
    public TypefaceEntity() {
        super();
    }

    /**
     * 根据输入包创建
     */
    public TypefaceEntity(Parcel in) {
        // The fields are read in exactly the order writeToParcel writes them; moving one field in
        // either method shifts every field after it.
        name = in.readString();
        description = in.readString();
        filePath = in.readString();
        downloadUrl = in.readString();
        fontPath = in.readString();
        sampleText = in.readString();
        zipUrl = in.readString();
        thumbnailUrl = in.readString();
        this.version = in.readString();
        price = in.readInt();
        validDays = in.readInt();
        fontSize = in.readInt();
        position = in.readInt();
        sortRank = in.readInt();
        lineSpacing = in.readInt();
        // status comes from the Parcel here instead of keeping its default of -1.
        status = in.readInt();
    }

    /**
     * 设置名称
     */
    @Override
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * 不支持
     */
    @Override
    public final void setId(String id) {}

    /**
     * 设置简介
     */
    @Override
    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * 设置路径
     */
    @Override
    public final void setFilePath(String path) {
        this.filePath = path;
    }

    /**
     * 设置下载地址
     */
    @Override
    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * 获取名称
     */
    @Override
    public final String getName() {
        return name;
    }

    /**
     * 获取标识
     */
    @Override
    public final String getId() {
        // Always null, whatever was passed to setId, so every entity reports the same id.
        return null;
    }

    /**
     * 获取安装目录
     */
    @Override
    public final String getFilePath() {
        return filePath;
    }

    /**
     * 获取下载地址
     */
    @Override
    public final String getDownloadUrl() {
        return downloadUrl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 设置价格
     */
    @Override
    public final void setPrice(int price) {
        this.price = price;
    }

    /**
     * 设置示例文本
     */
    @Override
    public final void setSampleText(String sample) {
        this.sampleText = sample;
    }

    /**
     * 获取示例文本
     */
    @Override
    public final String getSampleText() {
        return sampleText;
    }

    /**
     * 获取价格 (as the text the payment prompt shows)
     */
    @Override
    public final String getPrice() {
        // The int price is returned as decimal text, e.g. 0 becomes "0".
        return String.valueOf(price);
    }

    /**
     * 设置缩略图地址
     */
    @Override
    public final void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * 获取缩略图地址
     */
    @Override
    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * 设置有效天数
     */
    @Override
    public final void setValidDays(int validDays) {
        this.validDays = validDays;
    }

    /**
     * 获取有效天数
     */
    @Override
    public final int getValidDays() {
        return validDays;
    }

    /**
     * 设置版本号
     */
    @Override
    public final void setVersion(String version) {
        this.version = version;
    }

    /**
     * 获取版本号
     */
    @Override
    public final String getVersion() {
        return version;
    }

    /**
     * 设置字体安装路径
     */
    public final void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    /**
     * 获取排序号
     */
    @Override
    public final int getSortRank() {
        // sortRank is assigned only by the Parcel constructor, so an entity built with the empty
        // constructor reports 0.
        return sortRank;
    }

    /**
     * 设置压缩文件地址
     */
    public final void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Mixes the same five fields that equals compares with multiplier 31, null fields adding 0
        // and int overflow wrapping. With all five null and price 0 the result is 31 to the fifth
        // power, 28629151. Entities that differ only in other fields, such as fontPath or status,
        // hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
        result = prime * result + ((downloadUrl == null) ? 0 : downloadUrl.hashCode());
        result = prime * result + price;
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals a plain
        // TypefaceEntity.
        if (getClass() != obj.getClass()) {
            return false;
        }
        TypefaceEntity other = (TypefaceEntity) obj;
        // Each string field matches when both are null or both are equal.
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (filePath == null) {
            if (other.filePath != null) {
                return false;
            }
        } else if (!filePath.equals(other.filePath)) {
            return false;
        }
        if (downloadUrl == null) {
            if (other.downloadUrl != null) {
                return false;
            }
        } else if (!downloadUrl.equals(other.downloadUrl)) {
            return false;
        }
        // Price is compared as an int, so 0 and 0 match even when every other field is unset.
        if (price != other.price) {
            return false;
        }

        if (description == null) {
            if (other.description != null) {
                return false;
            }
        } else if (!description.equals(other.description)) {
            return false;
        }
        // Every one of the five fields matched; fields outside them, such as version or status,
        // are ignored.
        return true;
    }

    /**
     * 获取字体安装路径
     */
    public final String getFontPath() {
        return fontPath;
    }

    /**
     * 获取压缩文件地址
     */
    public final String getZipUrl() {
        return zipUrl;
    }

    /**
     * 设置字号
     */
    public final void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * 设置位置
     */
    public final void setPosition(int position) {
        this.position = position;
    }

    /**
     * 获取字号
     */
    public final int getFontSize() {
        return fontSize;
    }

    /**
     * 获取位置
     */
    public final int getPosition() {
        return position;
    }

    /**
     * 设置行距
     */
    public final void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /**
     * 获取行距
     */
    public final int getLineSpacing() {
        return lineSpacing;
    }

    /**
     * 设置操作状态
     */
    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * 获取当前状态
     */
    public final int getStatus() {
        return status;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are not used. The order must stay in step with the Parcel constructor: strings
        // name through version, then ints price through status.
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(filePath);
        dest.writeString(downloadUrl);
        dest.writeString(fontPath);
        dest.writeString(sampleText);
        dest.writeString(zipUrl);
        dest.writeString(thumbnailUrl);
        dest.writeString(version);
        dest.writeInt(price);
        dest.writeInt(validDays);
        dest.writeInt(fontSize);
        dest.writeInt(position);
        dest.writeInt(sortRank);
        dest.writeInt(lineSpacing);
        dest.writeInt(status);
    }

}
