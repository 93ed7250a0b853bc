/*
 * JLabel that always shows the same CustomJToolTip, created once per label, bound to that label
 * and returned on every tooltip request.
 */
package com.jalrovex.supernova.userinterface.components;

import javax.swing.JLabel;
import javax.swing.JToolTip;

public class CustomJLabel extends JLabel {

    public JToolTip toolTip = new CustomJToolTip();

    public CustomJLabel() {
        this.toolTip.setComponent(this);
    }

    @Override
    public JToolTip createToolTip() {
        return toolTip;
    }

}
