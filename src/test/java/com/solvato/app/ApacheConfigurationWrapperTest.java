/*
 * Checks that ApacheConfigurationWrapper, wrapped around an empty in-memory
 * PropertiesConfiguration, returns each typed value it was given, and hands back the caller's
 * default for a key that was never stored.
 */
package com.solvato.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.Test;

public class ApacheConfigurationWrapperTest {
	@Test
	public void typedValuesAndDefaults() {
		ApacheConfigurationWrapper wrapper = new ApacheConfigurationWrapper(new PropertiesConfiguration());
		// 1L << 40 is 1,099,511,627,776, beyond the int range, so the value must come back without
		// being cut to 32 bits.
		wrapper.putLong("long", 1L << 40);
		wrapper.putInt("int", 42);
		wrapper.putDouble("double", 2.5);
		wrapper.putBoolean("boolean", true);
		wrapper.put("string", "text");
		assertEquals(1L << 40, wrapper.getLong("long", 0));
		assertEquals(42, wrapper.getInt("int", 0));
		assertEquals(2.5, wrapper.getDouble("double", 0), 0);
		assertTrue(wrapper.getBoolean("boolean", false));
		assertEquals("text", wrapper.get("string", null));
		assertEquals(7, wrapper.getInt("absent", 7));
		assertEquals("default", wrapper.getString("absent", "default"));
	}
}
