/* Stand-in for the IntelliJ Platform's @Service: a class that getService makes once per application or project. */
package com.intellij.openapi.components;

public @interface Service {
    Level[] value() default {};

    enum Level { APP, PROJECT }
}
