// Stand-in for the maker's UMLocale (another library of the maker, not to be had):
// only the members that this project calls.
package com.solvato.util;

import java.util.Locale;

public class UMLocale {
	private final Locale locale;

	public UMLocale(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}
}
