// Stand-in for the RongCloud chat SDK's io.rong.imkit.model.ProviderTag (the SDK is not served
// anywhere): on a message template, names the content class it draws and how its row is laid out.
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
	Class<? extends MessageContent> messageContent();

	/** false: the row shows no sender portraits */
	boolean showPortrait() default true;

	/** true: the row is centred instead of left (received) or right (sent) */
	boolean centerInHorizontal() default false;
}
