/*
 * Runs the KML parser on the app's bundled assets and on small hand-written KML texts, and stores
 * the results through DatabaseManager. describe turns every stored facility, gate and fuel point
 * into one line of text, so an import can be compared with the bundled database row for row.
 * withAssets writes the three replacement texts into a temporary APK and wraps the app context so
 * the parser reads them instead of the bundled files. The tests cover the round trip, how polygon
 * rings are joined, which folder the fuel points come from, and parse failures in single fields.
 */
package com.elbeno.arm.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import com.elbeno.arm.TestUtil;
import com.elbeno.arm.datahandler.DatabaseConstants;
import com.elbeno.arm.datahandler.DatabaseManager;
import com.elbeno.arm.model.Facility;
import com.elbeno.arm.model.Gate;
import com.elbeno.arm.model.RefuelPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The bundled KML assets imported through the provider. */
@RunWith(RobolectricTestRunner.class)
public class KMLFIleParserTest {

	/**
	 * The Robolectric application, whose assets hold the bundled KML files.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The import stores the same places as the bundled database holds. */
	@Test
	public void importStoresTheBundledPlaces() throws Exception {
		TestUtil.installDatabase();
		DatabaseManager database = new DatabaseManager(app);
		// The rows of the bundled database are taken before the tables are emptied.
		List<String> bundled = describe(database);
		ContentResolver resolver = app.getContentResolver();
		// All three tables are emptied so the import writes into empty tables.
		resolver.delete(DatabaseConstants.URI_FACILITY, null, null);
		resolver.delete(DatabaseConstants.URI_GATES, null, null);
		resolver.delete(DatabaseConstants.URI_REFULE_POINTS, null, null);

		// Each add is expected to return 1.
		assertEquals(1, database.addFacilities(KMLFIleParser.parseFacilityXML(app)));
		assertEquals(1, database.addGates(KMLFIleParser.parseGatesXML(app)));
		assertEquals(1, database.addRefuelPoints(KMLFIleParser.parseRefuelPointsXML(app)));
		List<String> imported = describe(database);
		// The 19 rows are 5 facilities, 11 gates and 3 fuel points.
		assertEquals(5 + 11 + 3, imported.size());
		// Equal lists mean the same rows with the same values, in the same order.
		assertEquals(bundled, imported);
		// Index 5 is the first gate after the five facilities: its name, description, facility
		// name, gate name, x and y.
		assertEquals("[Kaserne Alpha, Open 24 hours, Kaserne Alpha, Main Gate, 8.299, 49.5166]", imported.get(5));
	}

	@Test
	public void facilitiesKeepEachOuterAndInnerRing() throws Exception {
		List<Facility> facilities = KMLFIleParser.parseFacilityXML(app);
		// The second and the fifth facility parsed.
		Facility bravo = facilities.get(1);
		Facility echo = facilities.get(4);
		// A ring is stored as "x,y,z" points with six decimals, joined by ";".
		assertEquals("9.098000,50.119000,0;9.098000,50.121000,0;9.101000,50.121000,0;9.101000,50.119000,0;"
				+ "9.098000,50.119000,0", bravo.getPolygonInnerCoord());
		// Several outer rings are joined by "|", and a facility without an inner ring keeps null.
		assertEquals("7.595000,50.297000,0;7.605000,50.297000,0;7.605000,50.303000,0;7.595000,50.303000,0;"
				+ "7.595000,50.297000,0|7.612000,50.303000,0;7.618000,50.303000,0;7.618000,50.307000,0;"
				+ "7.612000,50.307000,0;7.612000,50.303000,0", echo.getPolygonOuterCoord());
		assertNull(echo.getPolygonInnerCoord());
	}

	@Test
	public void fuelPointsComeFromTheFirstFolderWithUnreadablePostcodesAsZero() throws Exception {
		List<String> points = new ArrayList<>();
		for (RefuelPoint point : KMLFIleParser.parseRefuelPointsXML(app)) {
			// A postcode that cannot be read is kept as 0, as the third point shows.
			points.add(point.getName() + " " + point.getPostcode());
		}
		assertEquals(Arrays.asList("Fuel Point 1 12345", "Fuel Point 2 54321", "Fuel Point 3 0"), points);
	}

	/** An empty or unreadable field is skipped alone, and the fields after it keep their values. */
	@Test(timeout = 60000)
	public void emptyOrUnreadableFieldsLeaveTheRestOfTheFile() throws Exception {
		// A SimpleData field template that takes a field name and a value.
		String field = "<SimpleData name=\"%s\">%s</SimpleData>\n";
		// One facility with an empty shape_leng, one gate with a non-number xcoord and one fuel
		// point inside a Folder with an empty xcoord, each followed by readable fields.
		Context kml = withAssets(
				"<kml><Placemark><ExtendedData>" + String.format(field, "shape_leng", "")
						+ String.format(field, "shape_area", "12.5") + "</ExtendedData></Placemark></kml>",
				"<kml><Placemark><ExtendedData>" + String.format(field, "xcoord", "east")
						+ String.format(field, "ycoord", "49.5") + String.format(field, "gate_name", "Main Gate")
						+ "</ExtendedData></Placemark></kml>",
				"<kml><Folder><Placemark><ExtendedData>" + String.format(field, "xcoord", "")
						+ String.format(field, "ycoord", "50.1") + "</ExtendedData></Placemark></Folder></kml>");
		Facility facility = KMLFIleParser.parseFacilityXML(kml).get(0);
		// The empty field stays 0, while the field after it is still read.
		assertEquals(0, facility.getShapeLeng(), 0);
		assertEquals(12.5, facility.getShapeArea(), 0);
		Gate gate = KMLFIleParser.parseGatesXML(kml).get(0);
		// "east" gives 0.0, and ycoord and gate_name keep their values.
		assertEquals(Arrays.asList(0.0, 49.5, "Main Gate"),
				Arrays.asList(gate.getXcoord(), gate.getYcoord(), gate.getGateName()));
		RefuelPoint point = KMLFIleParser.parseRefuelPointsXML(kml).get(0);
		assertEquals(50.1, point.getYCoord(), 0);
	}

	/** The app's context with its three KML assets replaced by the given texts. */
	private Context withAssets(String facilities, String gates, String fuelPoints) throws Exception {
		// The zip entries sit under "assets/", the path an APK uses for its assets.
		File apk = File.createTempFile("kml", ".apk");
		String[][] entries = { { "facilities_2016.kml", facilities }, { "gates_2016.kml", gates },
				{ "fuel_pts_2016.kml", fuelPoints } };
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			for (String[] entry : entries) {
				zip.putNextEntry(new ZipEntry("assets/" + entry[0]));
				zip.write(entry[1].getBytes("UTF-8"));
			}
		}
		// An AssetManager whose only source is the temporary file.
		final AssetManager assets = new AssetManager.Builder()
				.addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
		// Only getAssets is overridden; every other call goes to the app context.
		return new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	/** Every stored facility, gate and fuel point as read back through the provider, ids left out. */
	private static List<String> describe(DatabaseManager database) {
		// Each record becomes Arrays.asList(...).toString(), e.g. "[Kaserne Alpha, Open 24 hours,
		// ...]", with the ids left out so that the rows match.
		List<String> rows = new ArrayList<>();
		for (Facility f : database.getFacilities()) {
			rows.add(Arrays.asList(f.getName(), f.getDescription(), f.getFacilityName(), f.getTsc(), f.getTSCDSN(),
					f.getTSCCIV(), f.getUSAGURL(), f.getHQ(), f.getShapeLeng(), f.getShapeArea(), f.getUSAG(),
					f.getXCoord(), f.getYCoord(), f.getPolygonOuterCoord(), f.getPolygonInnerCoord()).toString());
		}
		for (Gate g : database.getGates()) {
			rows.add(Arrays.asList(g.getName(), g.getDescription(), g.getFacilityName(), g.getGateName(),
					g.getXcoord(), g.getYcoord()).toString());
		}
		for (RefuelPoint r : database.getRefuelPoints()) {
			rows.add(Arrays.asList(r.getName(), r.getDescription(), r.getStreet(), r.getCity(), r.getPostcode(),
					r.getXCoord(), r.getYCoord()).toString());
		}
		return rows;
	}
}
