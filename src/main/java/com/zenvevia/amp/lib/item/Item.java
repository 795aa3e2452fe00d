package com.zenvevia.amp.lib.item;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of the guide's content: a screen, a menu, an event or an objective. Extra properties
 * are settings of the item, looked up without regard to case.
 */
public class Item implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int parentId;
	private String name;
	private String itemType;
	private String content;
	private LinkedHashMap<String, String> itemExtraProps;

	/** The empty item of id 0, which stands for "no such item". */
	public Item() {
		this(0, 0, null, "", null, null);
	}

	public Item(int id, int parentId, String name, String itemType, String content, Map<String, String> itemExtraProps) {
		this.id = id;
		this.parentId = parentId;
		this.name = name;
		this.itemType = itemType;
		this.content = content;
		this.itemExtraProps = new LinkedHashMap<String, String>();
		if (itemExtraProps != null) {
			this.itemExtraProps.putAll(itemExtraProps);
		}
	}

	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
	}

	public String getName() {
		return name;
	}

	public String getItemType() {
		return itemType;
	}

	public String getContent() {
		return content;
	}

	public Map<String, String> getItemExtraProps() {
		return itemExtraProps;
	}

	public String getItemExtraProperty(String key) {
		for (Map.Entry<String, String> entry : itemExtraProps.entrySet()) {
			if (entry.getKey().equalsIgnoreCase(key)) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * "true" in any case is true; any other value is false; a missing property gives the default.
	 */
	public boolean getItemExtraPropertyBool(String key, boolean defaultValue) {
		String value = getItemExtraProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	@Override
	public String toString() {
		return id + ":" + itemType + ":" + name;
	}
}
