/*
 * Reads one XML document through the three forms of XMLWorker.readBeanList: class only, class with
 * a count tag, and a listener. Each form must yield a GameDataDicItem whose datapaths array holds
 * "/a" and "/b" in that order.
 */
package com.jaldara.lib.datainterface.parser.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jaldara.gamehelper.clean.domain.GameDataDicItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XMLWorkerTest {

    /** An array property whose first item follows its start tag with no text between. */
    private static final String XML = "<datas count=\"1\" code=\"1\"><gameDataDicItem><packagename>com.example.game"
            + "</packagename><datapaths><item>/a</item><item>/b</item></datapaths></gameDataDicItem></datas>";

    @Test
    public void arrayItemsRightAfterTheArrayTagAreRead() throws Exception {
        List<GameDataDicItem> rows = XMLWorker.readBeanList(XML, GameDataDicItem.class);
        assertArrayEquals(new String[] { "/a", "/b" }, rows.get(0).getDatapaths());
        // This form returns an Object array whose index 1 holds the bean list; "datas" is named as
        // the count tag, matching the root element that carries count="1".
        Object[] counted = XMLWorker.readBeanList(XML, GameDataDicItem.class, "datas", null);
        assertArrayEquals(new String[] { "/a", "/b" }, ((List<GameDataDicItem>) counted[1]).get(0).getDatapaths());

        final List<GameDataDicItem> loaded = new ArrayList<GameDataDicItem>();
        // The listener form hands the parsed beans to onLoaded instead of returning them, so the
        // test copies them into loaded.
        XMLWorker.readBeanList(XML, new XMLWorker.XmlListener<GameDataDicItem>() {
            public Class<GameDataDicItem> getConvertClass() {
                return GameDataDicItem.class;
            }

            public String getCountTag() {
                return "datas";
            }

            // onKeyLoad supplies no bean and onNewLoad hands back the parsed bean unchanged, so
            // onLoaded should receive exactly the items that were parsed.
            public GameDataDicItem onKeyLoad(String key) {
                return null;
            }

            public GameDataDicItem onNewLoad(String key, GameDataDicItem bean) {
                return bean;
            }

            public void onCountLoad(int count) {
            }

            public void onLoaded(List<GameDataDicItem> datas) {
                loaded.addAll(datas);
            }

            public void onError() {
            }
        });
        // One item, matching the single gameDataDicItem element in the XML.
        assertEquals(1, loaded.size());
        assertArrayEquals(new String[] { "/a", "/b" }, loaded.get(0).getDatapaths());
    }
}
