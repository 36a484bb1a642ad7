// Stand-in for the RongCloud chat SDK's io.rong.imlib.MessageTag (the SDK is not served anywhere):
// names a message content class in the store (column clazz_name of RCT_MESSAGE).
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
	/** the object name stored with each message of this class, e.g. "RC:TxtMsg" */
	String value();

	/** 1 persisted, 2 counted as unread; this stand-in stores every message */
	int flag() default 0;
}
