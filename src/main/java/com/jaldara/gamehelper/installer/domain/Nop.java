/*
 * Base of the install and uninstall list rows: name, icon, size, modify time, sort letter and a
 * free tag. It is Serializable so rows can be cached, but the icon comes back null after
 * deserialization.
 */
package com.jaldara.gamehelper.installer.domain;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * A row of the install and uninstall lists.
 */
public abstract class Nop implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private transient Drawable icon;
    private long size;
    private long modifyTime;
    /**
     * Sort letter; AppScaner fills it from cn2FirstSpell and leaves the default char 0 when that
     * call throws.
     */
    private char fistNameChar;
    /**
     * Boolean: chosen in batch mode.
     */
    private Object tag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public char getFistNameChar() {
        return fistNameChar;
    }

    public void setFistNameChar(char fistNameChar) {
        this.fistNameChar = fistNameChar;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
