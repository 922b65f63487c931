package com.nd.android.pandareader.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The outcome of a server request or a download: a result code (0 or 5 success, negative codes
 * failures), and for a refused request the server's state code, description and error list; for a
 * purchase the download address, the resource type and the addresses per chapter.
 */
public final class ResultMessage implements Parcelable {

    /** Code of a request the server refused; the state code tells why. */
    public static final int CODE_SERVER_ERROR = -12;

    private int code;

    private String stateCode;

    private String message;

    private final ArrayList<String> errorList = new ArrayList<String>();

    private final HashMap<String, String> resultMap = new HashMap<String, String>();

    private String downloadUrl;

    private int resourceType;

    public ResultMessage(int code) {
        this.code = code;
    }

    /** A refusal: code {@link #CODE_SERVER_ERROR} with the server's state code and description. */
    public ResultMessage(String stateCode, String message) {
        this.code = CODE_SERVER_ERROR;
        this.stateCode = stateCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /** The server's state code (resultState/code) of a refused request. */
    public String getStateCode() {
        return stateCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getErrorList() {
        return errorList;
    }

    public void addError(String error) {
        errorList.add(error);
    }

    /** The download address of each chapter bought, by chapter id. */
    public HashMap<String, String> getResultMap() {
        return resultMap;
    }

    public void addDownloadUrl(String id, String url) {
        resultMap.put(id, url);
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(code);
        out.writeString(stateCode);
        out.writeString(message);
        out.writeStringList(errorList);
        out.writeInt(resultMap.size());
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            out.writeString(entry.getKey());
            out.writeString(entry.getValue());
        }
        out.writeString(downloadUrl);
        out.writeInt(resourceType);
    }

    public static final Parcelable.Creator<ResultMessage> CREATOR = new Parcelable.Creator<ResultMessage>() {
        @Override
        public ResultMessage createFromParcel(Parcel in) {
            ResultMessage result = new ResultMessage(in.readInt());
            result.stateCode = in.readString();
            result.message = in.readString();
            in.readStringList(result.errorList);
            int entries = in.readInt();
            for (int i = 0; i < entries; i++) {
                result.resultMap.put(in.readString(), in.readString());
            }
            result.downloadUrl = in.readString();
            result.resourceType = in.readInt();
            return result;
        }

        @Override
        public ResultMessage[] newArray(int size) {
            return new ResultMessage[size];
        }
    };
}
