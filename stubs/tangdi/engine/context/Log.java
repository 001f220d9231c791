// 替身：代替 Tangdi 引擎的日志，info 写标准输出，error 写标准错误
package tangdi.engine.context;

public class Log {
	public static void info(String sFormat, Object... args) {
		System.out.println(String.format(sFormat, args));
	}

	public static void error(String sMsg) {
		System.err.println(sMsg);
	}
}
