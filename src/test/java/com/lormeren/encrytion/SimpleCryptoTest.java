/*
 * Checks that SimpleCrypto's seed-keyed encryption is reversible, gives the same text every time,
 * changes with the seed and produces lowercase output, and that its hex helpers keep leading zeros
 * and round-trip text.
 */
package com.lormeren.encrytion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** The saved login (LoginSavedManager) keeps e-mail and password encrypted with this seed. */
public class SimpleCryptoTest {

	@Test
	public void savedLoginRoundTripsAndHidesTheText() throws Exception {
		String stored = SimpleCrypto.encrypt("BlackMonkey", "player@mail.example");
		assertFalse(stored.contains("player"));
		assertEquals(stored.toLowerCase(), stored);
		assertEquals("player@mail.example", SimpleCrypto.decrypt("BlackMonkey", stored));
		// The same seed and text give the same stored string, so encryption has no random part.
		assertEquals(stored, SimpleCrypto.encrypt("BlackMonkey", "player@mail.example"));
		assertNotEquals(stored, SimpleCrypto.encrypt("OtherSeed", "player@mail.example"));
	}

	@Test
	public void hexKeepsLeadingZeros() {
		// Each byte becomes two digits, so 0 gives 00 rather than 0, 15 gives 0f and -1 gives ff.
		assertEquals("000fff", SimpleCrypto.toHex(new byte[] {0, 15, -1}));
		assertEquals("a\n", SimpleCrypto.fromHex(SimpleCrypto.toHex("a\n")));
	}
}
