/*
 * Provides a 20-pixel-high transparent strip for the bottom of a HUD window holding a plus and a
 * minus icon button, each wired to a caller-supplied listener and laid out left to right after a 3
 * px gap. Its background is painted by hand in paintComponent. When the parent window has focus, a
 * translucent gradient fills the top band and a translucent fill covers the rounded area below.
 * Without focus only the lower rounded area gets a fainter black tint. Colors, icons and the
 * corner diameter are static and shared by every instance.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.MacWidgetFactory;
import com.explodingpixels.util.PlatformUtils;
import com.explodingpixels.widgets.WindowUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class HudBottomPanel extends JPanel {

    private static final Color FONT_COLOR = new Color(255, 255, 255, 255);
    private static final Color UNFOCUSED_FONT_COLOR = new Color(0x00CCCCCC);
    private static final Color HIGHLIGHT = new Color(255, 255, 255, 25);
    /**
     * The fourth argument is alpha out of 255, so 59 is roughly 23% opaque; the gradient runs from
     * this white down to the light gray below.
     */
    private static final Color TOP_BACKGROUND_TOP = new Color(255, 255, 255, 59);
    private static final Color TOP_BACKGROUND_BOTTOM = new Color(196, 196, 196, 59);
    private static final Color BOTTOM_BACKGROUND = new Color(255,255,255,30);
    private static final Color UNFOCUSED_BACKGROUND = new Color(0,0,0,10);

    /**
     * Icons are loaded once, when the class initializes, from classpath resources; each button
     * gets a normal, hover and pressed image.
     */
    private static final Icon PLUS_ICON = new ImageIcon(
            HudBottomPanel.class.getResource("/com/jalrovex/rdm/userinterface/components/resources/plus.png"));
    private static final Icon PLUS_HOVER_ICON = new ImageIcon(
            HudBottomPanel.class.getResource("/com/jalrovex/rdm/userinterface/components/resources/plus_hover.png"));
    private static final Icon PLUS_PRESSED_ICON = new ImageIcon(
            HudBottomPanel.class.getResource("/com/jalrovex/rdm/userinterface/components/resources/plus_pressed.png"));

    private static final Icon MINUS_ICON = new ImageIcon(
            HudBottomPanel.class.getResource("/com/jalrovex/rdm/userinterface/components/resources/minus.png"));
    private static final Icon MINUS_HOVER_ICON = new ImageIcon(
            HudBottomPanel.class.getResource("/com/jalrovex/rdm/userinterface/components/resources/minus_hover.png"));
    private static final Icon MINUS_PRESSED_ICON = new ImageIcon(
            HudBottomPanel.class.getResource("/com/jalrovex/rdm/userinterface/components/resources/minus_pressed.png"));

    // swing components
    private final JButton fPlusButton = new JButton(PLUS_ICON);
    private final JButton fMinusButton = new JButton(MINUS_ICON);
    private final JComponent fSpacer;

    /**
     * Sets both the corner arc size of the painted background and, through midPointY, the height
     * of the top band.
     */
    private static int ROUNDED_RECT_DIAMETER = 16;

    public HudBottomPanel(ActionListener plusButtonActionListener, ActionListener minusButtonActionListener) {

        setOpaque(false);
        // Fixes the strip's preferred height at 20 px.
        setPreferredSize(new Dimension(-1, 20));
        
        fPlusButton.setBorder(getCloseButtonBorder());
        fPlusButton.setVerticalAlignment(SwingConstants.CENTER);
        fPlusButton.setOpaque(false);
        // Not focusable, so clicking a button does not pull keyboard focus away from the window's
        // other components.
        fPlusButton.setFocusable(false);
        fPlusButton.setBorderPainted(false);
        // With no border and no filled content area, only the icon itself is drawn.
        fPlusButton.setContentAreaFilled(false);
        fPlusButton.setRolloverIcon(PLUS_HOVER_ICON);
        fPlusButton.setPressedIcon(PLUS_PRESSED_ICON);
        fPlusButton.addActionListener(plusButtonActionListener);

        // The minus button gets the same transparent, icon-only setup as the plus button.
        fMinusButton.setBorder(getCloseButtonBorder());
        fMinusButton.setVerticalAlignment(SwingConstants.CENTER);
        fMinusButton.setOpaque(false);
        fMinusButton.setFocusable(false);
        fMinusButton.setBorderPainted(false);
        fMinusButton.setContentAreaFilled(false);
        fMinusButton.setRolloverIcon(MINUS_HOVER_ICON);
        fMinusButton.setPressedIcon(MINUS_PRESSED_ICON);
        fMinusButton.addActionListener(minusButtonActionListener);

        // Spacer width is the sum of both buttons' preferred widths.
        fSpacer = MacWidgetFactory.createSpacer(fPlusButton.getPreferredSize().width + fMinusButton.getPreferredSize().width, 0);

        
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        add(Box.createRigidArea(new Dimension(3, 0)));
        add(fPlusButton);
        add(fMinusButton);
        // The trailing glue takes up the remaining width, keeping both buttons packed at the left
        // edge.
        add(Box.createHorizontalGlue());
    }

    private void hideCloseButton() {
        fPlusButton.setVisible(false);
        fSpacer.setVisible(false);
    }

    /**
     * Adds 5 px of padding on the left on macOS and on the right on other platforms.
     */
    private Border getCloseButtonBorder() {
        return PlatformUtils.isMac()
                ? BorderFactory.createEmptyBorder(0, 5, 0, 0)
                : BorderFactory.createEmptyBorder(0, 0, 0, 5);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints on a copy so the antialiasing hint and paint changes do not leak into later
        // painting; the copy is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // With a diameter of 16 this is 16 / 2 + 3 = 11, the height of the top band.
        final int midPointY = (ROUNDED_RECT_DIAMETER / 2) + 3;

        if (WindowUtils.isParentWindowFocused(this)) {
            // draw the top portion of the HUD.
            GradientPaint paint = new GradientPaint(0, 0, TOP_BACKGROUND_TOP, 0, midPointY, TOP_BACKGROUND_BOTTOM);
            g2d.setPaint(paint);
            int bottomHeight = getHeight() - midPointY;
            // The top band is a plain full-width rectangle from y = 0 to 11, so its corners stay
            // square.
            g2d.fillRect(0, 0, getWidth(), midPointY);

            // draw the bottom portion of the HUD (fill in with solid color).
            g2d.setColor(BOTTOM_BACKGROUND);
            // A rounded rectangle over the whole panel minus the top band leaves only the lower
            // part, e.g. rows 11 to 20 of a 20-pixel strip, with rounded bottom corners.
            Area titleArea = new Area(new Area(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
            titleArea.subtract(new Area((new Rectangle(0, 0, getWidth(), midPointY))));
            g2d.fill(titleArea);
        } else {
            // When unfocused no top band is drawn; only the lower rounded area is tinted with
            // black at alpha 10.
            g2d.setColor(UNFOCUSED_BACKGROUND);
            Area titleArea = new Area(new Area(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
            titleArea.subtract(new Area((new Rectangle(0, 0, getWidth(), midPointY))));
            g2d.fill(titleArea);
        }

        g2d.dispose();

    }

}
