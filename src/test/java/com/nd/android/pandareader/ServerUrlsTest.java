package com.nd.android.pandareader;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** The one setting that moves every server address of the app to a server on this machine. */
public class ServerUrlsTest {

    @After
    public void clearProperty() {
        System.clearProperty(ServerUrls.SERVER_PROPERTY);
    }

    @Test
    public void propertyReplacesSchemeHostAndPortOnly() {
        System.setProperty(ServerUrls.SERVER_PROPERTY, "http://127.0.0.1:8080/");
        assertEquals("http://127.0.0.1:8080/Service/NewResComment.ashx?action=postquestion",
                ServerUrls.server("https://reader.example:8443/Service/NewResComment.ashx?action=postquestion"));
        assertEquals("http://127.0.0.1:8080/", ServerUrls.server("http://backup.reader.example"));
    }

    @Test
    public void withoutPropertyAddressesStayAsWritten() {
        assertEquals("http://reader.example/Service/PushInfo.ashx?mt=4", ServerUrls.server("http://reader.example/Service/PushInfo.ashx?mt=4"));
    }
}
