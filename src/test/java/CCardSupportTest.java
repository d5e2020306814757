/*
 * Checks CCardSupport against the card table shipped in the bundle. Numbers match by their digits
 * alone, unmatched lengths and unaccepted cards give null, and exactly three card names are
 * listed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CCardSupportTest {

    @Test
    public void theShippedTableNamesOnlyAcceptedCards() {
        CCardSupport cards = new CCardSupport("src/main/bundle/IXRegistrar.bundle/CCTable.plist");

        assertEquals("Visa", cards.cardTypeForNumber("4111-1111 1111 1111"));
        assertEquals("4111111111111111", cards.digitsIn("4111-1111 1111 1111"));
        assertNull("length matches no card", cards.cardTypeForNumber("4111 1111"));
        assertNull("a card that is not accepted", cards.cardTypeForNumber("6011 0000 0000 0004"));
        // The names are compared as a set, so their order in the table doesn't matter.
        assertEquals(Set.of("Visa", "MasterCard", "American Express"),
                new HashSet<>(Collections.list(cards.supportedCardNames().objectEnumerator())));
    }
}
