/*
 * Builds a directive by reflection: the key picks a class from DirectiveMap, and that class's
 * public (DirectiveKey, String, String) constructor is called with key, value and app name.
 */
package tenx.common.webcrawl.robot.directives;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import tenx.common.utils.Snippets;

public class DirectiveFactory {

	public static BaseDirective getDirecrtive(DirectiveKey directiveKey, String value, String appName)
			throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException,
			NoSuchMethodException, SecurityException {

		Snippets.ThrowIfNull(directiveKey, "directiveKey cannot be null !");
		Snippets.ThrowIfNullOrEmptyString(appName, "appName cannot be null or empty !");
		
		Class<? extends BaseDirective> clazz = DirectiveMap.DEFAULT_DIRECTIVE_MAP.get(directiveKey);

		// A key with no mapped class is rejected with IllegalArgumentException; an exception
		// thrown inside a constructor reaches the caller wrapped in InvocationTargetException.
		if (clazz != null) {
			Constructor<? extends BaseDirective> ctor = clazz.getConstructor(DirectiveKey.class, String.class,
					String.class);
			return ctor.newInstance(directiveKey, value, appName);
		} else
			throw new IllegalArgumentException("Unsupported  function '" + directiveKey.toString() + "' !!");
	}

}
