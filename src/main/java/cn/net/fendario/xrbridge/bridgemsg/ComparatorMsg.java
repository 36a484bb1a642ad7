/*
 * Sorts MsgCreater objects by getSameDate in descending order, so the newest comes first; an
 * object of any other type makes the cast throw.
 */
package cn.net.fendario.xrbridge.bridgemsg;

import cn.net.fendario.xrbridge.entity.MsgCreater;

import java.util.Comparator;

/**
 * 消息排序规则
 */
public class ComparatorMsg implements Comparator<Object>{

	public int compare(Object arg0, Object arg1) {
		MsgCreater msg0=(MsgCreater)arg0;
		MsgCreater msg1=(MsgCreater)arg1;
		return msg1.getSameDate().compareTo(msg0.getSameDate());//最新的在最前面
	}
}
