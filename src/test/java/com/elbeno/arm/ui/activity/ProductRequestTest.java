/*
 * Exercises the product side of the app on the bundled database: the contact screen's outgoing
 * intents and disclaimer, the expandable category list, product and sub-product screens, link
 * screens, the quantity controls and the basket. Every screen is built with open from an intent
 * that the previous screen started and next popped, so each test walks its path one screen at a
 * time without a real back stack. The basket is the shopping-cart content provider: addToCart
 * writes rows straight into it, and cart reads them back, so both setup and checks bypass the
 * screens. The database is installed before each test.
 */
package com.elbeno.arm.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeno.arm.R;
import com.elbeno.arm.TestUtil;
import com.elbeno.arm.datahandler.DatabaseConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contact us, product request, products and the basket, on the bundled product data. */
@RunWith(RobolectricTestRunner.class)
public class ProductRequestTest {

	/**
	 * Application context, used for the content resolver and for the expected strings.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void installDatabase() throws Exception {
		TestUtil.installDatabase();
	}

	@Test
	public void contactUsOpensFacebookFeedbackAndTheCatalogue() throws Exception {
		HomeActivity home = open(HomeActivity.class, null);
		shadowOf(home).clickMenuItem(R.id.contactUsMenuItem);
		ContactUsActivity contact = open(ContactUsActivity.class, next(home));
		contact.findViewById(R.id.cs_textview_facebook).performClick();
		assertEquals("http://www.facebook.com/arm.mobile.example", next(contact).getDataString());
		contact.findViewById(R.id.feedbackMenuItem).performClick();
		// Feedback starts a chooser, so the mail intent is carried inside it under EXTRA_INTENT.
		Intent mail = next(contact).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:", mail.getDataString());
		assertEquals(app.getString(R.string.usareur_srp_contact_us_army_mil),
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		contact.findViewById(R.id.product_catalogue).performClick();
		DisclaimerActivity disclaimer = open(DisclaimerActivity.class, next(contact));
		assertEquals(app.getString(R.string.productDisclaimerText), text(disclaimer, R.id.disclaimerTextView));
		disclaimer.findViewById(R.id.acceptButton).performClick();
		// Accepting a disclaimer reached from the contact screen starts the product request
		// screen.
		assertEquals(ProductRequestActivity.class.getName(), next(disclaimer).getComponent().getClassName());
	}

	@Test
	public void categoriesOpenOneAtATimeAndLeadToTheirScreens() throws Exception {
		// One basket row, so the cart badge should read 1 once the screen has loaded.
		addToCart("First Aid Card", 2);
		ProductRequestActivity request = open(ProductRequestActivity.class, null);
		ExpandableListView list = request.findViewById(R.id.exp_list_view);
		// The adapter and the cart count are filled asynchronously, so both are awaited.
		TestUtil.waitFor(() -> list.getExpandableListAdapter() != null
				&& "1".equals(text(request, R.id.cartcount)));
		assertEquals("Field Guides;Training Aids;Maps and Charts;Other Services;Online Resources;Mobile Apps;"
				+ "Other Links;", rows(list));
		// Positions count visible rows, children included. Tapping 0 opens Field Guides with two
		// children, which puts Training Aids at position 3; opening that closes Field Guides, and
		// tapping 0 again swaps them back.
		tap(list, 0);
		tap(list, 3);
		assertTrue(rows(list).startsWith("Field Guides;Training Aids;Posters;Flash Cards;Maps and Charts;"));
		tap(list, 0);
		assertTrue(rows(list).startsWith("Field Guides;Pocket Cards;Handbooks;Training Aids;Maps and Charts;"));

		// With Field Guides open, position 1 is its child Pocket Cards, which opens the category
		// screen.
		tap(list, 1);
		CategoryViewActivity cards = open(CategoryViewActivity.class, next(request));
		assertEquals("Pocket Cards", text(cards, R.id.category_heading));
		assertNotNull(((ImageView) cards.findViewById(R.id.category_image)).getDrawable());
		// Position 6 counts past Field Guides' two children to the Online Resources group, which
		// starts the online item list with its key and title as extras.
		tap(list, 6);
		Intent online = next(request);
		assertEquals(OnlineProductItemActivity.class.getName(), online.getComponent().getClassName());
		assertEquals(4, online.getIntExtra("category_pk", 0));
		assertEquals("Online Resources", online.getStringExtra("category_title"));

		// Two categories are listed without the header that follows the third.
		app.getContentResolver().delete(DatabaseConstants.URI_PRODUCT_CATEGORY, "display_order > ?",
				new String[] { "2" });
		// A newly built screen reads the trimmed category table.
		ProductRequestActivity two = open(ProductRequestActivity.class, null);
		ExpandableListView twoList = two.findViewById(R.id.exp_list_view);
		TestUtil.waitFor(() -> twoList.getExpandableListAdapter() != null);
		assertEquals("Field Guides;Training Aids;", rows(twoList));
	}

	@Test
	public void productsSubProductsLinksAndAddingToTheBasket() throws Exception {
		// These extras stand for the Pocket Cards category with id 1.
		CategoryViewActivity cards = open(CategoryViewActivity.class, new Intent()
				.putExtra("category_title", "Pocket Cards").putExtra("product_name", "Pocket Cards")
				.putExtra("category_id", 1).putExtra("category_image", "products/pocket_cards.png"));
		ListView list = cards.findViewById(R.id.list_view);
		// Rows load asynchronously, so the count is awaited before the titles are read.
		TestUtil.waitFor(() -> list.getCount() == 3);
		assertEquals("First Aid Card;Radio Procedures Card;Vehicle Checklist Set;", rows(list));
		// The third product has sub-products, so tapping it opens another category screen that
		// lists them.
		tap(list, 2);
		CategoryViewActivity sets = open(CategoryViewActivity.class, next(cards));
		ListView subProducts = sets.findViewById(R.id.list_view);
		TestUtil.waitFor(() -> subProducts.getCount() == 2);
		assertEquals("Light Vehicle;Heavy Vehicle;", rows(subProducts));
		tap(subProducts, 1);
		ProductViewActivity product = open(ProductViewActivity.class, next(sets));
		assertEquals("Heavy Vehicle (Vehicle Checklist Set)", text(product, R.id.product_name));
		// One add raises the quantity from 1 to 2; adding to the basket then finishes the screen
		// and stores the line with the parent product in brackets.
		product.findViewById(R.id.add_product).performClick();
		product.findViewById(R.id.add_to_basket).performClick();
		assertTrue(product.isFinishing());
		assertEquals("Pocket Cards - Heavy Vehicle (Vehicle Checklist Set) x 2;", cart());

		// Category 4 is Online Resources, and its first item is a website link.
		CategoryViewActivity web = linkScreen(4);
		assertEquals("Website (Safety information portal)", text(web, R.id.info));
		web.findViewById(R.id.link_text_view).performClick();
		assertEquals("https://safety.example.org", next(web).getDataString());
		// Product 12 is rewritten with no description and only the address in brackets after its
		// name; the link must still open that same address.
		ContentValues noDescription = new ContentValues();
		noDescription.put("title", "Safety Portal (https://safety.example.org)");
		app.getContentResolver().update(DatabaseConstants.URI_PRODUCT, noDescription, "_id=?",
				new String[] { "12" });
		web = linkScreen(4);
		web.findViewById(R.id.link_text_view).performClick();
		assertEquals("https://safety.example.org", next(web).getDataString());
		// Category 5's first item is a store listing whose link opens a market URI.
		CategoryViewActivity store = linkScreen(5);
		assertEquals("Soldier's Field Card on Google Play", text(store, R.id.link_text_view));
		store.findViewById(R.id.link_text_view).performClick();
		assertEquals("market://details?id=com.elbeno.sfc", next(store).getDataString());
	}

	@Test
	public void productQuantityStaysWithinOneToFive() {
		ProductViewActivity product = open(ProductViewActivity.class, productIntent("First Aid Card"));
		// Minus at the lowest quantity leaves it at 1; of five adds, four reach 5 and the fifth is
		// refused with the error toast.
		product.findViewById(R.id.minus_product).performClick();
		assertEquals("1", text(product, R.id.product_quantity));
		for (int i = 0; i < 5; i++) {
			product.findViewById(R.id.add_product).performClick();
		}
		assertEquals("5", text(product, R.id.product_quantity));
		assertEquals(app.getString(R.string.adding_item_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void productInTheBasketIsUpdatedOnlyWhenItsQuantityChanged() {
		addToCart("First Aid Card", 3);
		ProductViewActivity product = open(ProductViewActivity.class, productIntent("First Aid Card"));
		// A product already in the basket opens with its stored quantity and an update label.
		assertEquals("3", text(product, R.id.product_quantity));
		assertEquals(app.getString(R.string.update_basket), text(product, R.id.add_to_basket));
		// With the quantity unchanged, update only shows a message and keeps the screen open.
		product.findViewById(R.id.add_to_basket).performClick();
		assertEquals(app.getString(R.string.update_basket_message), ShadowToast.getTextOfLatestToast());
		assertFalse(product.isFinishing());
		// One minus takes 3 to 2, so update now stores 2 and finishes.
		product.findViewById(R.id.minus_product).performClick();
		product.findViewById(R.id.add_to_basket).performClick();
		assertTrue(product.isFinishing());
		assertEquals("Pocket Cards - First Aid Card x 2;", cart());
	}

	@Test
	public void basketLinesChangeAreRemovedAndOrderedByMail() throws Exception {
		addToCart("First Aid Card", 1);
		addToCart("Radio Procedures Card", 2);
		BasketOrderListActivity basket = open(BasketOrderListActivity.class, null);
		ListView list = basket.findViewById(R.id.list_view);
		TestUtil.waitFor(() -> list.getChildCount() == 2);
		// The first row goes from 1 to 2 and the second from 2 to 1; the list refreshes
		// asynchronously, so the values are awaited.
		list.getChildAt(0).findViewById(R.id.add).performClick();
		list.getChildAt(1).findViewById(R.id.minus).performClick();
		TestUtil.waitFor(() -> quantity(list, 0).equals("2") && quantity(list, 1).equals("1"));

		// A long press asks to remove the row; confirming drops First Aid Card and leaves Radio
		// Procedures Card at 1, the line the order mail carries.
		list.getChildAt(0).performLongClick();
		idle();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.remove_from_basket_msg), shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestUtil.waitFor(() -> list.getCount() == 1);

		basket.findViewById(R.id.place_order).performClick();
		Intent chooser = next(basket);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Product Request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.contains("1 x Pocket Cards - Radio Procedures Card"));
		// The chooser's result is delivered by hand; RESULT_OK brings a second dialog that asks to
		// clear the basket, awaited as a dialog other than the remove one.
		shadowOf(basket).receiveResult(chooser, Activity.RESULT_OK, null);
		TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
		AlertDialog clear = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.clear_basket), shadowOf(clear).getMessage());
		clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(basket.isFinishing());
		// Clearing empties the cart table and closes the basket.
		assertEquals("", cart());
	}

	@Test
	public void basketQuantityStaysWithinOneToFiveAndAnEmptyBasketSendsNothing() throws Exception {
		addToCart("First Aid Card", 5);
		addToCart("Radio Procedures Card", 1);
		BasketOrderListActivity basket = open(BasketOrderListActivity.class, null);
		ListView list = basket.findViewById(R.id.list_view);
		TestUtil.waitFor(() -> list.getChildCount() == 2);
		// The first row is at 5, so add is refused with the error toast; the second is at 1, so
		// minus leaves it at 1.
		list.getChildAt(0).findViewById(R.id.add).performClick();
		assertEquals(app.getString(R.string.adding_item_error), ShadowToast.getTextOfLatestToast());
		list.getChildAt(1).findViewById(R.id.minus).performClick();
		list.getChildAt(1).performLongClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Pocket Cards - First Aid Card x 5;Pocket Cards - Radio Procedures Card x 1;", cart());

		// The table is emptied behind the screen; the list follows it, and ordering an empty
		// basket shows a toast and starts nothing.
		app.getContentResolver().delete(DatabaseConstants.URI_SHOPPING_CART, null, null);
		TestUtil.waitFor(() -> list.getCount() == 0);
		basket.findViewById(R.id.place_order).performClick();
		assertEquals(app.getString(R.string.empty_basket), ShadowToast.getTextOfLatestToast());
		assertNull(next(basket));
	}

	/** The remove question is asked again when the screen is made anew, as on rotation. */
	@Test
	public void removeQuestionOutlivesTheScreenBeingMadeAgain() throws Exception {
		addToCart("First Aid Card", 1);
		ActivityController<BasketOrderListActivity> basket =
				Robolectric.buildActivity(BasketOrderListActivity.class).setup();
		ListView list = basket.get().findViewById(R.id.list_view);
		TestUtil.waitFor(() -> list.getChildCount() == 1);
		list.getChildAt(0).performLongClick();
		idle();
		// recreate destroys the activity and builds it again through saved state.
		basket.recreate();
		idle();
		assertEquals(app.getString(R.string.remove_from_basket_msg),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	/** Opens the online item list of a category and its first entry, a link. */
	private CategoryViewActivity linkScreen(int category) throws Exception {
		OnlineProductItemActivity online = open(OnlineProductItemActivity.class, new Intent()
				.putExtra("category_pk", category).putExtra("isSub_product", true));
		ListView list = online.findViewById(R.id.list_view);
		TestUtil.waitFor(() -> list.getCount() > 0);
		tap(list, 0);
		CategoryViewActivity link = open(CategoryViewActivity.class, next(online));
		// The link container turns visible once the item has loaded, so the screen is returned
		// only then.
		TestUtil.waitFor(() -> link.findViewById(R.id.open_link_container).getVisibility() == View.VISIBLE);
		return link;
	}

	/** The extras CategoryViewActivity gives a product of Pocket Cards. */
	private static Intent productIntent(String product) {
		return new Intent().putExtra("category_title", "Pocket Cards").putExtra("product_name", product);
	}

	/**
	 * Writes a basket row straight through the provider, always under the Pocket Cards category.
	 */
	private void addToCart(String title, int quantity) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("category", "Pocket Cards");
		values.put("quantity", quantity);
		app.getContentResolver().insert(DatabaseConstants.URI_SHOPPING_CART, values);
	}

	/**
	 * Reads every cart row in _id order as "category - title x quantity;"; one First Aid Card row
	 * at 2 gives "Pocket Cards - First Aid Card x 2;", and an empty table gives an empty string.
	 */
	private String cart() {
		StringBuilder lines = new StringBuilder();
		try (Cursor c = app.getContentResolver().query(DatabaseConstants.URI_SHOPPING_CART, null, null, null, "_id")) {
			while (c.moveToNext()) {
				lines.append(c.getString(c.getColumnIndex("category"))).append(" - ")
						.append(c.getString(c.getColumnIndex("title"))).append(" x ")
						.append(c.getInt(c.getColumnIndex("quantity"))).append(';');
			}
		}
		return lines.toString();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, resume and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Pops the next intent the activity started, or null when it started none, which the
	 * empty-basket check relies on.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void idle() {
		// Runs everything queued on the main looper, such as dialogs and list updates posted after
		// a click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String quantity(ListView basket, int line) {
		return ((TextView) basket.getChildAt(line).findViewById(R.id.quantity)).getText().toString();
	}

	/** Taps the row shown at the position, as a finger on the list would. */
	private static void tap(AbsListView list, int position) throws Exception {
		// Child views exist only for rows on screen, so the child index is the position minus the
		// first visible position; position 6 with row 0 at the top taps child 6. The wait covers
		// rows not yet laid out.
		TestUtil.waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		idle();
	}

	/** The titles of the rows on screen. */
	private static String rows(AbsListView list) {
		// Drains the looper first so expansions and adapter changes are laid out before the
		// children are counted.
		idle();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.field_card_title);
			// Group rows carry field_card_title, and child rows fall back to
			// field_card_child_title.
			if (title == null) {
				title = list.getChildAt(i).findViewById(R.id.field_card_child_title);
			}
			titles.append(title.getText()).append(';');
		}
		return titles.toString();
	}
}
