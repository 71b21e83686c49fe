/*
 * Fills fields marked with GhInject on an Autowireable object through reflection. autowire walks
 * the object's public fields. A field whose type is a View gets the view found under the
 * annotation's id. Any other marked field gets the value returned by a matching public method on
 * the Application, which autowireFromApplication finds. A field that can't be filled ends the
 * whole run with a RuntimeException, so fields handled before it stay set and later ones are left
 * untouched.
 */
package com.garvotia.android.deliveryhub.injection;

import android.app.Application;
import android.view.View;

import com.garvotia.android.deliveryhub.util.GhLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class GhAutowire {
    
    public static final String TAG = "GH.Inject";

    // TODO Allow Application to inject (sure, use case is for calling superclass
    // from some kind of UI Element that needs to use Applications - but application can
    // also have stuff that itself needs to be injected)
    public static void autowire(Autowireable autowireable) {
        GhLog.d(TAG, "Autowiring an object of type " + autowireable.getClass());
        // getFields lists public fields only, inherited ones included, so a non-public field
        // marked with GhInject is never seen.
        Field[] fields = autowireable.getClass().getFields();
        for (Field field : fields) {
            GhLog.d(TAG, "Inspecting field " + field.getName());
            if (field.isAnnotationPresent(GhInject.class)) {
                // isAssignableFrom sends any View subclass, such as a TextView field, down the
                // view path.
                if (View.class.isAssignableFrom(field.getType())) {
                    try {
                        // TODO assert field has public accessor
                        GhLog.d(TAG, "Will autowire " + field.getName() + " with view");
                        int viewId = field.getAnnotation(GhInject.class).value();
                        View view = autowireable.findViewById(viewId);
                        GhLog.d(TAG, "    View found: " + view);
                        // A missing view is treated as an error rather than left as a null field;
                        // the id is printed in hex, so for example the default -1 shows as
                        // ffffffff.
                        if (view == null) {
                            throw new RuntimeException( 
                                "Unable to autowire field "
                                + field.getName()
                                + " on object of type " + autowireable.getClass()
                                + " - no view found with ID " + toHex(viewId));
                        }
                        field.set(autowireable, view);
                    } catch (IllegalAccessException exc) {
                        throw new RuntimeException("Unable to autowire field " + field.getName(), exc);
                    }
                } else {
                    // Fields of any other type ignore the annotation's value and must be supplied
                    // by the Application.
                    boolean wasSetOk = autowireFromApplication(autowireable, field);
                    if (!wasSetOk) {
                        throw new RuntimeException(
                            "Unable to autowire field " + field.getName()
                            + " - found no public accessor method on Application");
                    }
                    
                }
            }
        }
    }

    /**
     * Returns true once the field is set and false when no method matched. Only methods declared
     * on the Application's own runtime class are searched, not inherited ones. A method must be
     * public and its return type must equal the field type exactly, so a method returning a
     * subclass does not match. The matching method is invoked with no arguments.
     */
    private static boolean autowireFromApplication(Autowireable autowireable, Field field) {
        boolean wasSet = false;
        Application rawApp = autowireable.getApplication();
        Method[] methods = rawApp.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (Modifier.isPublic(method.getModifiers())) {
                if (method.getReturnType() == field.getType()) {
                    Object value;
                    try {
                        value = method.invoke(rawApp);
                        GhLog.d(TAG, "Will autowire " + field.getName() + " with object from application." + method.getName() + ": " + value);
                    } catch (IllegalAccessException exc) {
                        throw new RuntimeException("Unable to invoke method " + rawApp + "." + method.getName(), exc);
                    } catch (InvocationTargetException exc) {
                        throw new RuntimeException("Unable to invoke method " + rawApp + "." + method.getName(), exc);
                    }
                    try {
                        field.set(autowireable, value);
                        wasSet = true;
                    } catch (IllegalAccessException exc) {
                        throw new RuntimeException(
                            "Unable to set field " + field.getName()
                            + " on class " + autowireable.getClass(), exc);
                    }
                    // The first matching method wins; getDeclaredMethods returns methods in no set
                    // order, so with two methods of the same return type either one may be used.
                    break;
                }
            }
        }
        return wasSet;
    }

    /**
     * Gives the id in hex without a 0x prefix; it is used only in the error message.
     */
    private static String toHex(int viewId) {
        // TODO String.format
        return Integer.toHexString(viewId);
    }


}
