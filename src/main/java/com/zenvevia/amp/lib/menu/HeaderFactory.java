package com.zenvevia.amp.lib.menu;

import javax.inject.Inject;

/**
 * Injected into item pages; headers are built by AmpFragment itself.
 */
public class HeaderFactory {

	@Inject
	public HeaderFactory() {
	}
}
