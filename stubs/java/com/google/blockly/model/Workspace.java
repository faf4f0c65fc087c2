/*
 * Stand-in for Blockly for Android's Workspace (the library is not served): the stacks of blocks on
 * the workspace, written to and read from Blockly XML (<xml><block type id x y><field name>,
 * <statement name>, <next>).
 */
package com.google.blockly.model;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the stack heads and maps them to and from Blockly XML with dom4j. writeBlock recurses
 * through a block's fields, then each filled statement input, then its next block. readBlock
 * rebuilds the same shape through the BlockFactory and links each child by its previous
 * connection. Only stack heads get x and y, and loadXml replaces the current stacks instead of
 * adding to them.
 */
public class Workspace {
    private final List<Block> mRootBlocks = new ArrayList<>();

    /** The first block of each stack. */
    public List<Block> getRootBlocks() {
        return mRootBlocks;
    }

    public boolean hasBlocks() {
        return !mRootBlocks.isEmpty();
    }

    public void addRootBlock(Block block) {
        mRootBlocks.add(block);
    }

    public String toXml() {
        Document document = DocumentHelper.createDocument();
        Element xml = document.addElement("xml");
        for (Block block : mRootBlocks) {
            writeBlock(xml, block)
                    .addAttribute("x", String.valueOf(block.getX()))
                    .addAttribute("y", String.valueOf(block.getY()));
        }
        return document.asXML();
    }

    /**
     * Replaces the stacks by those of the Blockly XML file.
     */
    public void loadXml(File file, BlockFactory factory) throws DocumentException {
        Element xml = new SAXReader().read(file).getRootElement();
        mRootBlocks.clear();
        for (Element element : xml.elements("block")) {
            Block block = readBlock(element, factory);
            block.setPosition(Integer.parseInt(element.attributeValue("x", "0")),
                    Integer.parseInt(element.attributeValue("y", "0")));
            mRootBlocks.add(block);
        }
    }

    private static Element writeBlock(Element parent, Block block) {
        Element element = parent.addElement("block")
                .addAttribute("type", block.getType())
                .addAttribute("id", block.getId());
        for (List<Object> row : block.getRows()) {
            for (Object part : row) {
                if (part instanceof Field) {
                    element.addElement("field").addAttribute("name", ((Field) part).getName())
                            .setText(((Field) part).getSerializedValue());
                }
            }
        }
        for (Connection input : block.getStatementConnections()) {
            if (input.getTargetBlock() != null) {
                writeBlock(element.addElement("statement").addAttribute("name", input.getInputName()),
                        input.getTargetBlock());
            }
        }
        if (block.getNextBlock() != null) {
            writeBlock(element.addElement("next"), block.getNextBlock());
        }
        return element;
    }

    private static Block readBlock(Element element, BlockFactory factory) {
        Block block = factory.obtainBlock(element.attributeValue("type"), element.attributeValue("id"));
        for (Element child : element.elements()) {
            String name = child.attributeValue("name");
            switch (child.getName()) {
                case "field":
                    block.getFieldByName(name).setFromString(child.getText());
                    break;
                case "statement":
                    for (Connection input : block.getStatementConnections()) {
                        if (input.getInputName().equals(name)) {
                            input.connect(readBlock(child.element("block"), factory).getPreviousConnection());
                        }
                    }
                    break;
                case "next":
                    block.getNextConnection().connect(readBlock(child.element("block"), factory).getPreviousConnection());
                    break;
            }
        }
        return block;
    }
}
