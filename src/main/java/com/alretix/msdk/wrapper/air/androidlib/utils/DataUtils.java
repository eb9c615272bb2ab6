package com.alretix.msdk.wrapper.air.androidlib.utils;

import android.util.Log;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.alretix.msdk.EnumProxy;
import com.alretix.msdk.INativeEnum;
import com.alretix.msdk.MSDKSerializable;
import com.alretix.msdk.MSDKStatus;

import java.util.EnumSet;

public class DataUtils
{
	/**
	 * Returns the simple class name of the first stack frame outside DataUtils. For example, a
	 * caller "a.b.SendRequestFunction" gives "SendRequestFunction".
	 */
	public static String getDebugTag()
		{
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		String theClassName = "DataUtils";
		int index = 1;

		// The seeded name makes the loop run at least once.
		while( theClassName.endsWith( "DataUtils" ) )
			{
			StackTraceElement ste = stackTraceElements[index++];
			theClassName = ste.getClassName();
			}

		return theClassName.substring( theClassName.lastIndexOf( "." ) + 1 );
		}
	
	/**
	 * Returns 0 when the conversion throws, the same as a real 0.
	 */
	public static int ConvertFlashIntToNative(FREObject obj)
	{
		int ret = 0;
		
		try {
			ret = obj.getAsInt();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static double ConvertFlashNumberToNative(FREObject obj)
	{
		double ret = 0;
		
		try {
			ret = obj.getAsDouble();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Returns null when obj is null or its "value" call returns nothing or no int.
	 */
	public static <T extends Enum<T> & INativeEnum>
		EnumSet<T> ConvertFlashEnumToNativeSet(FREObject obj, Class<T> clazz)
	{
		EnumSet<T> ret = null;
		EnumProxy<T> ep = null;
		
		if(obj == null) {
			ret = null;
		} else {
			// Flash enums expose their native int through a "value" method.
			FREObject intObj = CallFlashObjectMethod("value", obj);
			
			if(intObj == null) {
				ret = null;
			} else {			
				try {
					ep = new EnumProxy<T>(intObj.getAsInt(), clazz);
					ret = ep.getAll();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	public static <T extends Enum<T> & INativeEnum>
		T ConvertFlashEnumToNative(FREObject obj, Class<T> clazz)
	{
		T ret = null;
		EnumProxy<T> ep = null;
		
		if(obj == null) {
			ret = null;
		} else {
			FREObject intObj = CallFlashObjectMethod("value", obj);
			
			// If obj has no "value" result, or it is not an int, ret stays null.
			try {
				ep = new EnumProxy<T>(intObj.getAsInt(), clazz);
				ret = ep.getSingle();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Copies the object through JSON: Flash toJSONString, then fromJSONString on a fresh native
	 * instance. T needs a public no-argument constructor.
	 */
	public static <T extends MSDKSerializable>
			T ConvertFlashObjectToNative(FREObject obj, Class<T> clazz)
	{
		T ret = null;
		
		if(obj == null) {
			ret = null;
		} else {
			FREObject strObj = CallFlashObjectMethod("toJSONString", obj);
			try {
				String jsonStr = strObj.getAsString();

				Log.d(getDebugTag(), "jsonStr = " + jsonStr);

				// If fromJSONString throws, the new but partly filled instance is still returned.
				ret = clazz.newInstance();
				ret.fromJSONString(jsonStr);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns null when obj is not a string.
	 */
	public static String ConvertFlashStringToNativeString(FREObject obj)
	{
		String ret = null;
		
		try {
			ret = obj.getAsString();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static FREObject ConvertNativeStringToFlashString(String value)
	{
		FREObject ret = null;
		
		try {
			ret = FREObject.newObject(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Accepts either an EnumProxy or an INativeEnum. It builds a Flash object of class type whose
	 * single constructor argument is the native int.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static FREObject ConvertNativeEnumToFlash(Object enumObj, String type)
	{
		FREObject result = null;
		FREObject argVal = null;
		
		try {
			if(enumObj instanceof EnumProxy<?>) {
				EnumProxy<?> ep = (EnumProxy) enumObj;	
				argVal = FREObject.newObject(ep.getNative());
			} else {
				int nativeVal = ((INativeEnum)enumObj).getNative();
				argVal = FREObject.newObject(nativeVal);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		FREObject[] args = { argVal };

		try {
			result = FREObject.newObject(type, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Builds an empty object of class type, then fills it from JSON in ActionScript. A non-SUCCESS
	 * parse is only logged; the object is returned anyway.
	 */
	public static FREObject ConvertNativeObjectToFlash(MSDKSerializable obj, String type)
	{
		FREObject o = null;
		try {
			String jsonOfNative = obj.toJSONString();
			FREObject jsonOfNativeFlash = FREObject.newObject(jsonOfNative);
			
			o = FREObject.newObject(type, null);
			
			FREObject fromJSONResult = CallFlashObjectMethod("fromJSONString", o, jsonOfNativeFlash);

			if(fromJSONResult != null) {
				MSDKStatus s = ConvertFlashEnumToNative(fromJSONResult, MSDKStatus.class);
				if(s != MSDKStatus.SUCCESS) {
					Log.e(getDebugTag(), "Error: Couldn't deserialize JSON to a flash object");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return o;
	}

	public static FREObject NewFlashObjectFromBool(Boolean b)
	{
		FREObject ret = null;
		
		try {
			ret = FREObject.newObject(b.booleanValue());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * This method performs the callback to Flash as defined in the AS (ActionScript)
	 *
	 * @param funcObj -      String or instance FREObject of the AS method to call.
	 * @param thisObj -      Instance where FREObject of the AS method belongs to.
	 * @param params -        Optional list of parameters to be sent to the method.
	 *
	 * @returns FREObject     Optional return value of the called Actionscript method, or null
	 */
	public static FREObject CallFlashObjectMethod(Object funcObj, FREObject thisObj, FREObject... params)
	{
		// initialize an array of arguments to be passed to the Actionscript callback
		FREObject[] args = new FREObject[params.length + 3];

		// check to see what type the object param is
		if (funcObj instanceof String)
		{
			// convert to flash.

			// set the first element as the name of the function callback to be invoked, the name must represent the name of the actual
			// AS function!
			args[0] = ConvertNativeStringToFlashString((String) funcObj);
		}
		else
		{
			// Any non-String funcObj must already be an FREObject, or this cast throws.
			args[0] = (FREObject) funcObj;
		}

		// set the object to reference the callback method to the second element
		args[1] = thisObj;

		// create the array that receives the return value
		FREArray returnArrayObj = null;
		try
			{
			// Starts with length 1. The helper appends the return value, so index 1 holds it.
			returnArrayObj = FREArray.newArray(1);    // make array of size 1
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}

		args[2] = returnArrayObj;                                        // add the array that should receive the return value

		// the remaining elements are the method's parameters

		int argIndex = 3;
		for( FREObject fo : params )
			{
			args[argIndex++] = fo;
			}

		FREObject returnObj = null;

		try {
			Log.d(getDebugTag(), "calling callbackhelper");
			// Constructing CallbackHelper performs the call. Argument layout: name, this, return
			// array, then params.
			FREObject.newObject("com.alretix.msdk.utils.CallbackHelper", args);
			Log.d(getDebugTag(), "called callbackhelper");

			long arrayLength = returnArrayObj.getLength();

			Log.d(getDebugTag(), "array length = " + arrayLength);

			// A length of 1 means the ActionScript method returned nothing.
			if(arrayLength > 1) {
				returnObj = returnArrayObj.getObjectAt(1);		// the return value object is in element 1 of the array

				Log.d(getDebugTag(), "got returnObj");

			} else {
				Log.d(getDebugTag(), "notice: the callback didn't return a value");
			}

		} catch (FREASErrorException exception) {
			// ActionScript errors are logged and null is returned.
			Log.e(getDebugTag(), "ActionScript error exception!");
		} catch(Exception e) {
			e.printStackTrace();
		}

		return returnObj;
	}
}
