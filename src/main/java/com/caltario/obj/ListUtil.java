/*
 * Appends every element of one raw list onto another and returns the list that received them.
 */
package com.caltario.obj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListUtil {


	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List appendList(List list1, List list2){//合并

		// A null first list is replaced by a new ArrayList, so callers must use the returned list
		// rather than their own reference.
		if(list1 == null) list1 = new ArrayList();

		if(list2 != null){
			try{
				Iterator it2 = list2.iterator();
				while(it2.hasNext()){
					list1.add(it2.next());
				}
			}catch(Exception e){
				e.printStackTrace();
				throw (RuntimeException) e;
			}
		}

		return list1;
	}


}
