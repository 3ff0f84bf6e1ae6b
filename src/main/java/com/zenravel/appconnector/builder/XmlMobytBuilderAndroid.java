/*
 * Builds mobyt JSON objects from XML nodes: each node matching the entity path becomes one mobyt,
 * optionally limited to a page set by start and max. Each mapping field's strings are read from
 * the node's child elements or attributes by searchValue and adjusted by an optional
 * ICustomParser. They are then converted by the base class getValue and stored with the shared
 * field helpers. No field is used as the mobyt uid, so createMobyt gives every mobyt a random UUID
 * before the customiser runs.
 */
package com.zenravel.appconnector.builder;

import android.util.Log;

import com.zenravel.appconnector.parser.XmlParserAndroid;
import com.zenravel.connector.model.mapping.MappingFamily;
import com.zenravel.connector.model.mapping.MappingField;
import com.zenravel.connector.model.mapping.MappingValue;
import com.zenravel.parser.builder.ICustomParser;
import com.zenravel.parser.exception.ParserException;
import com.zenravel.parser.model.Parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class XmlMobytBuilderAndroid extends MobytBuilder {

    private final String TAG = "XmlMobytBuilderAndroid";

    @Override
    public List<JSONObject> parseMobyt(Parser parser, String entity, MappingFamily mFamily, String feedId, int start, int max) throws ParserException {
        List<JSONObject> mobyts = new ArrayList<JSONObject>();
        List<Node> nodes = (List<Node>) parser.getElements(entity);

        JSONObject mbf;
        JSONArray mbfArray;
        Object value;

        ICustomParser custom = null;

        if (nodes != null) {
            try {
                Log.d(TAG, "found " + nodes.size() + " items");
                // Paging applies only when max is positive and smaller than the node count. With
                // 10 nodes, start 8 and max 3, to is 11 and is clipped to 10, which keeps nodes 8
                // and 9. start must lie within 0 and the node count, or subList throws outside
                // this catch.
                if( max > 0 && max < nodes.size() ){
                    int to = start + max;
                    if( to > nodes.size() ){
                        to = nodes.size();
                    }
                    nodes = nodes.subList( start, to );
                }

                // One failing node aborts the whole call: a JSONException becomes a
                // ParserException, and other exceptions propagate.
                for (Node item : nodes) {
                    JSONObject m = initMobytAttributes(mFamily.getFamId());
                    mbfArray = new JSONArray();
                    for (MappingField mf : mFamily.getFields()) {
                        mbf = initMobytFieldAttributes(mf.getFid(), mf.getFidtype());

                        if (customs != null) {
                            custom = customs.get(mf.getFid());
                        }

                        value = getValue(mf, item, entity, parser, custom);
                        setMobytFieldValue(mbf, value);

                        // titleId must be set, because compareTo throws on a null titleId.
                        if (mf.getFid().compareTo(titleId) == 0 && mbf.has("value")) {
                            m.put("title", mbf.get("value"));
                        }

                        addMobytField(mbfArray, mbf);
                        custom = null;
                    }

                    JSONObject mobyt = createMobyt(m, mbfArray);
                    if (customiser != null) {

                        customiser.mobytCustomiser(mobyt);
                    }
                    mobyts.add(mobyt);
                }

            } catch (JSONException e) {
                Log.e(TAG, "[parseMobyt] Failed to build jsonMobyt, entitry : " + entity, e);
                throw new ParserException("Failed to build jsonMobyt");
            }
        }

        return mobyts;
    }

    public Object getValue(MappingField mf, Node elt, String entity, Parser parser, ICustomParser custom) throws ParserException {
        List<MappingValue> values = mf.getValues();
        ArrayList<String> items = new ArrayList<String>();
        for (MappingValue mappingValue : values) {
            // The parser must be an XmlParserAndroid, or this cast throws ClassCastException.
            searchValue(mappingValue.getName(), entity, (XmlParserAndroid) parser, elt, items);
        }

        if (custom != null) {
            custom.executeCustom(parser, elt, items, mf.getFid());
        }

        return getValue(items, mf.getFidtype(), mf.getConcat());
    }

    protected void searchValue(String valueName, String entity, XmlParserAndroid parser, Node elt, ArrayList<String> items) throws ParserException {
        // Replaces the first literal occurrence of the entity with ".", making the path relative
        // to the current node. For example, entity "list/item" turns "list/item/@id" into "./@id".
        String name = valueName.replaceFirst(Pattern.quote(entity), ".");
        // Any "@" selects an attribute lookup, and only the first matching attribute's text is
        // kept.
        if (name.contains("@")) {
            List<Node> attrs = parser.getAttributes(name, elt);
            if (attrs != null && attrs.size() > 0)
                items.add(attrs.get(0).getTextContent());
        } else {
            List<Node> nodes = parser.getElements(name, elt);
            if (nodes != null && nodes.size() > 0) {
                if (nodes.size() > 1) {
                    for (Node e : nodes) {
                        if (e != null)
                            items.add(e.getTextContent());
                    }
                } else {
                    items.add(nodes.get(0).getTextContent());
                }

            }
        }
    }

    @Override
    public Object getValue(String entity, Parser parser) throws ParserException {
        Log.d(TAG, "getValue entity: " + entity);
        return null;
    }
}
