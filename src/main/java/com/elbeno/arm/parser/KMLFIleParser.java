/*
 * Reads three bundled KML assets (facilities, refuel points and gates) into lists of Facility,
 * RefuelPoint and Gate objects. Each method turns its asset into one String, feeds it to a
 * namespace-aware XmlPullParser and walks the events in a do-while loop driven by local boolean
 * flags. A SimpleData start tag sets the flag that matches its first attribute value. The next
 * TEXT event writes the trimmed text into the current model object and clears that flag, and an
 * end tag decides when the object joins the list. Every tag and field name is taken from string
 * resources and compared case-insensitively.
 */
package com.elbeno.arm.parser;

import android.content.Context;
import android.content.res.AssetManager;

import com.elbeno.arm.R;
import com.elbeno.arm.model.Facility;
import com.elbeno.arm.model.Gate;
import com.elbeno.arm.model.RefuelPoint;
import com.elbeno.arm.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class KMLFIleParser {

    public static final String TAG = KMLFIleParser.class.getSimpleName();

    /**
     * Method which parse the facilities kml file
     * and add each placemark projected into a local object of the model
     *
     * @param mContext Context object
     * @return a list of parsed placemarks
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static ArrayList<Facility> parseFacilityXML(Context mContext) throws IOException, XmlPullParserException {

        // The first thirteen flags say which field the next TEXT event belongs to. They are set at
        // a SimpleData start tag and cleared by that text or by the SimpleData end tag. The last
        // three track the outer boundary, inner boundary and coordinates elements for polygon
        // text.
        boolean mIsName = false;
        boolean mIsDescription = false;
        boolean mIsFacilityName = false;
        boolean mIsTSC = false;
        boolean mIsTSCDSN = false;
        boolean mIsTSCCIV = false;
        boolean mIsUSAGURL = false;
        boolean mIsHQ = false;
        boolean mIsShapeLeng = false;
        boolean mIsShapeArea = false;
        boolean mIsUSAG = false;
        boolean mIsXCoord = false;
        boolean mIsYCoord = false;
        boolean mIsOuterBoundary = false;
        boolean mIsInnerBoundary = false;
        boolean mIsCoordinates = false;

        // Stays null until the first R.string.placemark start tag, so any field text before that
        // tag would call a setter on null.
        Facility mFacility = null;
        ArrayList<Facility> mFacilityBoundaries = new ArrayList<>();

        XmlPullParserFactory mPullParserFactory = XmlPullParserFactory.newInstance();
        // With namespace processing on, getName() returns the local tag name without its prefix,
        // so the resource names are matched without a prefix.
        mPullParserFactory.setNamespaceAware(true);

        XmlPullParser mPullParser = mPullParserFactory.newPullParser();

        // Utils.getString turns the asset stream into a String, and the parser then reads that
        // String through a StringReader.
        String mXmlString = Utils.getString(mContext.getAssets().open("facilities_2016.kml", AssetManager.ACCESS_STREAMING));
        StringReader mReader = new StringReader(mXmlString);
        mPullParser.setInput(mReader);

        // The first event is START_DOCUMENT, which needs no work. next() at the bottom of the loop
        // advances until END_DOCUMENT, so the last event never reaches the branches.
        int mEventType = mPullParser.getEventType();
        do {
            if (mEventType == XmlPullParser.START_DOCUMENT) {

            } else if (mEventType == XmlPullParser.START_TAG) {
                //check the start tag of a placemark
                if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.placemark))) {
                    // A new object starts for each placemark, so fields missing from it keep their
                    // defaults, null for Strings and 0.0 for doubles.
                    mFacility = new Facility();
                } else if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.simpledata))) {

                    // The field is chosen by the first attribute value only, so that attribute
                    // must hold the field name. A SimpleData start tag with no attributes makes
                    // getAttributeValue(0) throw an IndexOutOfBoundsException. If nothing matches,
                    // no flag is set and the field's text is ignored.
                    if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.name))) {
                        mIsName = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.description))) {
                        mIsDescription = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.facility_name))) {
                        mIsFacilityName = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.facility_tsc))) {
                        mIsTSC = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.facility_tsc_dsn))) {
                        mIsTSCDSN = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.facility_tsc_civ))) {
                        mIsTSCCIV = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.hq))) {
                        mIsHQ = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.usag_url))) {
                        mIsUSAGURL = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.shape_length))) {
                        mIsShapeLeng = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.shape_area))) {
                        mIsShapeArea = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.usag))) {
                        mIsUSAG = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.xcoord))) {
                        mIsXCoord = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.ycoord))) {
                        mIsYCoord = true;
                    }

                } else if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.outer_boundary_is))) {
                    // This flag stays set across the nested elements until a coordinates text is
                    // read while it is on.
                    mIsOuterBoundary = true;
                } else if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.inner_boundary_is))) {
                    mIsInnerBoundary = true;
                } else if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.coordinates))) {
                    // Coordinates text is used only while a boundary flag is also set. Otherwise
                    // the TEXT chain finds no flag and skips it.
                    mIsCoordinates = true;
                }

            } else if (mEventType == XmlPullParser.END_TAG) {
                //check the end tag of a placemark
                if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.placemark))) {
                    //add into list
                    mFacilityBoundaries.add(mFacility);

                } else if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.simpledata))) {
                    // An empty field has no TEXT event, so its flag is cleared at its end tag
                    // instead of taking the next text.
                    mIsName = mIsDescription = mIsFacilityName = mIsTSC = mIsTSCDSN = mIsTSCCIV = mIsUSAGURL
                            = mIsHQ = mIsShapeLeng = mIsShapeArea = mIsUSAG = mIsXCoord = mIsYCoord = false;
                }

            } else if (mEventType == XmlPullParser.TEXT) {

                // The first flag that is set wins. Each branch clears its own flag, so whitespace
                // or other text later in the same placemark is not written into the field again.
                if (mIsName) {
                    mFacility.setName(mPullParser.getText().trim());
                    mIsName = false;
                } else if (mIsDescription) {
                    mFacility.setDescription(mPullParser.getText().trim());
                    mIsDescription = false;
                } else if (mIsFacilityName) {
                    mFacility.setFacilityName(mPullParser.getText().trim());
                    mIsFacilityName = false;
                } else if (mIsTSC) {
                    mFacility.setTSC(mPullParser.getText().trim());
                    mIsTSC = false;
                } else if (mIsTSCDSN) {
                    // setTSCDSN stores "" when the trimmed text is "-NULL-".
                    mFacility.setTSCDSN(mPullParser.getText().trim());
                    mIsTSCDSN = false;
                } else if (mIsTSCCIV) {
                    mFacility.setTSCCIV(mPullParser.getText().trim());
                    mIsTSCCIV = false;
                } else if (mIsUSAGURL) {
                    mFacility.setUSAGURL(mPullParser.getText().trim());
                    mIsUSAGURL = false;
                } else if (mIsHQ) {
                    mFacility.setHQ(mPullParser.getText().trim());
                    mIsHQ = false;
                } else if (mIsShapeLeng) {
                    // Double.parseDouble throws a NumberFormatException for text that is not a
                    // number, and nothing here catches it, so it ends the whole parse. The text
                    // "12.5" is stored as 12.5.
                    mFacility.setShapeLeng(Double.parseDouble(mPullParser.getText().trim()));
                    mIsShapeLeng = false;
                } else if (mIsShapeArea) {
                    mFacility.setShapeArea(Double.parseDouble(mPullParser.getText().trim()));
                    mIsShapeArea = false;
                } else if (mIsUSAG) {
                    mFacility.setUSAG(mPullParser.getText().trim());
                    mIsUSAG = false;
                } else if (mIsXCoord) {
                    mFacility.setXCoord(Double.parseDouble(mPullParser.getText().trim()));
                    mIsXCoord = false;
                } else if (mIsYCoord) {
                    mFacility.setYCoord(Double.parseDouble(mPullParser.getText().trim()));
                    mIsYCoord = false;
                } else if (mIsOuterBoundary && mIsCoordinates) {
                    String mCoord = mPullParser.getText().trim();
                    // Each run of whitespace between coordinate tuples becomes one ';', so "1,2,0
                    // 3,4,0" becomes "1,2,0;3,4,0".
                    mCoord = mCoord.replaceAll("\\s+", ";");
                    // When the placemark already has outer ring text, the new ring is added after
                    // a '|' rather than replacing it. "1,2,0;3,4,0" then "5,6,0" gives
                    // "1,2,0;3,4,0|5,6,0".
                    if (mFacility.getPolygonOuterCoord() != null && mFacility.getPolygonOuterCoord().length() > 0) {
                        mCoord = mFacility.getPolygonOuterCoord() + "|" + mCoord;
                    }
                    mFacility.setPolygonOuterCoord(mCoord);

                    // Both flags are cleared so that later text in the placemark is not appended
                    // as a ring. Each further ring needs new boundary and coordinates start tags.
                    mIsOuterBoundary = false;
                    mIsCoordinates = false;
                } else if (mIsInnerBoundary && mIsCoordinates) {
                    // Handled the same way as the outer ring, but the text goes into
                    // polygonInnerCoord.
                    String mCoord = mPullParser.getText().trim();
                    mCoord = mCoord.replaceAll("\\s+", ";");
                    if (mFacility.getPolygonInnerCoord() != null && mFacility.getPolygonInnerCoord().length() > 0) {
                        mCoord = mFacility.getPolygonInnerCoord() + "|" + mCoord;
                    }
                    mFacility.setPolygonInnerCoord(mCoord);

                    mIsInnerBoundary = false;
                    mIsCoordinates = false;
                }
            }

            mEventType = mPullParser.next();

        } while (mEventType != XmlPullParser.END_DOCUMENT);

        // The list is in document order, one entry for each placemark end tag.
        return mFacilityBoundaries;
    }


    /**
     * Method which parse the refuel points file
     * and add each one projected into a local object of the model
     *
     * @param mContext Context object
     * @return a list of refuel points
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static ArrayList<RefuelPoint> parseRefuelPointsXML(Context mContext) throws IOException, XmlPullParserException {

        // Once any folder start tag has been seen, this flag is never cleared. Refuel points are
        // only created after it.
        boolean mIsFeaturesFolder = false;
        boolean mIsExtendedData = false;
        boolean mIsName = false;
        boolean mIsDescription = false;
        boolean mIsXCoord = false;
        boolean mIsYCoord = false;
        boolean mIsStreet = false;
        boolean mIsCity = false;
        boolean mIsPostcode = false;
        boolean mIsPoint = false;

        // Holds the point most recently created at an ExtendedData start tag. TEXT events keep
        // writing into it even after it has been added to the list.
        RefuelPoint mRefuelPoint = null;
        ArrayList<RefuelPoint> mRefuelPoints = new ArrayList<>();

        XmlPullParserFactory mPullParserFactory = XmlPullParserFactory.newInstance();
        mPullParserFactory.setNamespaceAware(true);

        XmlPullParser mPullParser = mPullParserFactory.newPullParser();

        String mXmlString = Utils.getString(mContext.getAssets().open("fuel_pts_2016.kml", AssetManager.ACCESS_UNKNOWN));
        StringReader mReader = new StringReader(mXmlString);
        mPullParser.setInput(mReader);

        int mEventType = mPullParser.getEventType();
        do {
            if (mEventType == XmlPullParser.START_DOCUMENT) {

            } else if (mEventType == XmlPullParser.START_TAG) {
                if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.folder))) {
                    mIsFeaturesFolder = true;

                } else if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.extended_data))) {
                    // Notes that the next end tag of any element should add the current point to
                    // the list.
                    mIsExtendedData = true;

                    // Outside a folder no new object is made, so mRefuelPoint keeps whatever it
                    // held before (null at first).
                    if (mIsFeaturesFolder)
                        mRefuelPoint = new RefuelPoint();


                } else if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.simpledata))) {

                    // The field is picked from the first attribute value, as in parseFacilityXML.
                    if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.name))) {
                        mIsName = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.description))) {
                        mIsDescription = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.xcoord))) {
                        mIsXCoord = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.ycoord))) {
                        mIsYCoord = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.street))) {
                        mIsStreet = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.city))) {
                        mIsCity = true;
                    } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.postcode))) {
                        mIsPostcode = true;
                    }
                }

            } else if (mEventType == XmlPullParser.END_TAG) {
                // As for facilities, an empty field's flag is cleared at its end tag.
                if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.simpledata))) {
                    // Clears the field flags so that an empty field does not take the text of a
                    // later element.
                    mIsName = mIsDescription = mIsXCoord = mIsYCoord = mIsStreet = mIsCity = mIsPostcode = false;
                }
                // This check runs on any end tag, not only the ExtendedData end tag. Usually that
                // means the first SimpleData end tag, which adds the point after only its first
                // field is set. The later fields are still written into the same object through
                // mRefuelPoint, so the entry in the list ends up complete.
                if (mIsExtendedData) {
                    mRefuelPoints.add(mRefuelPoint);
                    mIsExtendedData = false;
                } else if (mIsPoint) {
                    mIsPoint = false;
                } else if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.folder))) {
                    // Parsing stops at the first folder end tag that is not taken by the branches
                    // above, and it returns the points read so far. Anything after that folder is
                    // not read.
                    return mRefuelPoints;
                }

            } else if (mEventType == XmlPullParser.TEXT) {
                if (mIsName) {
                    mRefuelPoint.setName(mPullParser.getText().trim());
                    mIsName = false;
                } else if (mIsDescription) {
                    mRefuelPoint.setDescription(mPullParser.getText().trim());
                    mIsDescription = false;
                } else if (mIsXCoord) {
                    mRefuelPoint.setXCoord(Double.parseDouble(mPullParser.getText().trim()));
                    mIsXCoord = false;
                } else if (mIsYCoord) {
                    mRefuelPoint.setYCoord(Double.parseDouble(mPullParser.getText().trim()));
                    mIsYCoord = false;
                } else if (mIsStreet) {
                    mRefuelPoint.setStreet(mPullParser.getText().trim());
                    mIsStreet = false;
                } else if (mIsCity) {
                    mRefuelPoint.setCity(mPullParser.getText().trim());
                    mIsCity = false;
                } else if (mIsPostcode) {

                    try {
                        // Postcode text that is not a whole number, such as "AB12", is stored as 0
                        // instead of ending the parse.
                        mRefuelPoint.setPostcode(Integer.parseInt(mPullParser.getText().trim()));
                    } catch (Exception mE) {
                        mRefuelPoint.setPostcode(0);
                    }

                    mIsPostcode = false;
                }
            }

            mEventType = mPullParser.next();

        } while (mEventType != XmlPullParser.END_DOCUMENT);

        // Reached only when no folder end tag returned earlier.
        return mRefuelPoints;
    }

    /**
     * Method which parse the provided gates kml file
     * and saves each gate as a local object
     *
     * @param mContext Context reference
     * @return a list of gates included in the latter kml file
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static ArrayList<Gate> parseGatesXML(Context mContext) throws IOException, XmlPullParserException {

        // These flags work as in parseRefuelPointsXML, except that there is no folder flag. Gates
        // are created at every ExtendedData start tag.
        boolean mIsExtendedData = false;
        boolean mIsName = false;
        boolean mIsDescription = false;
        boolean mIsXCOORD = false;
        boolean mIsYCOORD = false;
        boolean mIsFacName = false;
        boolean mIsGateName = false;

        Gate mGate = null;
        ArrayList<Gate> mGates = new ArrayList<>();

        XmlPullParserFactory mPullParserFactory = XmlPullParserFactory.newInstance();
        mPullParserFactory.setNamespaceAware(true);

        XmlPullParser mPullParser = mPullParserFactory.newPullParser();

        // The asset is read into a String and parsed in the same way as the other two files.
        String mXmlString = Utils.getString(mContext.getAssets().open("gates_2016.kml", AssetManager.ACCESS_UNKNOWN));
        StringReader mReader = new StringReader(mXmlString);
        mPullParser.setInput(mReader);

        int mEventType = mPullParser.getEventType();
        do {
            // The try covers one event at a time. A bad number, a SimpleData tag without
            // attributes, or a call on a null mGate is printed, and the loop goes on with the next
            // event.
            try {
                if (mEventType == XmlPullParser.START_DOCUMENT) {

                } else if (mEventType == XmlPullParser.START_TAG) {
                    if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.extended_data))) {
                        mIsExtendedData = true;
                        // A new gate is made for each ExtendedData start tag, anywhere in the
                        // document.
                        mGate = new Gate();


                    } else if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.simpledata))) {

                        if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.name))) {
                            mIsName = true;
                        } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.description))) {
                            mIsDescription = true;
                        } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.xcoord))) {
                            mIsXCOORD = true;
                        } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.ycoord))) {
                            mIsYCOORD = true;
                        } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.facility_name))) {
                            mIsFacName = true;
                        } else if (mPullParser.getAttributeValue(0).equalsIgnoreCase(mContext.getResources().getString(R.string.gate_name))) {
                            mIsGateName = true;
                        }
                    }

                } else if (mEventType == XmlPullParser.END_TAG) {
                    // As with refuel points, the first end tag of any element after ExtendedData
                    // adds the gate. The fields that follow are still written into the same object
                    // through mGate.
                    if (mIsExtendedData) {
                        mGates.add(mGate);
                        mIsExtendedData = false;
                    }
                    // As for facilities, an empty or unreadable field's flag is cleared at its end
                    // tag.
                    if (mPullParser.getName().equalsIgnoreCase(mContext.getResources().getString(R.string.simpledata))) {
                        mIsName = mIsDescription = mIsXCOORD = mIsYCOORD = mIsFacName = mIsGateName = false;
                    }
                } else if (mEventType == XmlPullParser.TEXT) {
                    if (mIsName) {
                        mGate.setName(mPullParser.getText().trim());
                        mIsName = false;
                    } else if (mIsDescription) {
                        mGate.setDescription(mPullParser.getText().trim());
                        mIsDescription = false;
                    } else if (mIsXCOORD) {
                        // A NumberFormatException here is caught below, so the coordinate keeps
                        // its default value. The flag is still cleared at the SimpleData end tag.
                        mGate.setXCoord(Double.parseDouble(mPullParser.getText().trim()));
                        mIsXCOORD = false;
                    } else if (mIsYCOORD) {
                        mGate.setYCoord(Double.parseDouble(mPullParser.getText().trim()));
                        mIsYCOORD = false;
                    } else if (mIsFacName) {
                        mGate.setFacilityName(mPullParser.getText().trim());
                        mIsFacName = false;
                    } else if (mIsGateName) {
                        mGate.setGateName(mPullParser.getText().trim());
                        mIsGateName = false;
                    }
                }

            } catch (Exception mE) {
                mE.printStackTrace();
            }
            // next() sits after the catch, so a failed event is skipped rather than handled again.
            mEventType = mPullParser.next();
        } while (mEventType != XmlPullParser.END_DOCUMENT);

        // Holds one entry for each ExtendedData element that was followed by an end tag, in
        // document order.
        return mGates;
    }

}
