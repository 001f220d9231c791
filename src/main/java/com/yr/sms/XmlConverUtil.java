/*
 * Converts between JSON text and XML. json2Xml parses a JSON object with fastjson and builds a
 * ROOT element through the recursive map2Xml, prefixed with a utf-8 declaration. xml2Map works one
 * level deep, reading the root's direct children into a map keyed by their label attribute.
 */
package com.yr.sms;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 处理xml  与   json 之间的转换
 */
public class XmlConverUtil {

    /**
     * 处理json
     * @param str
     * @return
     */
    public static String json2Xml(String str) {
        JSONObject obj;
        try {
            obj = JSON.parseObject(str);
            System.out.println(obj);
        } catch (Exception e) {
            e.printStackTrace();
            // Unparseable input still returns a well-formed empty ROOT, so callers can parse the
            // result.
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><ROOT></ROOT>";
        }
        Element root = DocumentHelper.createElement("ROOT");
        map2Xml(obj, root);
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"+root.asXML());
    }

    /**
     * json递归
     * @param map
     * @param root
     */
    @SuppressWarnings("unchecked")
    private static void map2Xml(Map<String, Object> map, Element root) {
        // Objects become nested elements, and each array item repeats the key as a sibling
        // element. Scalars become text through String.valueOf, so null becomes "null". For
        // example, {"a":{"b":1},"c":[2,3]} gives <a><b>1</b></a><c>2</c><c>3</c> under ROOT.
        for (Map.Entry<String, Object> obj : map.entrySet()) {
            Object o = obj.getValue();
            if (o instanceof Map) {
                Map<String, Object> map2 = (Map<String, Object>) o;
                Element mapElement = root.addElement(obj.getKey());
                map2Xml(map2, mapElement);
            } else if (o instanceof List) {
                List<Map<String, Object>> lists = (List<Map<String, Object>>) o;
                for (Object liste : lists) {
                    if (liste instanceof Map) {
                    	Map<String, Object> listObj = (Map<String, Object>) liste;
                        Element listE = root.addElement(obj.getKey());
                        map2Xml(listObj, listE);
                    } else if (liste instanceof List) {
                        // Arrays of arrays have no element mapping, so this is thrown to the
                        // caller.
                        throw new UnsupportedOperationException("unsupport nested array !");
                    } else {
                        root.addElement(obj.getKey()).setText(String.valueOf(liste));
                    }
                }
            } else {
                root.addElement(obj.getKey()).setText(String.valueOf(obj.getValue()));
            }
        }
    }


    /**
     * xml处理
     * @param sXml
     * @return
     */
    public static Map xml2Map(String sXml) {
        Map map;
        Document document;
        Element nodeElement;
        List node;
        try {
            map = new HashMap();
            // 不解析外部实体
            SAXReader reader = new SAXReader();
            // Turns off external general and parameter entities in the SAX parser before reading.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            document = reader.read(new StringReader(sXml));
            nodeElement = document.getRootElement();
            node = nodeElement.elements();
            for (Iterator it = node.iterator(); it.hasNext(); ) {
                Element elm = (Element) it.next();
                // Keys come from the label attribute, so children without one share the null key
                // and a later duplicate label overwrites an earlier one.
                map.put(elm.attributeValue("label"), elm.getText());
                elm = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure returns null, which is distinct from an empty map for a root with no
            // children.
            return null;
        }
        node = null;
        nodeElement = null;
        document = null;
        return map;
    }

    public static void main(String[] args) throws Exception {
    }
}
