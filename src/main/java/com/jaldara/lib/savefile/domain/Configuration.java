/*
 * Plain holder that groups the five attribute objects describing one backup: file, game, author,
 * recording device and format. ConfigurationCreatorImpl fills every field. The zip encoder and
 * decoder convert it to and from JSON through fastjson, so the getter and setter names define the
 * JSON keys. Renaming one would no longer match config.json files already written.
 */
package com.jaldara.lib.savefile.domain;

import com.jaldara.lib.savefile.domain.attrs.Author;
import com.jaldara.lib.savefile.domain.attrs.EnvAttribute;
import com.jaldara.lib.savefile.domain.attrs.FileAttribute;
import com.jaldara.lib.savefile.domain.attrs.GameAttribute;
import com.jaldara.lib.savefile.domain.attrs.GeneralAttribute;

/**
 * 存档配置，即 .gsv 里的 config.json
 */
public class Configuration {

    private FileAttribute fileAttribute;

    /**
     * The decoder reads the package name from here to choose the restore folders and calls equals
     * on it. It must therefore be non-null in any configuration being restored.
     */
    private GameAttribute gameAttribute;

    private Author author;

    private EnvAttribute envAttribute;

    private GeneralAttribute generalAttribute;

    public FileAttribute getFileAttribute() {
        return fileAttribute;
    }

    public void setFileAttribute(FileAttribute fileAttribute) {
        this.fileAttribute = fileAttribute;
    }

    public GameAttribute getGameAttribute() {
        return gameAttribute;
    }

    public void setGameAttribute(GameAttribute gameAttribute) {
        this.gameAttribute = gameAttribute;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public EnvAttribute getEnvAttribute() {
        return envAttribute;
    }

    public void setEnvAttribute(EnvAttribute envAttribute) {
        this.envAttribute = envAttribute;
    }

    public GeneralAttribute getGeneralAttribute() {
        return generalAttribute;
    }

    public void setGeneralAttribute(GeneralAttribute generalAttribute) {
        this.generalAttribute = generalAttribute;
    }
}
