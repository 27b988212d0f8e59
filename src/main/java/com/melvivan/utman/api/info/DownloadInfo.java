/*
 * Mutable record of one download's URL, save path, total length and bytes read, shared between
 * DownloadTask and NetManager's progress handling.
 */
package com.melvivan.utman.api.info;

public class DownloadInfo {


    private String savePath;

    /**
     * Total size in bytes. NetManager only raises it and keeps the larger earlier value when a
     * later response reports less.
     */
    private long contentLength;

    /**
     * Bytes read, including any offset NetManager adds; start resets it to 0.
     */
    private long readLength;

    private String url;


    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getReadLength() {
        return readLength;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "savePath='" + savePath + '\'' +
                ", contentLength=" + contentLength +
                ", readLength=" + readLength +
                ", url='" + url + '\'' +
                '}';
    }
}
