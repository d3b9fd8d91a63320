/*
 * Holds the uploader's name, mail and numeric uid, copied from the SaveFile by
 * ConfigurationCreatorImpl and stored in config.json through its getters and setters.
 */
package com.jaldara.lib.savefile.domain.attrs;

/**
 * 存档作者
 */
public class Author {

    private String name;

    private String mail;

    private int uid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
