package com.elbeno.arm.utils;

/**
 * Constants shared by the product and basket screens.
 */
public class AppConstants {

	/**
	 * Loader ids of the product and basket screens (BaseActivity.load restarts the loader with
	 * {@code id}). They stay clear of the ids the pick-list fragments use (1 and 43).
	 */
	public enum LoaderId {
		/**
		 * The values must stay distinct from each other and from 1 and 43, or restarting one would
		 * reuse another screen's loader.
		 */
		LOAD_PRODUCT_CATEGORIES(101), LOAD_PRODUCT_SUBCATEGORIES(102), LOAD_PRODUCTS(
				103), LOAD_SUB_PRODUCTS(104), LOAD_SHOPPING_BASKET(105);

		public final int id;

		LoaderId(int id) {
			this.id = id;
		}
	}
}
