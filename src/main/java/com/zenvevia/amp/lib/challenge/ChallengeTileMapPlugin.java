package com.zenvevia.amp.lib.challenge;

import javax.inject.Inject;

/**
 * Map plugin for challenge tiles; injected into the map helper.
 */
public class ChallengeTileMapPlugin {

	@Inject
	public ChallengeTileMapPlugin() {
	}
}
