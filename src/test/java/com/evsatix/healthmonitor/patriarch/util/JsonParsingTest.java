/*
 * Checks that JsonUtils and ResponseList turn JSON into instances of the class passed in, and that
 * an element missing a field still parses.
 */
package com.evsatix.healthmonitor.patriarch.util;

import static org.junit.Assert.assertEquals;

import com.evsatix.healthmonitor.patriarch.bean.AdvBean;
import com.evsatix.healthmonitor.patriarch.bean.ResponseList;

import java.util.List;

import org.junit.Test;

public class JsonParsingTest {
    @Test
    public void listElementsBecomeTheGivenClass() {
        List<AdvBean> list = JsonUtils.fromJsonList("[{\"rid\":\"1\",\"advOrder\":\"10\"},{\"rid\":\"2\"}]", AdvBean.class);
        assertEquals(2, list.size());
        assertEquals("10", list.get(0).getAdvOrder());
        assertEquals("2", list.get(1).getRid());
    }

    @Test
    public void responseListKeepsCodeMessageAndTypedData() {
        ResponseList list = ResponseList.fromJson("{\"code\":40002,\"message\":\"m\",\"data\":[{\"advPic\":\"p.png\"}]}", AdvBean.class);
        assertEquals(40002, list.getCode());
        assertEquals("m", list.getMessage());
        // getData is untyped, so the element needs a cast, which works only because the class
        // given to fromJson shaped each element.
        assertEquals("p.png", ((AdvBean) list.getData().get(0)).getAdvPic());
    }
}
