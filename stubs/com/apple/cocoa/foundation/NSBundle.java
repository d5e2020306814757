// Replacement for Cocoa Foundation's NSBundle (Cocoa-Java bridge). A bundle is a folder holding
// its Info.plist and its resources at its top level. The main bundle is the folder named by the
// system property com.apple.cocoa.mainBundle, else the working directory.
package com.apple.cocoa.foundation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class NSBundle {

    private static final Map<String, NSBundle> loadedBundles = new LinkedHashMap<>();

    private final File folder;

    private NSBundle(File folder) {
        this.folder = folder;
    }

    public static NSBundle mainBundle() {
        return new NSBundle(new File(System.getProperty("com.apple.cocoa.mainBundle", ".")));
    }

    /** The bundle in that folder, the same object for the same folder. */
    public static synchronized NSBundle bundleWithPath(String path) {
        return loadedBundles.computeIfAbsent(new File(path).getAbsolutePath(), p -> new NSBundle(new File(p)));
    }

    /** The main bundle, then every bundle made by bundleWithPath. */
    public static synchronized NSArray allBundles() {
        NSMutableArray bundles = new NSMutableArray();
        bundles.addObject(mainBundle());
        for(NSBundle bundle : loadedBundles.values()) {
            bundles.addObject(bundle);
        }
        return bundles;
    }

    /** The resource's path, or null when the bundle has no such file. */
    public String pathForResource(String name, String type) {
        File resource = new File(folder, type == null || type.isEmpty() ? name : name + "." + type);
        return resource.isFile() ? resource.getPath() : null;
    }

    /** The bundle's Info.plist, or null when it has none. */
    public NSDictionary infoDictionary() {
        String path = pathForResource("Info", "plist");
        try {
            return path == null ? null : (NSDictionary)NSPropertyListSerialization.fromFile(new File(path));
        } catch(Exception e) {
            System.err.println("Unable to read '" + path + "': " + e);
            return null;
        }
    }

    /**
     * The string under key in the table's .strings file (Localizable when table is null). When the
     * key is not there, value is returned, or the key itself when value is null or empty.
     */
    public String localizedStringForKey(String key, String value, String table) {
        String path = pathForResource(table == null ? "Localizable" : table, "strings");
        Object found = null;
        if(path != null) {
            try {
                // A .strings file is the inside of an ASCII property-list dictionary.
                NSDictionary strings = (NSDictionary)NSPropertyListSerialization.propertyListFromString(
                        "{" + Files.readString(new File(path).toPath()) + "}");
                found = strings == null ? null : strings.objectForKey(key);
            } catch(IOException e) {
                System.err.println("Unable to read '" + path + "': " + e);
            }
        }
        if(found != null) {
            return (String)found;
        }
        return value == null || value.isEmpty() ? key : value;
    }
}
