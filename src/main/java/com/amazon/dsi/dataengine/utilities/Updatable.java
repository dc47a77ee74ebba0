/*
 * Maps three update states to fixed integer codes and back; the static block builds the reverse
 * map once from values(), since the constants already exist when it runs.
 */
package com.amazon.dsi.dataengine.utilities;

import java.util.HashMap;

public enum Updatable {
	READ_ONLY(0),
	WRITE(1),
	UNKNOWN(2);

	private final int m_enumNum;
	private static final HashMap<Integer, Updatable> s_enumMap;

	static {
		s_enumMap = new HashMap<Integer, Updatable>();
		for (Updatable state : values()) {
			s_enumMap.put(state.getIntValue(), state);
		}
	}

	private Updatable(final int updatable) {
		m_enumNum = updatable;
	}

	public static Updatable getEnumByValue(final int updatable) {
		// A code outside 0 to 2 trips the assert only when assertions are enabled; otherwise get
		// returns null.
		assert s_enumMap.containsKey(updatable);
		return s_enumMap.get(Integer.valueOf(updatable));
	}

	public int getIntValue() {
		return m_enumNum;
	}
}
