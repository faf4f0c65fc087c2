/*
 * Stand-in for Blockly for Android's BlockViewFactory (the library is not served): builds a
 * BlockView for each block of a stack (labels, a Spinner for each dropdown field, statement inputs
 * with their stacks indented below them) and keeps each view under its block's id.
 */
package com.google.blockly.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.blockly.android.control.BlocklyController;
import com.google.blockly.model.Block;
import com.google.blockly.model.Connection;
import com.google.blockly.model.FieldDropdown;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a block tree into nested Android views: buildStackViews walks a stack through each block's
 * next connection, and buildBlockView lays out each row, recursing into a statement input's stack
 * inside an indented layout. Selection is read from the controller while a view is built, so a new
 * selection shows only after the controller rebuilds. Taps go back to the controller, and spinner
 * choices go to the dropdown field.
 */
public class BlockViewFactory {
    private final Context mContext;
    private final int mPadding;
    private final Map<String, WeakReference<BlockView>> mBlockIdToView = new HashMap<>();

    public BlockViewFactory(Context context) {
        mContext = context;
        mPadding = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    /** The views last built, by block id. */
    public Map<String, WeakReference<BlockView>> getBlockIdToView2() {
        return mBlockIdToView;
    }

    /**
     * Adds to parent a view for first and for each block that follows it.
     */
    public void buildStackViews(ViewGroup parent, Block first, BlocklyController controller) {
        for (Block block = first; block != null; block = block.getNextBlock()) {
            parent.addView(buildBlockView(block, controller));
        }
    }

    private BlockView buildBlockView(final Block block, final BlocklyController controller) {
        BlockView view = new BlockView(mContext, block);
        view.setPadding(mPadding, mPadding, mPadding, mPadding);
        int colour = Color.HSVToColor(new float[]{block.getColour(), 0.45f, 0.95f});
        view.setBackground(background(colour, controller.isSelected(block.getNextConnection())));
        view.setOnClickListener(v -> controller.onBlockClicked(block));
        for (List<Object> row : block.getRows()) {
            LinearLayout line = new LinearLayout(mContext);
            line.setMinimumHeight(4 * mPadding);
            view.addView(line);
            for (Object part : row) {
                if (part instanceof String) {
                    TextView label = new TextView(mContext);
                    label.setText((String) part);
                    label.setTextColor(Color.BLACK);
                    line.addView(label);
                } else if (part instanceof FieldDropdown) {
                    line.addView(buildSpinner((FieldDropdown) part));
                } else if (part instanceof Connection) {
                    Connection input = (Connection) part;
                    line.setOnClickListener(v -> controller.select(input));
                    line.setBackground(background(colour, controller.isSelected(input)));
                    LinearLayout stack = new LinearLayout(mContext);
                    stack.setOrientation(LinearLayout.VERTICAL);
                    stack.setMinimumHeight(4 * mPadding);
                    stack.setBackgroundColor(0x66FFFFFF);
                    stack.setPadding(4 * mPadding, 0, 0, mPadding);
                    view.addView(stack);
                    buildStackViews(stack, input.getTargetBlock(), controller);
                }
            }
        }
        // A block id built twice keeps only its latest view. Only the controller's render empties
        // this map, just before a full redraw.
        mBlockIdToView.put(block.getId(), new WeakReference<>(view));
        return view;
    }

    /** The block's colour; a selected block or input is framed in black. */
    private Drawable background(int colour, boolean selected) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(colour);
        if (selected) {
            background.setStroke(mPadding / 2, Color.BLACK);
        }
        return background;
    }

    private Spinner buildSpinner(final FieldDropdown field) {
        Spinner spinner = new Spinner(mContext);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,
                android.R.layout.simple_spinner_item, field.getDisplayNames());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(field.getSelectedIndex());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                field.setSelectedIndex(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }
}
