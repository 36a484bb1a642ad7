/*
 * Orders ChampionshipMatchPersonManager objects by pin, ignoring case by upper-casing both pins
 * before String.compareTo.
 */
package cn.net.fendario.xrbridge.util;

import cn.net.fendario.xrbridge.entity.ChampionshipMatchPersonManager;

import java.util.Comparator;

//对一个List进行重新排序,升序
public class ComparatorPinList implements Comparator{

	@Override
	public int compare(Object arg0, Object arg1) {
		ChampionshipMatchPersonManager person0=(ChampionshipMatchPersonManager)arg0;
		ChampionshipMatchPersonManager person1=(ChampionshipMatchPersonManager)arg1;
		// Example: "abc" against "ABD" compares "ABC" with "ABD" and gives a negative value; a
		// null pin or any other element type throws.
		int flag = person0.getPin().toUpperCase()
				.compareTo(person1.getPin().toUpperCase());
		return flag;
	}

}
