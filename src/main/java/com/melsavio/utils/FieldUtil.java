/*
 * Reflection helpers that read the field named this$0 from an object and populate an object's
 * declared fields from a map of field names to string values. fillFields walks the declared fields
 * of the object's runtime class and passes each matching map entry to setFieldValue. setFieldValue
 * converts the string according to the field's type.
 */
package com.melsavio.utils;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

public class FieldUtil {
	private static final String TAG = "FieldUtil";
	
	/**
	 * Reads the field named this$0 declared directly on the object's own class, without searching
	 * superclasses, and returns null if that class lacks it. A null argument throws
	 * NullPointerException.
	 */
	public static Object getOuterInstance(Object inner) {
		Field outerField = null;
		Object outerObj = null;
	    try {
	    	outerField = inner.getClass().getDeclaredField("this$0");
	        outerField.setAccessible(true);
	        outerObj = outerField.get(inner);
	        // Access is switched back off after the read.
	        outerField.setAccessible(false);
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	        outerObj = null;
	    } catch (IllegalAccessException e) {
	    	e.printStackTrace();
	    	outerObj = null;
	    }
	    return outerObj;
	}
	
	/**
	 * Handles long, int, double, Double, Integer, Long, String and Date fields, and leaves fields
	 * of any other type untouched. A malformed number throws NumberFormatException to the caller,
	 * except for Date fields, whose IllegalArgumentException handler also catches it.
	 */
	private static void setFieldValue(Object obj, Field f, String val){
		f.setAccessible(true);
		Class<?> type = f.getType();
		
		if (Long.TYPE == type){
			try {
				f.setLong(obj, Long.parseLong(val));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (Integer.TYPE == type){
			try {
				f.setInt(obj, Integer.parseInt(val));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (Double.class == type || Double.TYPE == type){
			try {
				f.set(obj, Double.parseDouble(val));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (Integer.class == type){
			try {
				f.set(obj, Integer.parseInt(val));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (Long.class == type){
			try {
				f.set(obj, Long.parseLong(val));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (String.class == type){
			try {
				f.set(obj, val);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (Date.class == type){
			try {
				// The string is read as epoch milliseconds.
				f.set(obj, new Date(Long.parseLong(val)));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Matches only fields declared by the object's own class, not inherited ones. Field names must
	 * equal map keys exactly, and keys with no matching field are ignored.
	 */
	public static void fillFields(Object obj, Map<String, String> fieldsMap){
		Class<?> cls = obj.getClass();
		Field[] fields = cls.getDeclaredFields();
		String fieldName;
		for (Field f : fields){
			fieldName = f.getName();
			if (fieldsMap.containsKey(fieldName)){
				setFieldValue(obj, f, fieldsMap.get(fieldName));
			}
		}
	}
}
