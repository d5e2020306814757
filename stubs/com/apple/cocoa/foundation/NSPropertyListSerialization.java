// Replacement for Cocoa Foundation's NSPropertyListSerialization (Cocoa-Java bridge). Parsing and
// writing are handed to dd-plist; its objects are turned into these Foundation classes and back.
package com.apple.cocoa.foundation;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Dictionaries and arrays are rebuilt as this package's classes, but every other value comes back
 * as the plain Java object that dd-plist's toJavaObject gives, such as a byte array for data or a
 * java.util.Date for a date. The Cocoa-Java bridge gives its own NSData and NSDate objects for
 * these instead.
 */
public class NSPropertyListSerialization {

    /** A property list in XML, ASCII or binary form; null when it can't be parsed. */
    public static Object propertyListFromString(String string) {
        try {
            return fromPlist(PropertyListParser.parse(string.getBytes(StandardCharsets.UTF_8)));
        } catch(Exception e) {
            System.err.println("Unable to parse property list: " + e);
            return null;
        }
    }

    static Object fromFile(File file) throws Exception {
        return fromPlist(PropertyListParser.parse(file));
    }

    static void writeXML(Object propertyList, File file) throws Exception {
        PropertyListParser.saveAsXML(toPlist(propertyList), file);
    }

    static Object fromPlist(NSObject object) {
        if(object instanceof com.dd.plist.NSDictionary) {
            NSMutableDictionary dictionary = new NSMutableDictionary();
            for(Map.Entry<String, NSObject> entry : ((com.dd.plist.NSDictionary)object).entrySet()) {
                dictionary.setObjectForKey(fromPlist(entry.getValue()), entry.getKey());
            }
            return dictionary;
        }
        if(object instanceof com.dd.plist.NSArray) {
            NSMutableArray array = new NSMutableArray();
            for(NSObject element : ((com.dd.plist.NSArray)object).getArray()) {
                array.addObject(fromPlist(element));
            }
            return array;
        }
        return object.toJavaObject();
    }

    static NSObject toPlist(Object object) {
        if(object instanceof NSDictionary) {
            com.dd.plist.NSDictionary dictionary = new com.dd.plist.NSDictionary();
            for(Map.Entry<Object, Object> entry : ((NSDictionary)object).entries.entrySet()) {
                dictionary.put((String)entry.getKey(), toPlist(entry.getValue()));
            }
            return dictionary;
        }
        if(object instanceof NSArray) {
            List<Object> objects = ((NSArray)object).objects;
            com.dd.plist.NSArray array = new com.dd.plist.NSArray(objects.size());
            for(int i = 0; i < objects.size(); i++) {
                array.setValue(i, toPlist(objects.get(i)));
            }
            return array;
        }
        return NSObject.fromJavaObject(object);
    }
}
