/*
 * Tests three helpers on fixed inputs: ResponseParser.getCDATA cutting text between a start and an
 * end marker, ListUtils.updateOrAddAccount merging an account into a list, and
 * StringConverterFactory reading a response body as a string.
 */
package com.quavera.hgssorgu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.quavera.hgssorgu.factory.StringConverterFactory;
import com.quavera.hgssorgu.model.Account;
import com.google.gson.JsonElement;

import org.junit.Test;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

public class UtilTest {

    @Test
    public void getCdataCutsFromStartMarkerToEndMarker() {
        // The result starts at the start marker and keeps it, then stops just before the first end
        // marker after it, so the trailing "</a>]]>" is dropped.
        assertEquals("<a>x", ResponseParser.getCDATA("<b><a>x</a>]]>", "<a>", "</a>"));
        // A missing start marker gives null, and so does a missing end marker on the next line.
        assertNull(ResponseParser.getCDATA("<b>x</b>", "<a>", "</b>"));
        assertNull(ResponseParser.getCDATA("<a>x</b>", "<a>", "</a>"));
        // An end marker before the start marker is passed over.
        assertEquals("<a>y", ResponseParser.getCDATA("</a><a>y</a>", "<a>", "</a>"));
    }

    @Test
    public void updateOrAddAccountReplacesTheSameLabelAndAddsANewOne() {
        List<Account> accounts = new ArrayList<>();
        accounts.add(new Account("34ABC123", "111", "Ziraat", "1,00"));
        accounts.add(new Account("06DEF456", "222", "Ziraat", "2,00"));

        // This account has the same first three values as the one at index 0 but a new last value,
        // and assertSame shows that it takes index 0 in place rather than being appended.
        Account updated = new Account("34ABC123", "111", "Ziraat", "9,00");
        ListUtils.updateOrAddAccount(accounts, updated);
        Account added = new Account("35GHI789", "333", "Garanti", "3,00");
        ListUtils.updateOrAddAccount(accounts, added);

        assertEquals(3, accounts.size());
        assertSame(updated, accounts.get(0));
        assertSame(added, accounts.get(2));
    }

    @Test
    public void stringConverterReadsStringsAndLeavesOtherTypes() throws Exception {
        StringConverterFactory factory = new StringConverterFactory();
        Annotation[] none = new Annotation[0];

        // The "ş" checks that non-ASCII text comes through the converter unchanged.
        Object text = factory.responseBodyConverter(String.class, none, null)
                .convert(ResponseBody.create(MediaType.parse("text/html"), "<html>ş</html>"));

        assertEquals("<html>ş</html>", text);
        // For any type but String the factory returns null instead of a converter.
        assertNull(factory.responseBodyConverter(JsonElement.class, none, null));
    }
}
