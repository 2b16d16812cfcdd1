/*
 * Parses an XML ad response into a map from fixed keys to lists of strings. It builds a DOM with
 * coalescing on. It collects the MediaFile texts under every MediaFiles element and the first
 * Impression text. For each Companion whose width attribute is "320" or "300", it also collects
 * the size, the StaticResource or IFrameResource text, the Tracking texts and the
 * CompanionClickThrough texts. The two boolean fields are reset on each call and decide whether
 * the resource lists go into the map. With no MediaFiles element anywhere, the returned map is
 * empty.
 */
package com.ixrovex.tdv.kcpq.tools;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AdParser {

    private static final String TAG = AdParser.class.getSimpleName();

    /**
     * Set by any qualifying Companion with a StaticResource child. It gates both the
     * StaticResource and ClickThrough keys, while foundIFrameResource gates iFrameResource.
     */
    private boolean foundStaticResource = false;
    private boolean foundIFrameResource = false;

    public AdParser(){
    }

    /**
     * Parser configuration, parse and I/O exceptions propagate to the caller, and no partial map
     * is returned.
     */
    public HashMap<String, ArrayList<String>> parseInput(InputSource response)
            throws ParserConfigurationException, SAXException, IOException {

        HashMap<String, ArrayList<String>> adStats = new HashMap<String, ArrayList<String>>();
        // Resetting here keeps flags from an earlier call on the same instance from adding keys to
        // this result.
        foundStaticResource = false;
        foundIFrameResource = false;

        DocumentBuilderFactory dBuilderFactory = DocumentBuilderFactory.newInstance();
        // Coalescing merges CDATA sections with the text around them, so item(0) of an element's
        // children holds its whole value, including surrounding whitespace.
        dBuilderFactory.setCoalescing(true);
        DocumentBuilder documentBuilder = dBuilderFactory.newDocumentBuilder();
        // Never resolve external entities from the ad response
        documentBuilder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // The empty reader makes every external entity expand to no text at all.
                return new InputSource(new StringReader(""));
            }
        });
        Document dom = documentBuilder.parse(response);

        Element docElement = dom.getDocumentElement();
        Log.d("Root Element", docElement.getTagName());

        ArrayList<String> mediaFileList = new ArrayList<String>();
        ArrayList<String> trackingEventsList = new ArrayList<String>();
        String key;

        // getElementsByTagName matches at any depth below the root, not only direct children.
        NodeList nodeListMedia = docElement.getElementsByTagName("MediaFiles");

        // Impression, tracking and companion data are only gathered when at least one MediaFiles
        // element exists.
        if (nodeListMedia.getLength() != 0) {
            for(int l = 0; l < nodeListMedia.getLength(); l++) {
                NodeList childrenMedia = nodeListMedia.item(l).getChildNodes();

                for(int m = 0; m < childrenMedia.getLength(); m++) {
                    // Only direct children are checked, and the name test skips the whitespace
                    // text nodes between elements.
                    if (childrenMedia.item(m).getNodeName().equals("MediaFile")) {
                        Node childNode = childrenMedia.item(m);
                        mediaFileList.add(childNode.getChildNodes().item(0).getNodeValue());
                    }
                }
            }

            // Only the first Impression in document order is used. Its text heads the tracking
            // list, ahead of every Tracking text.
            Node impressionUrl = docElement.getElementsByTagName("Impression").item(0);
            if(impressionUrl != null){
                trackingEventsList.add(impressionUrl.getChildNodes().item(0).getNodeValue());
            }

            adStats.put("MediaList", mediaFileList);

            ArrayList<String> staticResourceList = new ArrayList<String>();
            ArrayList<String> clickThroughList = new ArrayList<String>();
            ArrayList<String> iFrameResourceList = new ArrayList<String>();
            ArrayList<String> imageAttributes = new ArrayList<String>();

            NodeList nodeListCompanion = docElement.getElementsByTagName("Companion");

            for(int i = 0; i < nodeListCompanion.getLength(); i++) {
                // The width must equal the string exactly, so "320px" or " 320" does not qualify,
                // and companions of any other size are skipped entirely.
                if(nodeListCompanion.item(i).getAttributes().getNamedItem("width").getNodeValue().equals(String.valueOf(320)) ||
                        nodeListCompanion.item(i).getAttributes().getNamedItem("width").getNodeValue().equals(String.valueOf(300))){
                    // Width and height are appended as pairs in document order. For example,
                    // companions 320x50 then 300x250 give [320, 50, 300, 250].
                    imageAttributes.add(nodeListCompanion.item(i).getAttributes().getNamedItem("width").getNodeValue());
                    imageAttributes.add(nodeListCompanion.item(i).getAttributes().getNamedItem("height").getNodeValue());

                    NodeList children = nodeListCompanion.item(i).getChildNodes();

                    for(int j = 0; j < children.getLength(); j++) {
                        // A companion holding both resource types adds each to its own list, since
                        // each child is tested separately.
                        if(children.item(j).getNodeName().equals("StaticResource")) {
                            Node childNode = children.item(j);
                            staticResourceList.add(childNode.getChildNodes().item(0).getNodeValue());
                            foundStaticResource = true;
                        } else if(children.item(j).getNodeName().equals("IFrameResource")){
                            Node childFrameNode = children.item(j);
                            iFrameResourceList.add(childFrameNode.getChildNodes().item(0).getNodeValue());
                            foundIFrameResource = true;
                        }

                        if(children.item(j).getNodeName().equals("TrackingEvents")){
                            NodeList trackingNode = children.item(j).getChildNodes();
                            // Only the Tracking text is kept; its attributes are not read.
                            for(int k = 0; k < trackingNode.getLength(); k++){
                                if(trackingNode.item(k).getNodeName().equals("Tracking")){
                                    Node childTrackingNode = trackingNode.item(k);
                                    key = childTrackingNode.getChildNodes().item(0).getNodeValue();
                                    trackingEventsList.add(key);
                                }
                            }
                        }

                        if(children.item(j).getNodeName().equals("CompanionClickThrough")){
                            Node clickNode = children.item(j);
                            clickThroughList.add(clickNode.getChildNodes().item(0).getNodeValue());
                        }
                    }
                }
            }

            // Click-through URLs are put only alongside static resources, so with only iframe
            // companions the collected clickThroughList is left out of the map.
            if(foundStaticResource == true){
                adStats.put("StaticResource", staticResourceList);
                adStats.put("ClickThrough",clickThroughList);
            }
            if(foundIFrameResource == true){
                adStats.put("iFrameResource",iFrameResourceList);
            }

            // These two keys are put whenever MediaFiles exists, even if the lists are empty.
            adStats.put("TrackingUrl",trackingEventsList);
            adStats.put("ImageAttributes", imageAttributes);
        }

        return adStats;
    }
}
