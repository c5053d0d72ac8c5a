// Stand-in for the annotation of the same name in the plug-in maker's utility library, which this
// project doesn't hold. It marks classes and members that must keep their names when the code is
// shrunk (native code calls them by name); it does nothing else.
package com.dorrarex.components.utils.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NotObfuscated {
}
