package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

import java.io.InputStream;

/**
 * Venues near the user from a check-in service, read from the answer to the venues POST.
 */
public class VenuesModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	public VenuesModel(InputStream in) throws Exception {
		// Parses the stream itself, so a malformed answer throws from the constructor.
		super(PlistParser.parse(in));
	}
}
