package com.zenvevia.amp.lib.web;

import com.zenvevia.amp.lib.item.Item;

import java.util.HashMap;

/**
 * A saved web address, listed as an item of type "bookmark" whose content is the address.
 */
public class Bookmark extends Item {

	private final String url;

	public Bookmark(int id, String name, String url) {
		super(id, 0, name, "bookmark", url, new HashMap<String, String>());
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
