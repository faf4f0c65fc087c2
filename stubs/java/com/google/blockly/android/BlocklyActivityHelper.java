/*
 * Stand-in for Blockly for Android's BlocklyActivityHelper (the library is not served): reads the
 * block definitions and the toolbox from the assets, fills the toolbox view with a button for each
 * block type of each category, and holds the controller.
 */
package com.google.blockly.android;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.blockly.android.control.BlocklyController;
import com.google.blockly.model.BlockFactory;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

public class BlocklyActivityHelper {
    private final BlocklyController mController;

    public BlocklyActivityHelper(Context context, String toolboxPath, List<String> blockDefinitionsJsonPaths,
                                 LinearLayout toolboxView, ScrollView scrollView, LinearLayout workspaceView) {
        BlockFactory factory = new BlockFactory();
        try {
            for (String path : blockDefinitionsJsonPaths) {
                try (InputStream in = context.getAssets().open(path)) {
                    factory.addJsonDefinitions(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                }
            }
            mController = new BlocklyController(context, factory, scrollView, workspaceView);
            try (InputStream in = context.getAssets().open(toolboxPath)) {
                for (Element category : new SAXReader().read(in).getRootElement().elements("category")) {
                    TextView title = new TextView(context);
                    title.setText(category.attributeValue("name"));
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    toolboxView.addView(title);
                    for (Element block : category.elements("block")) {
                        String type = block.attributeValue("type");
                        // Each block type becomes a plain button that adds one block of that type
                        // through the controller; Blockly's own toolbox shows draggable block
                        // views in a flyout instead.
                        Button button = new Button(context);
                        button.setText(factory.getLabel(type));
                        button.setTag(type);
                        button.setOnClickListener(v -> mController.addBlock(type));
                        toolboxView.addView(button);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the toolbox or the block definitions", e);
        }
    }

    public BlocklyController getController() {
        return mController;
    }
}
