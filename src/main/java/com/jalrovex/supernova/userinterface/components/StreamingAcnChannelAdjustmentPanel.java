/*
 * Shows a vertical slider for one DMX channel, or for two channels combined into one 16-bit value.
 * The slider holds the current value. Its change handler splits that value into primary and
 * secondary bytes, refreshes the readout label in the configured display mode, and forwards a
 * ChangeEvent whose source is this panel to a single listener. Clicking the readout swaps it for a
 * text field that accepts decimal, "0x" hex or percent input, applied on Enter or on focus loss.
 * setPrimarySlot must run before setSecondarySlot, because setSecondarySlot reads the primary
 * slot's label id.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.DmxSlot;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.config.ConfigurationManager;

import java.awt.Font;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.codec.binary.Hex;

/**
 * Class to display a DMX channel slider.
 */
public class StreamingAcnChannelAdjustmentPanel extends JPanel implements ChangeListener, Comparable {

    /**
     * Channel numbers default to 1 until setPrimarySlot or setSecondarySlot supplies them. The two
     * channel values are single bytes from 0 to 255.
     */
    private int primaryChannel = 1;
    private int secondaryChannel = 1;
    private int primaryChannelValue = 0;
    private int secondaryChannelValue = 0;
    private ChangeListener listener;
    private JLabel channelLabel;
    private JLabel dmxChannelValueLabel;
    private JSlider dmxChannelValueSlider;
    private JTextField dmxChannelValueTextField;

    /** Creates new form StreamingAcnChannelAdjustmentPanel */
    public StreamingAcnChannelAdjustmentPanel(ChangeListener listener) {
        initComponents();

        // The HUD slider UI replaces the default look. setPrimarySlot and setSecondarySlot later
        // cast getUI() back to HudSliderUI, so the slider must keep this UI.
        dmxChannelValueSlider.setUI(new HudSliderUI(dmxChannelValueSlider));

        // The text field stays hidden until the readout label is clicked.
        dmxChannelValueTextField.setVisible(false);

        dmxChannelValueSlider.setOpaque(false);
        dmxChannelValueLabel.setText("" + dmxChannelValueSlider.getValue());
        // The listener added in initComponents notifies the outer listener once per slider change.
        // A null argument leaves the listener unset. Only one outer listener is ever held.
        if (listener != null) {
            this.listener = listener;
        }
        // These overwrite the font and alignment applied from resources in initComponents.
        dmxChannelValueTextField.setFont(Font.decode("Tahoma-PLAIN-9"));
        dmxChannelValueTextField.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);

        // set label value correctly depending on display mode
        setLabelValue();
    }

    @Override
    public void setEnabled(boolean enabled) {
        dmxChannelValueSlider.setEnabled(enabled);
        if (!enabled) {
            // Disabling blanks the channel label. Re-enabling does not restore the text;
            // setPrimarySlot has to set it again.
            channelLabel.setText(" ");
        }
    }

    public boolean hasSecondaryChannel() {
        // 16-bit mode is defined only by a secondary slot being present. Only setSecondarySlot
        // sets that slot, and setPrimarySlot does not clear it.
        return secondarySlot != null;
    }

    /** Creates new form StreamingAcnChannelAdjustmentPanel */
    public StreamingAcnChannelAdjustmentPanel() {
        this(null);
    }

    public void addChangeListener(ChangeListener listener) {
        // Replaces any earlier listener, since only one is held.
        this.listener = listener;
    }

    public int getPrimaryChannel() {
        return primaryChannel;
    }

    public int getSecondaryChannel() {
        return secondaryChannel;
    }

    public int getPrimaryChannelValue() {
        return primaryChannelValue;
    }

    public void setPrimaryChannelValue(int value) {
        // For example, 300 becomes 44. Changing the slider runs the change handler, which
        // recomputes both byte fields from the slider.
        value = value & 0x000000ff; // filter out all but lowest 8 bits
        primaryChannelValue = value;
        if (hasSecondaryChannel()) {
            // The new value becomes the high byte next to the current low byte, so primary 18 with
            // secondary 52 gives 4660.
            dmxChannelValueSlider.setValue((value << 8) | secondaryChannelValue);
        } else {
            dmxChannelValueSlider.setValue(value);
        }

    }

    public int getSecondaryChannelValue() {
        return secondaryChannelValue;
    }

    public void setSecondaryChannelValue(int value) {
        value = value & 0x000000ff; // filter out all but lowest 8 bits
        secondaryChannelValue = value;
        // This always writes the combined form: primary 18 with value 52 gives 4660.
        dmxChannelValueSlider.setValue((primaryChannelValue << 8) | value);

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        channelLabel = new javax.swing.JLabel();
        dmxChannelValueSlider = new javax.swing.JSlider();
        dmxChannelValueLabel = new javax.swing.JLabel();
        dmxChannelValueTextField = com.explodingpixels.macwidgets.HudWidgetFactory.createHudTextField("");

        setName("Form"); // NOI18N
        setOpaque(false);

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(StreamingAcnChannelAdjustmentPanel.class);
        channelLabel.setBackground(resourceMap.getColor("channelLabel.background")); // NOI18N
        channelLabel.setFont(resourceMap.getFont("channelLabel.font")); // NOI18N
        channelLabel.setForeground(resourceMap.getColor("channelLabel.foreground")); // NOI18N
        channelLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        channelLabel.setText(resourceMap.getString("channelLabel.text")); // NOI18N
        channelLabel.setName("channelLabel"); // NOI18N

        // The 8-bit range. setSecondarySlot raises it to 65535 and setPrimarySlot lowers it again
        // when there is no secondary slot.
        dmxChannelValueSlider.setMaximum(255);
        dmxChannelValueSlider.setOrientation(javax.swing.JSlider.VERTICAL);
        dmxChannelValueSlider.setValue(0);
        dmxChannelValueSlider.setName("dmxChannelValueSlider"); // NOI18N
        // Every slider change, from dragging or from setValue, goes through
        // dmxChannelValueSliderStateChanged.
        dmxChannelValueSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                dmxChannelValueSliderStateChanged(evt);
            }
        });

        dmxChannelValueLabel.setBackground(resourceMap.getColor("dmxChannelValueLabel.background")); // NOI18N
        dmxChannelValueLabel.setFont(resourceMap.getFont("dmxChannelValueLabel.font")); // NOI18N
        dmxChannelValueLabel.setForeground(resourceMap.getColor("dmxChannelValueLabel.foreground")); // NOI18N
        dmxChannelValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dmxChannelValueLabel.setText(resourceMap.getString("dmxChannelValueLabel.text")); // NOI18N
        dmxChannelValueLabel.setName("dmxChannelValueLabel"); // NOI18N
        dmxChannelValueLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dmxChannelValueLabelMouseClicked(evt);
            }
        });

        dmxChannelValueTextField.setFont(resourceMap.getFont("dmxChannelValueTextField.font")); // NOI18N
        dmxChannelValueTextField.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dmxChannelValueTextField.setText(resourceMap.getString("dmxChannelValueTextField.text")); // NOI18N
        dmxChannelValueTextField.setName("dmxChannelValueTextField"); // NOI18N
        dmxChannelValueTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dmxChannelValueTextFieldActionPerformed(evt);
            }
        });
        dmxChannelValueTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                dmxChannelValueTextFieldFocusLost(evt);
            }
        });

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(channelLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
            .add(dmxChannelValueSlider, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
            .add(dmxChannelValueLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(dmxChannelValueTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 48, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(channelLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(dmxChannelValueSlider, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(dmxChannelValueLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(dmxChannelValueTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(14, Short.MAX_VALUE))
        );
    }

    private void dmxChannelValueSliderStateChanged(ChangeEvent evt) {

        // set label value correctly depending on display mode
        setLabelValue();
        // In 16-bit mode the primary value is the high byte and the secondary value the low byte.
        // For example, 4660 gives primary 18 and secondary 52.
        if (hasSecondaryChannel()) {
            primaryChannelValue = dmxChannelValueSlider.getValue() >> 8;
            secondaryChannelValue = dmxChannelValueSlider.getValue() & 0xFF;
        } else {
            // In 8-bit mode the secondary value keeps whatever it held before.
            primaryChannelValue = dmxChannelValueSlider.getValue();
        }
        // Forwards the change to the outer listener.
        stateChanged(null);
    }

    private void dmxChannelValueLabelMouseClicked(java.awt.event.MouseEvent evt) {
        // switch from label to text field
        dmxChannelValueLabel.setVisible(false);
        dmxChannelValueTextField.setVisible(true);

        // The field is seeded with the readout as shown, such as "50%" or "0x7F". parseTextInput
        // accepts each of those forms, so confirming the text unchanged keeps the value.
        dmxChannelValueTextField.setText(dmxChannelValueLabel.getText());
        dmxChannelValueTextField.requestFocus();
    }

    private void dmxChannelValueTextFieldActionPerformed(java.awt.event.ActionEvent evt) {

        // If parsing throws, the text field stays visible with its text so the entry can be
        // corrected. Values out of range are clamped by the slider to 0 through maxValue.
        try {
            String text = dmxChannelValueTextField.getText();
            int value = parseTextInput(text);
            // switch from text field to label
            dmxChannelValueLabel.setVisible(true);
            dmxChannelValueTextField.setVisible(false);

            // set value
            dmxChannelValueSlider.setValue(value);
            // Notifies the listener even when the entered value equals the current one, since the
            // slider fires nothing then. When the value does change, the listener is notified
            // twice.
            stateChanged(null);
        } catch (Exception e) {
        }
}

    private void dmxChannelValueTextFieldFocusLost(java.awt.event.FocusEvent evt) {
        // Same handling as pressing Enter, so leaving the field also applies a valid entry.
        try {
            String text = dmxChannelValueTextField.getText();
            int value = parseTextInput(text);
            // switch from text field to label
            dmxChannelValueLabel.setVisible(true);
            dmxChannelValueTextField.setVisible(false);

            // set value
            dmxChannelValueSlider.setValue(value);
            stateChanged(null);
        } catch (Exception e) {
        }
}

    @Override
    public void stateChanged(ChangeEvent e) {
        // Any call, including one with a null event, forwards a fresh event whose source is this
        // panel. The listener can then read the channel values from that source.
        ChangeEvent event = new ChangeEvent(this);
        if (listener != null) {
            listener.stateChanged(event);
        }
    }
    /**
     * The slider maximum and the base for percent display and input: 255 for one channel, 65535
     * for a pair.
     */
    private int maxValue = 255;
    private DmxSlot primarySlot;

    public DmxSlot getSecondarySlot() {
        return secondarySlot;
    }

    public void setSecondarySlot(DmxSlot dmxSlot, int channel) {
        // Switches to a combined 16-bit value whose high byte is the primary value.
        maxValue = 65535;
        dmxChannelValueSlider.setMaximum(maxValue);
        this.secondarySlot = dmxSlot;
        this.secondaryChannel = channel;
        dmxSlot.getDefaultSlotValue();
        dmxChannelValueSlider.setValue(primaryChannelValue << 8);
        setLabelValue();
        ((HudSliderUI) dmxChannelValueSlider.getUI()).setSlotLabelId(this.primarySlot.getSlotLabelId());
    }

    public DmxSlot getPrimarySlot() {
        return primarySlot;
    }

    private String getFormattedLabel(String deviceLabel) {
        if (deviceLabel.length() > 12) {
            // Breaks at the last space within the first 12 characters, or at 12 if there is none.
            // For example, "Intensity Fine Control" becomes "Intensity" over "Fine Control". Text
            // after the 24th character is dropped; setPrimarySlot puts the full text in the
            // tooltip.
            int whereToSplit = deviceLabel.substring(0, 12).lastIndexOf(" ");
            if (whereToSplit == -1 || whereToSplit > 12) {
                whereToSplit = 12;
            }
            deviceLabel = "<html><center>" + deviceLabel.substring(0, whereToSplit).trim() + "<br>" + deviceLabel.substring(whereToSplit, deviceLabel.length() > 24 ? 24 : deviceLabel.length()).trim() + "</center></html>";
        }
        return deviceLabel;
    }

    public void setPrimarySlot(DmxSlot dmxSlot, int channel, int startChannelOffset) {
        this.primarySlot = dmxSlot;
        primaryChannel = channel;

        // A description longer than 12 characters gets two lines and a tooltip, and a shorter
        // non-empty one is shown as is. An empty description shows the channel number plus the
        // offset, so channel 5 with offset 1 shows "6".
        if (dmxSlot.getSlotDescription().length() > 12) {
            channelLabel.setText(getFormattedLabel(dmxSlot.getSlotDescription()));
            channelLabel.setToolTipText(dmxSlot.getSlotDescription());
        } else if (dmxSlot.getSlotDescription().length() > 0) {
            channelLabel.setText(dmxSlot.getSlotDescription());
        } else {
        	channelLabel.setText("" + (channel + startChannelOffset));
        }
        
		// When a secondary slot already exists, the 16-bit range is kept, so this may be called
		// again after setSecondarySlot.
		if (secondarySlot == null) {
            maxValue = 255;
            dmxChannelValueSlider.setMaximum(maxValue);
        }
        ((HudSliderUI) dmxChannelValueSlider.getUI()).setSlotLabelId(dmxSlot.getSlotLabelId());
    }

    public int compareTo(Object t) {
        if (t instanceof StreamingAcnChannelAdjustmentPanel) {
            // Panels are ordered by component name.
            return this.getName().compareTo(((StreamingAcnChannelAdjustmentPanel) t).getName());
        } else {
            return -10000;
        }
    }
    private DmxSlot secondarySlot = null;

    private void setLabelValue() {
        int value = dmxChannelValueSlider.getValue();
        String text = "" + value;
        // The display mode setting is read on each refresh, so a change to it shows at the next
        // slider change. Any setting other than percent or hex shows the plain decimal value.
        if (ConfigurationManager.readSettingAsString(ConfigurationManager.ConfigurationValue.DMX_MONITORING_DISPLAY).equals(ConfigurationManager.DmxDisplayMode.PERCENT.toString())) {
            // For example, 128 out of 255 is 50.196, which rounds to 50.0. Cutting at the decimal
            // point then gives "50%".
            float percent = ((float) value / (float) maxValue) * 100;
            percent = Math.round(percent);
            text = "" + percent;
            text = text.substring(0, text.indexOf("."));
            text = text + "%";
        } else if (ConfigurationManager.readSettingAsString(ConfigurationManager.ConfigurationValue.DMX_MONITORING_DISPLAY).equals(ConfigurationManager.DmxDisplayMode.HEX.toString())) {
            text = "0x";
            char[] deviceUidChar = Hex.encodeHex(Utils.shortToByteArray((short) value));
            if (hasSecondaryChannel()) {
                // In 16-bit mode every hex character produced is shown.
                text = text + String.copyValueOf(deviceUidChar).toUpperCase();
            } else {
                // An 8-bit level is the low byte: the last two characters.
                text = text + String.valueOf(deviceUidChar, 2, 2).toUpperCase();
            }
        }
        dmxChannelValueLabel.setText(text);
    }

    private int parseTextInput(String text) {
        int value = 0;
        if (text.startsWith("0x")) {
            // The length limit allows "0x" plus up to four hex digits, enough for 0xFFFF. Longer
            // text leaves the value at 0.
            if (text.length() >= 2 && text.length() <= 6) {
                try {
                    value = Integer.decode(text);
                } catch (Exception ex) {
                    // A failed decode, for example of "0x" alone, is logged and yields 0.
                    Logger.getLogger(StreamingAcnChannelAdjustmentPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else if (text.endsWith("%")) {
            text = text.replaceAll("%", "");
            int percent = Integer.parseInt(text);
            float perc = (float) percent / (float) 100;
            // The fraction of maxValue is truncated: "50%" gives 127 in 8-bit mode and 32767 in
            // 16-bit mode.
            value = (int) (maxValue * perc);
        } else {
            // Non-numeric text throws NumberFormatException to the caller, which then keeps the
            // text field open.
            value = Integer.parseInt(text);
        }
        return value;
    }
}
