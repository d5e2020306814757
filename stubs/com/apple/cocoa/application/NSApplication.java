// Stand-in for AppKit's NSApplication (Cocoa-Java bridge): only nib loading. A nib here is a
// property-list dictionary from each object's name to its description: its class, the view or box
// it is in, a pop-up's items, a matrix's cell tags and a control's delegate ("owner" is the nib's
// owner). Each object is set into the owner's outlet of the same name.
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSBundle;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPropertyListSerialization;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class NSApplication {

    /**
     * Makes the objects of the bundle's nib, places them, sets the owner's outlets and sends it
     * awakeFromNib. False when the nib can't be read.
     */
    public static boolean loadNibFromBundle(NSBundle bundle, String fileName, Object owner) {
        NSDictionary nib;
        Map<Object, Object> objects = new HashMap<>();
        try {
            nib = (NSDictionary)NSPropertyListSerialization.propertyListFromString(
                    Files.readString(Path.of(bundle.pathForResource(fileName, "nib"))));
            objects.put("owner", owner);
            for(Enumeration names = nib.keyEnumerator(); names.hasMoreElements();) {
                Object name = names.nextElement();
                String className = (String)((NSDictionary)nib.objectForKey(name)).objectForKey("class");
                objects.put(name, Class.forName("com.apple.cocoa.application." + className)
                        .getConstructor().newInstance());
            }
            for(Enumeration names = nib.keyEnumerator(); names.hasMoreElements();) {
                String name = (String)names.nextElement();
                connect(owner, name, objects.get(name), (NSDictionary)nib.objectForKey(name), objects);
            }
        } catch(Exception e) {
            System.err.println("Unable to load nib '" + fileName + "': " + e);
            return false;
        }
        send(owner, "awakeFromNib");
        return true;
    }

    private static void connect(Object owner, String name, Object object, NSDictionary description,
            Map<Object, Object> objects) throws IllegalAccessException {
        Object container = objects.get(description.objectForKey("in"));
        if(container instanceof NSBox) {
            ((NSBox)container).contentView().addSubview((NSView)object);
        } else if(container != null) {
            ((NSView)container).addSubview((NSView)object);
        }
        if(description.objectForKey("items") != null) {
            ((NSPopUpButton)object).addItemsWithTitles((NSArray)description.objectForKey("items"));
        }
        if(description.objectForKey("cells") != null) {
            for(Enumeration tags = ((NSArray)description.objectForKey("cells")).objectEnumerator(); tags.hasMoreElements();) {
                NSCell cell = new NSCell();
                cell.tag = Integer.parseInt((String)tags.nextElement());
                ((NSMatrix)object).cells.add(cell);
            }
        }
        if(description.objectForKey("delegate") != null) {
            ((NSControl)object).delegate = objects.get(description.objectForKey("delegate"));
        }
        try {
            Field outlet = owner.getClass().getDeclaredField(name);
            outlet.setAccessible(true);
            outlet.set(owner, object);
        } catch(NoSuchFieldException e) {
            // Not an outlet of the owner: the object is only placed.
        }
    }

    /** Sends the message to the receiver when it has a public method of that name and arity. */
    static void send(Object receiver, String message, Object... arguments) {
        for(Method method : receiver.getClass().getMethods()) {
            if(method.getName().equals(message) && method.getParameterCount() == arguments.length) {
                try {
                    method.invoke(receiver, arguments);
                } catch(InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException)e.getCause()
                            : new IllegalStateException(e.getCause());
                } catch(IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }
}
