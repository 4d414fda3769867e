/*
 * Parses a KML document with SAX into a NavigationDataSet of TopUpPoint placemarks. startElement
 * clears the text buffer and sets a flag for the element entered. A Placemark start makes a new
 * TopUpPoint current, and its end adds that point to the data set. characters fills in the current
 * point's name, address or coordinates while the matching flag is set. getParsedData is read after
 * parsing; startDocument replaces the data set, so a reused handler starts each document empty.
 */
package com.novoda.oyster.map;

import com.novoda.oyster.provider.TopUpPoint;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NavigationSaxHandler extends DefaultHandler {

    private NavigationDataSet navigationDataSet = new NavigationDataSet();

    /**
     * Flags for the element being read; of these, only in_nametag, in_coordinatestag and
     * in_addressstag change what characters does.
     */
    private boolean in_kmltag = false;
    private boolean in_placemarktag = false;
    private boolean in_nametag = false;
    private boolean in_extendeddata = false;
    private boolean in_pointtag = false;
    private boolean in_addressstag = false;
    private boolean in_coordinatestag = false;

    /**
     * The element's text so far: a parser may deliver one element's text in several chunks.
     */
    private final StringBuilder text = new StringBuilder();

    public NavigationDataSet getParsedData() {
        return this.navigationDataSet;
    }

    @Override
    public void startDocument() throws SAXException {
        this.navigationDataSet = new NavigationDataSet();
    }

    @Override
    public void endDocument() throws SAXException {
        // Nothing to do
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Clearing here leaves the buffer holding only text from the element just entered, not
        // whitespace left between earlier elements.
        text.setLength(0);
        // Elements are matched on localName, which SAX fills in only when the parser is namespace
        // aware.
        if (localName.equals("kml")) {
            this.in_kmltag = true;
        } else if (localName.equals("Placemark")) {
            this.in_placemarktag = true;
            navigationDataSet.setCurrentPlacemark(new TopUpPoint());
        } else if (localName.equals("name")) {
            this.in_nametag = true;
        } else if (localName.equals("address")) {
            this.in_addressstag = true;
        } else if (localName.equals("ExtendedData")) {
            this.in_extendeddata = true;
        } else if (localName.equals("Point")) {
            this.in_pointtag = true;
        } else if (localName.equals("coordinates")) {
            this.in_coordinatestag = true;
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("kml")) {
            this.in_kmltag = false;
        } else if (localName.equals("Placemark")) {
            this.in_placemarktag = false;
            // The point is added only when its Placemark closes, after its child elements have set
            // its fields.
            navigationDataSet.addCurrentPlacemark();
        } else if (localName.equals("name")) {
            this.in_nametag = false;
        } else if (localName.equals("address")) {
            this.in_addressstag = false;
        } else if (localName.equals("ExtendedData")) {
            this.in_extendeddata = false;
        } else if (localName.equals("Point")) {
            this.in_pointtag = false;
        } else if (localName.equals("coordinates")) {
            this.in_coordinatestag = false;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // The chunk is appended first and the field is then rewritten from the whole buffer, so an
        // element whose text arrives in several chunks ends with its full text.
        text.append(ch, start, length);
        if (in_nametag) {
            // A name, address or coordinates element seen while no placemark is current gets a new
            // TopUpPoint to hold its value.
            if (navigationDataSet.getCurrentPlacemark() == null)
                navigationDataSet.setCurrentPlacemark(new TopUpPoint());
            navigationDataSet.getCurrentPlacemark().setName(text.toString());
        } else if (in_coordinatestag) {
            if (navigationDataSet.getCurrentPlacemark() == null)
                navigationDataSet.setCurrentPlacemark(new TopUpPoint());

            try {
                String path = text.toString();
                // KML coordinates are space-separated longitude,latitude[,altitude] tuples, and
                // only the first tuple is used. For "-0.1276,51.5072,0 -0.13,51.5,0", lngLat is
                // [-0.1276, 51.5072, 0], giving latitude 51.5072 and longitude -0.1276.
                String[] lngLat = path.trim().split(" ")[0].split(",");
                navigationDataSet.getCurrentPlacemark().setLatitude(Double.parseDouble(lngLat[1]));
                navigationDataSet.getCurrentPlacemark().setLongitude(Double.parseDouble(lngLat[0]));
            } catch (Exception e) {
                // Text that does not parse, such as a partial chunk "-0.12" with no comma, sets
                // both coordinates to 0.0 until a later chunk completes the tuple.
                navigationDataSet.getCurrentPlacemark().setLatitude(0.0);
                navigationDataSet.getCurrentPlacemark().setLongitude(0.0);
            }

        } else if (in_addressstag) {
            if (navigationDataSet.getCurrentPlacemark() == null)
                navigationDataSet.setCurrentPlacemark(new TopUpPoint());
            // Address text is stored untrimmed, unlike coordinates, which are trimmed before
            // splitting.
            navigationDataSet.getCurrentPlacemark().setAddress(text.toString());
        }
    }
}
