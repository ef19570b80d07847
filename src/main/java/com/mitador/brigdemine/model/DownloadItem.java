/*
 * Holds one downloadable file entry: its list id, name, size text and download link, plus
 * progress, save path and a downloading flag that start as 0, empty and false.
 */
package com.mitador.brigdemine.model;

public class DownloadItem {
    public int id;
    public String name;
    public String size;
    public String download;
    public int per_download;
    public String path_save;
    public boolean downloading;

    public DownloadItem(int id, String name, String size, String download) {
        this.id = id;
        this.name = name;
        this.size = size;
        this.download = download;
        this.per_download = 0;
        this.path_save = "";
        this.downloading = false;
    }
}
