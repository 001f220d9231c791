// 替身：代替 Tangdi 引擎的交易上下文（一棵 dom4j 元素树），只含本组件调用的成员
package tangdi.engine.context;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Etf {
	private static Element eRoot = DocumentHelper.createElement("ROOT");

	// 当前上下文节点
	public static Element peek() {
		return eRoot;
	}

	public static String getChildValue(String sName) {
		Element eChild = eRoot.element(sName);
		return eChild == null ? null : eChild.getText();
	}

	public static void deleteChild(String sName) {
		Element eChild = eRoot.element(sName);
		if (eChild != null) {
			eRoot.remove(eChild);
		}
	}
}
