package com.lorvirel.playerprolegacy.artwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvirel.playerprolegacy.artwork.model.ArtworkInfo;
import com.lorvirel.playerprolegacy.artwork.model.ImageSize;
import com.lorvirel.playerprolegacy.utils.XmlUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumInfoParserTest {

    private static ArtworkInfo parse(String xml) throws Exception {
        AlbumInfoParser handler = new AlbumInfoParser();
        XmlUtils.newSaxParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        return handler.getAlbum();
    }

    @Test
    public void albumResponseFillsInfoImageWikiAndTracks() throws Exception {
        ArtworkInfo info = parse("<lfm status=\"ok\"><album><name>Blue Hours</name><artist>Ana Rey</artist>"
                + "<url>http://example.test/a</url><releasedate> 2001 </releasedate>"
                + "<image size=\"small\">http://example.test/s.png</image>"
                + "<image size=\"mega\">http://example.test/m.png</image>"
                + "<tracks><track rank=\"1\"><name>Dawn</name><duration>200</duration>"
                + "<artist><name>Ana Rey</name></artist></track></tracks>"
                + "<toptags><tag><name>jazz</name><url>http://example.test/t</url></tag></toptags>"
                + "<wiki><summary>Short</summary><content>Long</content></wiki></album></lfm>");
        assertEquals("Blue Hours", info.getDescription());
        assertEquals("Ana Rey", info.getUrl());
        assertEquals("http://example.test/m.png", info.getImage(ImageSize.LARGE).getUrl());
        assertEquals(1, info.getTracks().size());
        assertEquals(1, info.getAttributions().size());
        assertEquals("Long", ((com.lorvirel.playerprolegacy.artwork.model.ArtworkLink) info.getLinks().get(0)).getUrl());
    }

    @Test
    public void responseWithoutAlbumGivesNull() throws Exception {
        assertNull(parse("<lfm status=\"failed\"><error code=\"6\">Album not found</error></lfm>"));
    }
}
