// 替身：代替短信平台的 HTTP 接口，只在 127.0.0.1 上运行，不真正发送短信；
// 解析提交的表单，打印要发送的短信，并把收到的各字段作为 JSON 对象返回
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

public class SmsGateway {
	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/sms", exchange -> {
			String sBody = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
			JSONObject reply = new JSONObject(true);
			for (String sPair : sBody.split("&")) {
				String[] arrPair = sPair.split("=", 2);
				reply.put(URLDecoder.decode(arrPair[0], "UTF-8"), URLDecoder.decode(arrPair[1], "UTF-8"));
			}
			System.out.println("发送短信: " + reply.get("mobile") + " " + reply.get("content"));
			byte[] bOut = reply.toJSONString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bOut.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bOut);
			}
		});
		server.start();
		System.out.println("短信平台替身: http://127.0.0.1:" + args[0] + "/sms");
	}
}
