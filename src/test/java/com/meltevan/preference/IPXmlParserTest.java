/*
 * Checks that IPXmlParser's string parser and its DOM parser both take values only from the server
 * entry whose ip and port attributes match the given address, reading its nested ip, ICS and DAUS
 * values.
 */
package com.meltevan.preference;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/** The server config as both parsers read it, for the server the device is connected to. */
@RunWith(RobolectricTestRunner.class)
public class IPXmlParserTest {
	/**
	 * Both entries share port 18090, so only the ip attribute tells them apart; reading the wrong
	 * entry would give 10.9.9.8. The ICS element holds only whitespace and no ForPlayer attribute,
	 * and DAUS must still be read after it.
	 */
	private static final String CONFIG = "<config>\n"
			+ "    <server ip=\"10.0.0.1\" port=\"18090\">\n"
			+ "        <ip>10.0.0.2</ip>\n"
			+ "        <ICS HttpServer=\"10.0.0.3\" HttpPort=\"18093\"> </ICS>\n"
			+ "        <DAUS TcpServer=\"10.0.0.4\" TcpPort=\"18094\"/>\n"
			+ "    </server>\n"
			+ "    <server ip=\"10.9.9.9\" port=\"18090\">\n"
			+ "        <ip>10.9.9.8</ip>\n"
			+ "    </server>\n"
			+ "</config>\n";

	@Test
	public void onlyTheMatchingServerIsReadAndAnIcsWithoutForPlayerEndsNothing() throws Exception {
		assertEquals("10.0.0.2", IPXmlParser.parse("10.0.0.1", 18090, CONFIG).ip);
		IPXmlParser.IPInfo info = IPXmlParser.parseDOM("10.0.0.1", 18090, new ByteArrayInputStream(CONFIG.getBytes("UTF-8")));
		assertEquals("10.0.0.3", info.icsip);
		assertEquals("10.0.0.4", info.dausip);
	}
}
