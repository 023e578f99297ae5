package com.draterel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import state.UsageTracker;

/**
 * Keywords (type "9"): a page whose address holds a keyword is blocked, whatever its case or
 * encoding in the address.
 */
@RunWith(RobolectricTestRunner.class)
public class KeywordRestrictionTest {

    private static boolean blocks(String url, String... words) {
        KeywordRestriction rule = new KeywordRestriction();
        for (String word : words) {
            rule.keywords.add(word);
            rule.keywordIndex.add(word);
        }
        UsageTracker.ForegroundApp page = new UsageTracker.ForegroundApp();
        page.domain = url;
        // A null address gives a page that is not a site.
        page.isDomain = url != null;
        return rule.matches(null, -1, null, 0, false, page);
    }

    @Test
    public void findsKeywordsInTheAddress() {
        assertTrue(blocks("https://www.google.com/search?q=online+CASINO&hl=en", "casino"));
        // A percent-encoded space and a capitalised keyword still match.
        assertTrue(blocks("https://duckduckgo.com/?q=poker%20night", "Poker night"));
        // A keyword inside the host name matches too; no word boundary is needed.
        assertTrue(blocks("https://casinoroyale.example.com/", "casino"));
        assertFalse(blocks("https://www.google.com/search?q=chess", "casino", "poker"));
        assertFalse(blocks(null, "casino"));
    }
}
