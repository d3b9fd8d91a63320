/*
 * Turns the installed-games cache into an XML string for upload, writing one app element per
 * cached package and omitting any null field's text.
 */
package com.jaldara.gamehelper.utils;

import android.util.Xml;

import com.jaldara.gamehelper.savefile.PackageMemCache;
import com.jaldara.lib.datainterface.domain.PackageItem;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringWriter;

public class XmlPostUtil {

    /**
     * The installed games as XML for the server:
     * {@code <apps><app><packagename/><appname/>[<versioncode/><versionname/>]</app>...</apps>},
     * the version elements only with withVersion.
     */
    public static String xmlPost(PackageMemCache cache, boolean withVersion) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        // The second argument writes standalone="yes" into the XML declaration.
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "apps");
        // The key set of a ConcurrentHashMap has no set order, so app elements can come out in a
        // different order on each call; concurrent puts do not throw here.
        for (String key : cache.keys()) {
            PackageItem item = cache.get(key);
            if (item == null) {
                continue;
            }
            serializer.startTag(null, "app");
            tag(serializer, "packagename", item.getPackageName());
            tag(serializer, "appname", item.getAppName());
            if (withVersion) {
                // The numeric version code is written as decimal text.
                tag(serializer, "versioncode", String.valueOf(item.getVersionCode()));
                tag(serializer, "versionname", item.getVersionName());
            }
            serializer.endTag(null, "app");
        }
        serializer.endTag(null, "apps");
        serializer.endDocument();
        return writer.toString();
    }

    private static void tag(XmlSerializer serializer, String name, String text) throws IOException {
        serializer.startTag(null, name);
        // A null field becomes an element with empty text, so every app element keeps the same
        // child elements.
        serializer.text(text == null ? "" : text);
        serializer.endTag(null, name);
    }
}
