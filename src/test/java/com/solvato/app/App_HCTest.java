/*
 * Checks that App_HC.compareVersions compares dot-separated parts as numbers, so "1.10" beats
 * "1.9"; missing parts and the non-numeric part "x" count as zero.
 */
package com.solvato.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class App_HCTest {
	@Test
	public void compareVersions() {
		assertEquals(1, App_HC.compareVersions("1.3", "1.2.9"));
		assertEquals(-1, App_HC.compareVersions("1.2.9", "1.3"));
		assertEquals(0, App_HC.compareVersions("1.2", "1.2.0"));
		assertEquals(1, App_HC.compareVersions("1.10", "1.9"));
		assertEquals(0, App_HC.compareVersions("1.x", "1.0"));
	}
}
