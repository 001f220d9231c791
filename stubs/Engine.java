// 替身：代替 Tangdi 引擎调用本组件的那一部分：把 NAME=value 放进上下文，调用 SendSmsMsg，打印返回码和上下文
import com.yr.sms.SendSmsMsg;

import tangdi.engine.context.Etf;

public class Engine {
	// 参数: InputNodes NAME=value ...
	public static void main(String[] args) {
		for (int i = 1; i < args.length; i++) {
			String[] arrPair = args[i].split("=", 2);
			Etf.peek().addElement(arrPair[0]).setText(arrPair[1]);
		}
		int iResult = SendSmsMsg.SendSmsMsg(args[0]);
		System.out.println("返回码: " + iResult);
		System.out.println(Etf.peek().asXML());
	}
}
