package com.zenvevia.amp.lib.menu;

import javax.inject.Inject;

/**
 * Injected into item pages; static headers are set up by AmpFragment itself.
 */
public class StaticHeaderManager {

	@Inject
	public StaticHeaderManager() {
	}
}
