/*
 * Works out which accepted card type a typed card number belongs to, using a property-list table
 * read from a file. The constructor loads the table and keeps only the entries whose "accept"
 * value reads as true. Later lookups strip the input down to its digits, then test each kept
 * entry's allowed lengths and prefixes. loadCards can be called again to replace the table, and
 * the accepted set is rebuilt each time.
 */
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSCharacterSet;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableArray;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSPropertyListSerialization;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.StringCharacterIterator;
import java.util.Enumeration;

public class CCardSupport {

    /**
     * Digits plus hyphen and space, the characters a typed card number may contain; digitsIn later
     * keeps only the digits.
     */
    public NSCharacterSet allowedChars = NSCharacterSet.decimalDigitCharacterSet().characterSetByUnioningCharacterSet(new NSCharacterSet("- "));

    /**
     * Whole parsed table; each value is cast to a dictionary when the accepted set is built.
     */
    private NSDictionary ccTable = new NSDictionary();
    /**
     * Accepted entries only, under the same keys as ccTable; the lookup methods read only this.
     */
    private NSMutableDictionary supportedCards = new NSMutableDictionary();

    public CCardSupport(String path) {
        loadCards(path);
    }

    /**
     * Returns the "name" of the first accepted entry that matches, or null when none does.
     * Dictionary order is unspecified, so if two entries match the same number either name may
     * come back. Example: "1234-5678" becomes "12345678", which matches an entry with "8" in its
     * digits list and "12" among its prefixes.
     */
    public String cardTypeForNumber(String number) {
        String onlyDigits = digitsIn(number);
        Enumeration cardDefs = supportedCards.objectEnumerator();
        NSDictionary cardDef;

        while(cardDefs.hasMoreElements()) {
            cardDef = (NSDictionary)cardDefs.nextElement();
            if(numberMatches(onlyDigits, cardDef)) {
                return (String)cardDef.objectForKey("name");
            }
        }

        return null;
    }

    public NSArray supportedCardNames() {
        NSMutableArray cardNameList = new NSMutableArray();
        NSDictionary cardDef;
        Enumeration cards;

        // Names come from each entry's "name" value, not from the table keys.
        for(cards=supportedCards.keyEnumerator();cards.hasMoreElements();) {
            cardDef = (NSDictionary)supportedCards.objectForKey(cards.nextElement());
            cardNameList.addObject(cardDef.objectForKey("name"));
        }
        return cardNameList;
    }

    public void loadCards(String propertyPath) {
        String propertyFileAsString = readFile(propertyPath);
        ccTable = (NSDictionary)NSPropertyListSerialization.propertyListFromString(propertyFileAsString);
        // A table that can't be read or parsed leaves no card accepted.
        if(ccTable == null) ccTable = new NSDictionary();
        // Must run after ccTable is replaced so that the accepted set follows the new table.
        qualifySupportedCardDict();
    }

    private void qualifySupportedCardDict() {
        Enumeration cards;
        NSDictionary card;
        String accept;
        String key;

        // Cleared first so that entries accepted by an earlier load don't survive a reload.
        supportedCards.removeAllObjects();
        for(cards=ccTable.keyEnumerator();cards.hasMoreElements();) {
            key = (String)cards.nextElement();
            card = (NSDictionary)ccTable.objectForKey(key);
            accept = (String)card.objectForKey("accept");
            if(isTrueValue(accept)) {
                supportedCards.setObjectForKey(card, key);
            }
        }
    }

    /**
     * Length is checked before prefixes. Lengths are stored as strings, so the digit count is
     * turned into text for the lookup. Accepted entries need both a "digits" and a "prefixes"
     * array here.
     */
    private boolean numberMatches(String number, NSDictionary cardDef) {
        NSArray digitCountList = (NSArray)cardDef.objectForKey("digits");
        NSArray prefixList = (NSArray)cardDef.objectForKey("prefixes");
        Enumeration prefix;

        if(digitCountList.containsObject(String.valueOf(number.length())) == false) {
            return false;
        }

        for(prefix = prefixList.objectEnumerator(); prefix.hasMoreElements();) {
            if(number.startsWith((String)prefix.nextElement())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tests only the first letter, ignoring case: "Yes", "TRUE" and "y" count as true, while null,
     * "" and "no" do not.
     */
    private boolean isTrueValue(String val) {
        String lcval;
        if(val == null) return false;
        lcval = val.toLowerCase();
        if(lcval.startsWith("t") || lcval.startsWith("y")) {
            return true;
        }
        return false;
    }

    public String digitsIn(String str) {
        char c;
        StringBuffer onlyDigits = new StringBuffer();
        StringCharacterIterator strChar = new StringCharacterIterator(str);
        // Anything outside the decimal digit set, such as hyphens and spaces, is dropped.
        for(c=strChar.first();c!=StringCharacterIterator.DONE;c=strChar.next()) {
            if(NSCharacterSet.decimalDigitCharacterSet().characterIsMember(c)) {
                onlyDigits.append(c);
            }
        }
        return onlyDigits.toString();
    }

    private String readFile(String filePath) {
        String line;
        StringBuffer contents = new StringBuffer();

        // Lines are joined with no separator, so the parser sees the file with its line breaks
        // removed.
        try(FileReader fr = new FileReader(filePath);
            BufferedReader br = new BufferedReader(fr)) {
            while((line = br.readLine()) != null) {
                contents.append(line);
            }
        } catch(Exception e) {
            System.err.println("Unable to read file '"+filePath+"': "+e.toString());
            // Null tells loadCards that the read failed.
            return null;
        }
        return contents.toString();
    }

    public NSArray getYears() {
        String years[] = {"2002","2003","2004","2005","2006","2007","2008","2009"};
        return new NSArray(years);
    }
}
