/*
 * Holder of track tags for a MetadataTask; text fields start as empty strings and extras as an
 * empty list, so none begins null.
 */
package com.mivorio.dev130378.app269106;

import java.util.ArrayList;
import java.util.List;

final class MetaData {
	// fields
	final MetadataTask owner;
	String title;
	String artist;
	String album;
	String duration;
	List extras;

	// constructors
	private MetaData(final MetadataTask owner) {
		this.owner = owner;
		title = "";
		artist = "";
		album = "";
		duration = "";
		extras = new ArrayList();
	}

	MetaData(final MetadataTask owner, final byte marker) {
		this(owner);
	}
}
