/*
 * Mutable holder of six int values for one list row, each set by the constructor and exposed
 * through a plain getter and setter pair, with no checks on the values.
 */
package com.jaldara.gamehelper.kkstart;

public class ListViewData {
    private int title;
    private int titlebelow;
    private int body;
    private int icon;
    private int imageView;
    private int download;

    /**
     * Arguments come in field declaration order (title, titlebelow, body, icon, imageView,
     * download); all are ints, so swapping two still compiles and callers must keep this order
     * themselves.
     */
    public ListViewData(
            int title, int titlebelow, int body, int icon, int imageView, int download) {
        this.title = title;
        this.titlebelow = titlebelow;
        this.body = body;
        this.icon = icon;
        this.imageView = imageView;
        this.download = download;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getBody() {
        return body;
    }

    public void setBody(int body) {
        this.body = body;
    }

    public int getTitlebelow() {
        return titlebelow;
    }

    public void setTitlebelow(int titlebelow) {
        this.titlebelow = titlebelow;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getImageView() {
        return imageView;
    }

    public void setImageView(int imageView) {
        this.imageView = imageView;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }
}
