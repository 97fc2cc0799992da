package com.jalderia.im;

import com.jalderia.AppServer;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The head image page of the instant messenger: the admin sets a user's head image and it is served back.
 */
public class ImUserImgManageCrudTest
{
    @Test
    public void headImageIsSetAndServed() throws Exception
    {
        AppServer.Client admin = AppServer.admin();

        // the image file chosen in the form binds to the config's byte[] as its bytes
        admin.upload("/im/headimg/manage/saveImUserConfig", "config.headImg", Map.of("head.gif", "GIF".getBytes()),
                "config.userId", "1");
        assertEquals(200, admin.getStatus());

        String image = admin.get("/im//headimg/1");
        assertEquals(200, admin.getStatus());
        assertEquals("GIF", image);

        String list = admin.get("/im/headimg/manage");
        assertEquals(200, admin.getStatus());
        assertTrue(list, list.contains("管理员"));
        assertEquals("true", admin.get("/im/myself/checkImg"));
    }
}
