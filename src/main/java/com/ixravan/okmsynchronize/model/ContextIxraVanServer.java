package com.ixravan.okmsynchronize.model;

/**
 * The contexts of the IxraVan server. Each is a top-level folder of the server, and its name is
 * what the context combo box shows.
 */
public enum ContextIxraVanServer {
	ROOT("root"),
	TEMPLATES("templates"),
	PERSONAL("personal"),
	TRASH("trash");

	private final String context;

	ContextIxraVanServer(String context) {
		this.context = context;
	}

	public String getContext() {
		return context;
	}

	public static String[] getServerContextList() {
		String[] list = new String[values().length];
		for (ContextIxraVanServer c : values()) {
			list[c.ordinal()] = c.context;
		}
		return list;
	}

	public static ContextIxraVanServer getByContext(String context) {
		for (ContextIxraVanServer c : values()) {
			if (c.context.equals(context)) {
				return c;
			}
		}
		return null;
	}
}
