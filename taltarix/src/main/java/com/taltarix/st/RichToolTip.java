/*
 * Tooltip that shows its tip text through a transparent, read-only JTextArea placed in a
 * BorderLayout, so text with line breaks spans several lines. setTipText copies the text into the
 * area, the layout sizes the tip, and paintComponent draws the area itself.
 */
package com.taltarix.st;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JTextArea;
import javax.swing.JToolTip;

/**
 * Implementation of the tooltip - text object.
 */
class RichToolTip extends JToolTip {
    private final STPanel2 owner;
    private BorderLayout layout;
    private JTextArea textArea;
    
    public void paintComponent(Graphics graphics) {
        graphics.setColor(getBackground());
        graphics.fillRect(0, 0, getWidth(), getHeight());

        // A graphics translated and clipped to the area's bounds draws the text where the layout
        // placed it.
        Graphics g = graphics.create(textArea.getX(), textArea.getY(),
                                     textArea.getWidth(), textArea.getHeight());
        textArea.paint(g);
        g.dispose();
    }

    public Dimension getPreferredSize() {
        return layout.preferredLayoutSize(this);
    }
    
    public void setFont(Font font) {
        super.setFont(font);
        // The superclass constructor can call setFont before textArea is assigned, so it may still
        // be null here.
        if (textArea != null) {
            textArea.setFont(font);
        }
    }

    public void setTipText(String text) {
        super.setTipText(text);
        textArea.setText(text);
    }
    
    /** constructor */
    public RichToolTip(STPanel2 panel) {
        owner = panel;

        textArea = new JTextArea();
        textArea.setOpaque(false);
        textArea.setEditable(false);

        setLayout(layout = new BorderLayout());
        add(textArea, BorderLayout.CENTER);
    }
}
