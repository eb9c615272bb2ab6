// Stand-in for distriqt's extension util (com.distriqt.extension.util.Resources), which no
// registry serves: finds a resource id by name in the app's R class.
package com.distriqt.extension.util;

public class Resources
{
	public static int getResourseIdByName(String packageName, String type, String name)
	{
		try
		{
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
