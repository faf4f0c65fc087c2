/*
 * Stand-in for Blockly for Android's BlockFactory (the library is not served): the block types of
 * JSON block definitions (type, messageN/argsN with field_dropdown and input_statement arguments,
 * previousStatement, nextStatement, colour) and new blocks of those types.
 */
package com.google.blockly.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlockFactory {
    private static final Pattern ARG = Pattern.compile("%(\\d+)");
    private static final Pattern SPACED_ARG = Pattern.compile("\\s*%\\d+\\s*");

    private final Map<String, JSONObject> mDefinitions = new HashMap<>();

    /**
     * Adds the definitions of a JSON array of block definitions.
     */
    public void addJsonDefinitions(String json) throws JSONException {
        JSONArray definitions = new JSONArray(json);
        for (int i = 0; i < definitions.length(); i++) {
            JSONObject definition = definitions.getJSONObject(i);
            mDefinitions.put(definition.getString("type"), definition);
        }
    }

    /**
     * A new block of the type, with the id; its fields hold their first options.
     */
    public Block obtainBlock(String type, String id) {
        JSONObject definition = mDefinitions.get(type);
        if (definition == null) {
            throw new IllegalArgumentException("No block definition for type " + type);
        }
        Block block = new Block(type, id, definition.optInt("colour"),
                definition.has("previousStatement"), definition.has("nextStatement"));
        for (int i = 0; definition.has("message" + i); i++) {
            String message = definition.optString("message" + i);
            JSONArray args = definition.optJSONArray("args" + i);
            List<Object> row = new ArrayList<>();
            Matcher matcher = ARG.matcher(message);
            int from = 0;
            while (matcher.find()) {
                addLabel(row, message.substring(from, matcher.start()));
                JSONObject arg = args.optJSONObject(Integer.parseInt(matcher.group(1)) - 1);
                String name = arg.optString("name");
                if ("field_dropdown".equals(arg.optString("type"))) {
                    JSONArray options = arg.optJSONArray("options");
                    List<String> displayNames = new ArrayList<>();
                    List<String> values = new ArrayList<>();
                    for (int j = 0; j < options.length(); j++) {
                        displayNames.add(options.optJSONArray(j).optString(0));
                        values.add(options.optJSONArray(j).optString(1));
                    }
                    row.add(new FieldDropdown(name, displayNames, values));
                } else if ("input_statement".equals(arg.optString("type"))) {
                    row.add(new Connection(block, name));
                }
                from = matcher.end();
            }
            addLabel(row, message.substring(from));
            block.getRows().add(row);
        }
        return block;
    }

    /**
     * The text of the type's first message without its arguments, as the toolbox shows the type.
     */
    public String getLabel(String type) {
        return SPACED_ARG.matcher(mDefinitions.get(type).optString("message0")).replaceAll(" ").trim();
    }

    private static void addLabel(List<Object> row, String text) {
        if (!text.trim().isEmpty()) {
            row.add(text.trim());
        }
    }
}
