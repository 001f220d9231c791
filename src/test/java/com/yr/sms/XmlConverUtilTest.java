/*
 * Checks XmlConverUtil's two conversions by parsing results with dom4j. json2Xml puts JSON fields
 * as elements under ROOT after an XML declaration, and xml2Map reads labelled elements into a map.
 * Bad input gives an empty ROOT document or null, and a nested array throws.
 */
package com.yr.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class XmlConverUtilTest {

    @Test
    public void json2XmlPutsObjectsAndArraysUnderRoot() throws Exception {
        String sXml = XmlConverUtil.json2Xml("{\"code\":0,\"data\":{\"msgId\":\"M1\"},\"list\":[{\"n\":\"a\"},{\"n\":\"b\"}],\"tags\":[\"x\",\"y\"]}");
        assertTrue(sXml.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?><ROOT>"));
        Element root = DocumentHelper.parseText(sXml).getRootElement();
        assertEquals("0", root.elementText("code"));
        assertEquals("M1", root.element("data").elementText("msgId"));
        // An array of objects becomes one repeated list element per item rather than a single
        // wrapper element.
        List<Element> list = root.elements("list");
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).elementText("n"));
        assertEquals("b", list.get(1).elementText("n"));
        // Arrays of plain values repeat the key as well, each element holding one value as text.
        List<Element> tags = root.elements("tags");
        assertEquals(2, tags.size());
        assertEquals("x", tags.get(0).getText());
        assertEquals("y", tags.get(1).getText());
    }

    @Test
    public void json2XmlRejectsBadJsonAndNestedArrays() {
        // Malformed JSON gives an empty ROOT document instead of an exception.
        assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?><ROOT></ROOT>", XmlConverUtil.json2Xml("{not json"));
        try {
            XmlConverUtil.json2Xml("{\"a\":[[1,2]]}");
            throw new AssertionError("nested array accepted");
        } catch (UnsupportedOperationException e) {
            assertEquals("unsupport nested array !", e.getMessage());
        }
    }

    @Test
    public void xml2MapMapsLabelsToTextAndMalformedToNull() {
        // Keys come from each element's label attribute and values from its text.
        Map map = XmlConverUtil.xml2Map("<ROOT><F label=\"name\">张三</F><F label=\"age\">30</F></ROOT>");
        assertEquals(2, map.size());
        assertEquals("张三", map.get("name"));
        assertEquals("30", map.get("age"));
        assertNull(XmlConverUtil.xml2Map("<ROOT><F label=\"name\">"));
    }
}
