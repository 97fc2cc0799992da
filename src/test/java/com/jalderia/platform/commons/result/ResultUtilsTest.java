/*
 * Calls ResultUtils' static builders directly, with no server, and checks the keys and values of
 * the maps they return.
 */
package com.jalderia.platform.commons.result;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The result maps that the web API answers with: string codes, and null values left out.
 */
public class ResultUtilsTest
{
    @Test
    public void optionMapsToStringCodesAndMessages()
    {
        Map<String, Object> ok = ResultUtils.defOption(true);
        // Codes are strings, 0 for success and 1 for failure, not numbers.
        assertEquals("0", ok.get("code"));
        assertEquals("success", ok.get("msg"));

        Map<String, Object> fail = ResultUtils.defOption(false);
        assertEquals("1", fail.get("code"));
        assertEquals("fail", fail.get("msg"));
    }

    @Test
    public void nullMessageAndDataAreLeftOut()
    {
        Map<String, Object> map = ResultUtils.defSuccess();
        // With no message, msg is absent rather than mapped to null, leaving a single key.
        assertEquals(1, map.size());
        assertFalse(map.containsKey("msg"));

        // The cast to Object makes the call take 42 as data; the map then holds data 42 and no msg
        // key.
        Map<String, Object> data = ResultUtils.defFailure((Object) 42);
        assertEquals(42, data.get("data"));
        assertFalse(data.containsKey("msg"));
    }
}
