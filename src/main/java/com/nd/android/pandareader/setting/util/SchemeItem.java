package com.nd.android.pandareader.setting.util;

/**
 * One entry of the online scheme list: its name, preview address, download address and the local
 * path of the downloaded preview.
 */
public final class SchemeItem
{
  private String downloadUrl;
  private String localPath;
  private String name;
  private String preview;

  public final String getName()
  {
    return this.name;
  }

  public final void setName(String paramString)
  {
    this.name = paramString;
  }

  public final String getPreview()
  {
    return this.preview;
  }

  public final void setPreview(String paramString)
  {
    this.preview = paramString;
  }

  public final String getDownloadUrl()
  {
    return this.downloadUrl;
  }

  public final String getLocalPath()
  {
    return this.localPath;
  }

  public final void setDownloadUrl(String paramString)
  {
    this.downloadUrl = paramString;
  }

  public final void setLocalPath(String paramString)
  {
    this.localPath = paramString;
  }
}
