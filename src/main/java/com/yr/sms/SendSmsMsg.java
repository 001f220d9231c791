/*
 * Sends a form-encoded HTTP POST built from context node values and merges the JSON reply back
 * into the context as XML elements. SendSmsMsg reads the target URL and message type from the
 * G_HTTP_URL and G_MSG_TYPE nodes. getNameValuePair turns a comma-separated list of node names
 * into parameters and leaves one trailing slot for msgType. A non-empty reply goes through doJson,
 * which converts it with XmlConverUtil.json2Xml, upper-cases the tags with strToUp and moves each
 * top-level element under Etf.peek(). The result is 0 after a reply is handled, 2 for an empty
 * body and -1 for missing settings, a non-200 status or any exception.
 */
package com.yr.sms;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Named;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import tangdi.engine.context.Etf;
import tangdi.engine.context.Log;

public class SendSmsMsg {
	/**
	 * One client is shared by every call, and the charset parameter is set on it again at each
	 * invocation.
	 */
	private static HttpClient client = new HttpClient();
	// 请求地址和消息类型所在的节点名
	private static String sGHttpUrl = "G_HTTP_URL";
	private static String sGMsgType = "G_MSG_TYPE";
	
	// 正则表达式用于判断是否包含中文
	public static String regEx = "[\u4e00-\u9fa5]";
	/**
	 * Matches a single character in the common CJK range, so one find() hit is enough to report
	 * Chinese text.
	 */
	public static Pattern pat = Pattern.compile(regEx);
	
	
	/*
	 * return 0: 处理成功
	 * return 2: 请求成功但返回数据为空
	 * return -1: 请求失败
	 */
	@Named("SendSmsMsg")
	public static int SendSmsMsg(@Named("InputNodes")String sInputNodes) {
		// Reached only after doJson runs, and doJson handles its own parse errors, so a handled
		// reply returns 0.
		int iResult = 0;
		client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "utf-8");
		PostMethod httppost = null;
		try {
			String sHttpUrl = Etf.getChildValue(sGHttpUrl);
			String sMsgType = Etf.getChildValue(sGMsgType); 
			// Both settings are required, so the method returns -1 before any request is built.
			if (StringUtils.isEmpty(sHttpUrl) || StringUtils.isEmpty(sMsgType)) {
				Log.info("请求数据出现问题！%s,%s", "地址：", sHttpUrl, sMsgType);
				return -1;
			}
			// 获取nameValuePair
			NameValuePair[] nvpPair = getNameValuePair(sInputNodes);
			// 设置参数msgType
			nvpPair[nvpPair.length - 1] = new NameValuePair("msgType", sMsgType);
			// This name=value& string is used only for the log line; the real body comes from
			// nvpPair.
			StringBuffer urlString = new StringBuffer();
			for (NameValuePair item : nvpPair) {
				urlString.append(item.getName());
				urlString.append("=" + item.getValue());
				urlString.append("&");
			}
			// Drops the trailing '&'; input nodes "a,b" give "a=..&b=..&msgType=..". msgType is
			// always present, so the string is never empty.
			String req_str = urlString.toString().substring(0, urlString.toString().length() - 1);
			// 创建一个post对象
			httppost = new PostMethod(sHttpUrl);
			httppost.setRequestHeader("Accept",
					"image/jpeg, application/x-ms-application, image/gif, application/xaml+xml, image/pjpeg, application/x-ms-xbap, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-shockwave-flash, */*");
			httppost.setRequestHeader("Accept-Language", "zh-CN");
			httppost.setRequestHeader("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; QQWubi 87; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; Media Center PC 6.0)");
			httppost.setRequestHeader("charset", "utf-8");
			// 设置请求体
			httppost.setRequestBody(nvpPair);
			httppost.setDoAuthentication(false);
			String s = null;
			Log.info("发送的数据地址是: " + sHttpUrl + "%s", req_str);
			// Runs synchronously; any status other than 200 returns -1 without reading the body.
			int statusCode = client.executeMethod(httppost);
			if (statusCode != HttpStatus.SC_OK) {
				Log.info("接收到的返回数据: %s", "请求返回出现问题！\u28e1");
				return -1;
			} else {
				s = httppost.getResponseBodyAsString();
				Log.info("接收到的返回数据: %s", s);
				// An empty body returns 2 and skips doJson.
				if (s == null || StringUtils.isEmpty(s)) {
					Log.info("\u28e1返回数据为空");
					return 2;
				} else {
					// 生成xml
					doJson(s);
				}
			}
		} catch (HttpException e) {
			Log.error(e.getMessage());
			return -1;
		} catch (IOException e) {
			Log.error(e.getMessage());
			return -1;
		} catch (Exception e) {
			Log.error(e.getMessage());
			return -1;
		} finally {
			// Every path after the PostMethod is created releases its connection here, early
			// returns included.
			if (httppost != null) {
				httppost.releaseConnection();
			}
		}
		if (httppost != null) {
			httppost.releaseConnection();
		}
		return iResult;
	}

	/**
	 * Returns an array one longer than the node list, with the last slot left null for the caller
	 * to fill. Each name is upper-cased for lookup and lower-cased as the parameter name, and a
	 * missing node gives "". For example, "page,mobile" yields [page=.., mobile=.., null].
	 */
	public static NameValuePair[] getNameValuePair(String sInputNodes) throws UnsupportedEncodingException {
		// 字符串转数组
		String[] arrParams = getArrBySplit(sInputNodes, ",");
		NameValuePair[] resNameValuePair = new NameValuePair[arrParams.length + 1];
		String sTemp = null;
		String sUpper = null;
		String sNodesName = null;
		for (int i = 0; i < arrParams.length; i++) {
			// 遍历arrParams,对于其中的每个值在Etf中搜索
			sNodesName = arrParams[i];
			sUpper = sNodesName.toUpperCase();
			if (Etf.getChildValue(sUpper) != null) {
				sTemp = Etf.getChildValue(sUpper);
				if(isContainsChinese(sTemp)){
					sTemp =new String(sTemp.getBytes("GB18030"), "GB18030");
				}
			} else {
				sTemp = "";
			}
			resNameValuePair[i] = new NameValuePair(sUpper.toLowerCase(), sTemp);
			// 如果是分页的节点就移除以免当作请求参数传给后台
			if (sUpper.equals("PAGE") || sUpper.equals("PAGESIZE")) {
				Etf.deleteChild(sUpper);
			}
		}
		return resNameValuePair;
	}

	/**
	 * 是否包含中文
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isContainsChinese(String str) {
		Matcher matcher = pat.matcher(str);
		boolean flg = false;
		if (matcher.find())
			flg = true;
		return flg;
	}

	/**
	 * 将字符串转换为数组
	 * 
	 * @param sStr
	 * @param split
	 * @return
	 */
	public static String[] getArrBySplit(String sStr, String split) {
		String[] sArr = null;
		// A null or empty input gives a zero-length array, so the request then carries only
		// msgType. split treats the separator as a regex.
		if (sStr != null && !"".equals(sStr)) {
			sArr = sStr.split(split);
		} else {
			sArr = new String[0];
		}
		return sArr;
	}

	/**
	 * A nested JSON array throws out of json2Xml before the try block, so SendSmsMsg catches it
	 * and returns -1.
	 */
	public static void doJson(String sJson) {
		String sXml = XmlConverUtil.json2Xml(sJson);
		Element eRoot = null;
		Element eChild = null;
		try {
			sXml = strToUp(sXml);
			eRoot = DocumentHelper.parseText(sXml).getRootElement();
			List<Element> list = eRoot.elements();
			for (Iterator<Element> iter = list.iterator(); iter.hasNext();) {
				eChild = iter.next();
				// Each child is detached from the parsed root first, because a dom4j node can have
				// only one parent when it is added elsewhere.
				eRoot.remove(eChild);
				Etf.peek().add(eChild);
			}
		} catch (Exception e) {
			// Parse errors are only printed, so the caller still returns 0.
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the text up to "?>" as the header, re-serializes the root and upper-cases everything
	 * inside each <...> match, attribute values included. Text between tags is kept, so
	 * <code>ok</code> becomes <CODE>ok</CODE>.
	 */
	public static String strToUp(String s) throws Exception {
		String strhead = s.substring(0, s.indexOf("?>") + 2);
		Element node = DocumentHelper.parseText(s.trim()).getRootElement();
		String strlast = node.asXML();

		// 建立模式
		Pattern pattern = Pattern.compile("<.+?>");
		StringBuilder res = new StringBuilder();
		int lastIdx = 0;
		Matcher matchr = pattern.matcher(strlast);
		// 逐一替换每个匹配到的子串
		while (matchr.find()) {
			String str = matchr.group();
			// strlast.substring(lastIdx, matchr.start()) 上次匹配到这次匹配之间的字符串
			res.append(strlast.substring(lastIdx, matchr.start()));
			// Only the tag is upper-cased; the text appended just before it is copied unchanged.
			res.append(str.toUpperCase());
			// 记录这次匹配到的位置
			lastIdx = matchr.end();
		}
		// 添加剩下的字符串
		res.append(strlast.substring(lastIdx));
		// 输出
		return strhead + res.toString();
	}

}
