/*
 * Sorts a list in place by the value of a public no-argument method, called by name through
 * reflection on each element. The comparator converts both results to strings, then compares them
 * as ints, floats or strings depending on the chosen pattern, and reverses the order when isAsc is
 * false. Any failure inside a comparison is printed and counted as equal.
 */
package com.caltario.obj;

import com.caltario.text.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortList<E> {
	
	/** 
	 * @param list 排序数据列表
	 * @param method 需要比较规则的列名 
	 * @param pattern 排序类型：INTEGER、FLOAT、STRING 
	 * @param isAsc 是否升序 
	 * @throws Exception 
	 */  
	public void sort(List<E> list, final String method,final Sort_Pattern pattern,final boolean isAsc) throws Exception {  
	
		// Only null list and empty method name are rejected up front; all other problems surface
		// per comparison.
		if(list==null) throw new Exception("---list is null!---");
		if(StringUtil.isEmptyOrNull(method)) throw new Exception("---method is null!---");
		Collections.sort(list, new Comparator<E>() {
		
			// 实现接口中的方法
			@Override
			public int compare(E o1, E o2) {
				int returnint = 0;
				try {
					// The method is looked up on each element's runtime class on every comparison,
					// so mixed element types work only if each type has a public method with that
					// name.
					Method method1 = ((E) o1).getClass().getMethod(method);
					Method method2 = ((E) o2).getClass().getMethod(method);	
					// A null return value makes toString throw, which the catch-all turns into 0.
					String object1 = method1.invoke(o1).toString();
					String object2 = method2.invoke(o2).toString();	
					
					final int BIG = 1;
					final int SMALL = -1;	
					// The pattern is matched by its string, and a pattern that matches none of the
					// three branches leaves every result 0, leaving the order unchanged.
					if(Sort_Pattern.INTEGER.getPattern().equals(pattern.getPattern())){						
						// Only the sign of the difference is used, so the result is 1, -1, or 0
						// when equal. For example, 3 vs 7 ascending gives -1.
						int temp = Integer.valueOf(object1)-Integer.valueOf(object2);						
						if(temp>0){
							if(isAsc) returnint = BIG;
							else returnint =SMALL;
						}else if(temp<0){
							if(isAsc) returnint = SMALL;
							else returnint =BIG;
						}
						
					}else if(Sort_Pattern.FLOAT.getPattern().equals(pattern.getPattern())){
						
						// Like the integer branch, only the sign of the difference is used; for
						// example, 2.5 vs 2.25 ascending gives 1.
						float temp = Float.valueOf(object1)-Float.valueOf(object2);
						if(temp>0){
							if(isAsc) returnint = BIG;
							else returnint =SMALL;
						}else if(temp<0){
							if(isAsc) returnint = SMALL;
							else returnint =BIG;
						}
						
					}else if(Sort_Pattern.STRING.getPattern().equals(pattern.getPattern())){
						
						// Strings use natural compareTo order, case-sensitive, and descending is
						// done by swapping the operands; the getters are invoked a second time
						// here.
						if(isAsc) returnint = method1.invoke(o1).toString().compareTo(method2.invoke(o2).toString());
						else returnint = method2.invoke(o2).toString().compareTo(method1.invoke(o1).toString());
						
					}
				} catch (NoSuchMethodException ne) {
		
					ne.printStackTrace();
				} catch (IllegalAccessException ie) {
		
					ie.printStackTrace();
				} catch (InvocationTargetException it) {
		
					it.printStackTrace();
				} catch (NumberFormatException nu) {
				
					nu.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A value that cannot be parsed as a number compares as equal to anything, so such
				// elements keep no defined place.
				return returnint;
			}
		
		});
	}



	public enum Sort_Pattern {
		
		/**
		 * Each constant carries the text that the comparator matches against.
		 */
		INTEGER("integer"),FLOAT("float"),STRING("string");
			
		private String pattern;	
		private  Sort_Pattern(String pattern){
			this.pattern=pattern;
		}
		private String getPattern(){
			return this.pattern;
		}
		
	}
 
	private static final String SORTTYPE_STRING = "string";
	private static final String SORTTYPE_FLOAT = "float";
	private static final String SORTTYPE_INTEGER = "integer";

}
