package com.elbeno.arm.utils;

/**
 * Tags under which fragments are shown.
 */
public class Constants {

	public enum FragmentTag {
		/**
		 * A fragment shown under this tag is found again by the same text, so the text must differ
		 * from other fragment tags.
		 */
		FRAGMENT_ALERT_DIALOG("alert_dialog");

		public final String tag;

		FragmentTag(String tag) {
			this.tag = tag;
		}
	}
}
