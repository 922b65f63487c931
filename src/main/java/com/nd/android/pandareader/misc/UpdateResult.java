package com.nd.android.pandareader.misc;

/**
 * @description 升级结果包括是否最新结果status, 新版本下载路径url
 * 
 */
final class UpdateResult
{
    public UpdateResult(int state, String url)
    {
        this.state = state;
        this.url = url;
    }

    /**
     * 更新状态
     */
    public int state = 1;

    /**
     * latest version url
     */
    public String url = null;
}
