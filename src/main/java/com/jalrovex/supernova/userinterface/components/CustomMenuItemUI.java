/*
 * Paints a menu item faintly: the normal item painting goes to an offscreen ARGB image the size of
 * the component, which is then drawn onto the real graphics at 10 percent opacity.
 */
package com.jalrovex.supernova.userinterface.components;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuItemUI;

class CustomMenuItemUI extends BasicMenuItemUI {

    public static ComponentUI createUI(JComponent c) {
        return new CustomMenuItemUI();
    }

    @Override
    public void paint(Graphics g, JComponent comp) {

        // BufferedImage rejects a zero width or height, so painting a zero-sized item throws here.
        BufferedImage bufimg = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bufimg.createGraphics();
        g2.setColor(g.getColor());

        super.paint(g2, comp);

        //Copy the altered version of the image onto the graphics context received
        Graphics2D gx = (Graphics2D) g;
        gx.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .10f));
        gx.drawImage(bufimg, 0, 0, null);
    }
}
