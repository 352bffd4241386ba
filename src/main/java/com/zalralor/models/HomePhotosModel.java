package com.zalralor.models;

import com.zalralor.framework.AbstractDataRowModel;

import java.util.Map;

/**
 * The home gallery's pictures, and the action modal shown once over the home screen, if any.
 */
public class HomePhotosModel extends AbstractDataRowModel {
	private static final long serialVersionUID = 1L;

	/** How the home slideshow moves from one picture to the next. */
	public enum TransitionType {
		DefaultFade, ShiftLeft, ShiftRight, RevealFromLeft, RevealFromRight, RevealFromTop, RevealFromBottom,
		MoveInFromLeft, MoveInFromRight, MoveInFromTop, MoveInFromBottom, LaunchOpen, LaunchClose
	}

	private final DataRow modal;

	@SuppressWarnings("unchecked")
	public HomePhotosModel(Object root) {
		super(root);
		// The root must be a dict.
		Object m = ((Map<String, Object>) root).get("modal");
		// Null when "modal" is missing or not a dict; a null means there is no modal to show.
		modal = m instanceof Map ? DataRow.fromMap((Map<String, Object>) m) : null;
	}

	public DataRow getModalDataRow() {
		return modal;
	}
}
