/*
 * Calls ActionParser directly on strings, with Robolectric's plain Application in place of the
 * app's own. The tests cover the parameters each action yields, case in the prefix and name, input
 * that gives null, a caller-given prefix, and how equals and getRequestId differ between parsed
 * and hand-built parsers.
 */
package com.nd.android.pandareader.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The "ndaction:" links the shop pages, the router and the dynamic action send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionParserTest {

    @Test
    public void downloadLinkGivesUrlTypeNameAndBook() {
        // The arguments are split by commas and taken in order, and %20 in the file name is
        // decoded to a space.
        ActionParser parser = ActionParser.parse("ndaction:download(http://files.example/b.zip,8,My%20Book,4711)");
        assertEquals("download", parser.getActionName());
        assertEquals("http://files.example/b.zip", parser.getUrl());
        assertEquals("8", parser.getParam("file_extension"));
        assertEquals("My Book", parser.getParam("save_as_file_name"));
        assertEquals("4711", parser.getParam("book_id"));
    }

    @Test
    public void readAndListActionsGiveTheirParameters() {
        ActionParser read = ActionParser.parse("ndaction:readbook(123,4)");
        assertEquals("readbook", read.getActionName());
        // For readbook, getUrl returns the first argument and getSection the second.
        assertEquals("123", read.getUrl());
        assertEquals("4", read.getSection());

        ActionParser history = ActionParser.parse("ndaction:gethistory(20)");
        assertEquals("20", history.getParam("history_amount"));

        // The prefix and the name match regardless of case, and the name comes back lower-cased;
        // getQuery gives the part after '?'.
        ActionParser go = ActionParser.parse("NDACTION:Go(http://books.example/list.aspx?id=42&pi=2)");
        assertEquals("go", go.getActionName());
        assertEquals("id=42&pi=2", go.getQuery());

        // An action with no parentheses still parses.
        ActionParser back = ActionParser.parse("ndaction:back");
        assertEquals("back", back.getActionName());
    }

    @Test
    public void otherTextIsNoAction() {
        // Null when the prefix is not at the start, when the name is empty, when the parenthesis
        // is left open, and for null input.
        assertNull(ActionParser.parse("http://books.example/ndaction:go(x)"));
        assertNull(ActionParser.parse("ndaction:(x)"));
        assertNull(ActionParser.parse("ndaction:go(x"));
        assertNull(ActionParser.parse(null));
    }

    @Test
    public void dynamicReplyUsesItsOwnPrefix() {
        // With a prefix argument, "action:" is accepted in place of "ndaction:".
        ActionParser parser = ActionParser.parse("action:go(http://books.example/a)", "action:");
        assertNotNull(parser);
        assertEquals("go", parser.getActionName());
        assertEquals("http://books.example/a", parser.getUrl());
        // Without the prefix argument, only "ndaction:" is accepted.
        assertNull(ActionParser.parse("action:go(x)"));
    }

    @Test
    public void aRepeatedTapIsTheSameRequestABuiltActionIsNot() {
        ActionParser first = ActionParser.parse("ndaction:readbook(123,4)");
        ActionParser again = ActionParser.parse("ndaction:readbook(123,4)");
        assertTrue(first.equals(again));
        // Two parses of the same text are equal and share a request id, so a repeated tap counts
        // as the same request.
        assertEquals(first.getRequestId(), again.getRequestId());

        ActionParser built = new ActionParser(null);
        built.setActionName("readbook");
        built.setUrl("123");
        built.setSection("4");
        ActionParser builtAgain = new ActionParser(null);
        builtAgain.setActionName("readbook");
        builtAgain.setUrl("123");
        builtAgain.setSection("4");
        assertTrue(built.equals(builtAgain));
        // Parsers filled in through setters are equal by content but each gets its own request id.
        assertFalse(built.getRequestId() == builtAgain.getRequestId());
    }
}
