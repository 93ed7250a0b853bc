/*
 * Shows a HUD form that reads and writes one manufacturer-specific parameter of an RdmDevice at a
 * time. The combo box lists the device's parameters. Picking one runs
 * parameterComboBoxActionPerformed, which shows the unit and sets whether the field and button are
 * editable from the parameter's command class. For readable parameters it also fetches the current
 * value from the device. The save button runs saveButtonActionPerformed, which sends the field
 * text back to the device for writable parameters. currentParameter is shared by both handlers,
 * but each reloads it from the combo box before using it.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.ManufacturerSpecificParameter;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.RdmParameters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ManufacturerSpecificCommandsHudPanel extends JPanel {

    private JLabel jLabel1;
    private JLabel jLabel2;
    private JComboBox parameterComboBox;
    private JButton saveButton;
    private JLabel unitLabel;
    private JTextField valueTextField;

    /**
     * The source of the parameter list and the fetched values, and the target of writes. It is
     * fixed for the life of the panel.
     */
    private RdmDevice device;
    /**
     * The parameter last chosen in the combo box. Both handlers overwrite it from the current
     * selection before use.
     */
    private ManufacturerSpecificParameter currentParameter;


    public ManufacturerSpecificCommandsHudPanel(RdmDevice device) {
        this.device = device;
        initComponents();

        // Selecting index 0 fires the combo box's action listener, so the first parameter's unit
        // and value are filled in before the panel is shown. This needs initComponents to have
        // attached the listener first. The device must also offer at least one parameter, since
        // index 0 must exist.
        parameterComboBox.setSelectedIndex(0);
    }

    private void initComponents() {

        // Here and again below, the model is built from the device's array of parameters, so the
        // list is a snapshot taken when the panel is created.
        parameterComboBox = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel<>(device.getManufacturerSpecificParameters()));
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        valueTextField = HudWidgetFactory.createHudTextField("");
        unitLabel = new JLabel();
        saveButton = HudWidgetFactory.createHudButton("");

        setOpaque(false);

        parameterComboBox.setModel(new DefaultComboBoxModel<>(device.getManufacturerSpecificParameters()));
        parameterComboBox.setName("parameterComboBox"); // NOI18N
        parameterComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                parameterComboBoxActionPerformed(evt);
            }
        });

        // Label fonts, colours and texts, the field's initial text and the button text come from
        // the application's resource map for this class, looked up by component-named keys.
        ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(ManufacturerSpecificCommandsHudPanel.class);
        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setForeground(resourceMap.getColor("jLabel1.foreground")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel2.setFont(resourceMap.getFont("jLabel2.font")); // NOI18N
        jLabel2.setForeground(resourceMap.getColor("jLabel2.foreground")); // NOI18N
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        valueTextField.setText(resourceMap.getString("valueTextField.text")); // NOI18N
        valueTextField.setName("valueTextField"); // NOI18N

        unitLabel.setFont(resourceMap.getFont("unitLabel.font")); // NOI18N
        unitLabel.setForeground(resourceMap.getColor("unitLabel.foreground")); // NOI18N
        unitLabel.setText(resourceMap.getString("unitLabel.text")); // NOI18N
        unitLabel.setName("unitLabel"); // NOI18N

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the two labels share a left column. It is followed by an 18-pixel gap and
        // a column holding the 205-pixel combo box, with the value field and unit label
        // right-aligned beneath it. The save button sits alone on the right after a gap of at
        // least 222 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(jLabel2))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(parameterComboBox, GroupLayout.PREFERRED_SIZE, 205, GroupLayout.PREFERRED_SIZE)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(valueTextField)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(unitLabel)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(222, Short.MAX_VALUE)
                .add(saveButton)
                .addContainerGap())
        );
        // Vertically, each label shares a baseline with its control and the rows are 18 pixels
        // apart. The bottom gap of at least 112 pixels takes up any spare height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(parameterComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(valueTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(unitLabel))
                .add(18, 18, 18)
                .add(saveButton)
                .addContainerGap(112, Short.MAX_VALUE))
        );
    }

    /**
     * JComboBox calls this on every selection, including the constructor's setSelectedIndex(0).
     */
    private void parameterComboBoxActionPerformed(ActionEvent evt) {
        this.currentParameter = (ManufacturerSpecificParameter)parameterComboBox.getSelectedItem();

        // The unit shown is the prefix text followed directly by the unit abbreviation, so a
        // prefix text k with abbreviation V reads kV.
        unitLabel.setText(this.currentParameter.getPrefix().getTextualRepresentation() + this.currentParameter.getUnit().getAbbrevation());

        // Only readable parameters are fetched. A set-only parameter enables the field and the
        // button and clears the shown value.
        if (this.currentParameter.getCommandClass().equals(RdmParameters.ParameterDescriptionCommandClass.CC_GET) ||
            this.currentParameter.getCommandClass().equals(RdmParameters.ParameterDescriptionCommandClass.CC_GET_SET)) {

            // A CC_GET parameter is read-only, so the field and button are disabled. CC_GET_SET
            // leaves both enabled so the fetched value can be edited and saved.
            valueTextField.setEnabled(!this.currentParameter.getCommandClass().equals(RdmParameters.ParameterDescriptionCommandClass.CC_GET));
            saveButton.setEnabled(!this.currentParameter.getCommandClass().equals(RdmParameters.ParameterDescriptionCommandClass.CC_GET));

            Object o = this.device.getManufacturerSpecificParameterValue(this.currentParameter, null);

            // A null result shows N/A, which keeps "no value" apart from the empty text shown for
            // set-only parameters.
            if (o != null) {
                valueTextField.setText(o.toString());
            }
            else {
                valueTextField.setText("N/A");
            }
        }
        else {
            valueTextField.setEnabled(true);
            saveButton.setEnabled(true);
            valueTextField.setText("");
        }
    }

    /**
     * Writes happen only for CC_SET and CC_GET_SET. A CC_GET parameter is skipped here, and its
     * button is also disabled by the selection handler.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        this.currentParameter = (ManufacturerSpecificParameter)parameterComboBox.getSelectedItem();

        if (this.currentParameter.getCommandClass().equals(RdmParameters.ParameterDescriptionCommandClass.CC_SET) ||
            this.currentParameter.getCommandClass().equals(RdmParameters.ParameterDescriptionCommandClass.CC_GET_SET)) {

            // The raw field text is passed on unparsed. Only a false result from the device
            // changes the field, to Fail; on success the typed text stays in place.
            if (!this.device.setManufacturerSpecificParameterValue(this.currentParameter, valueTextField.getText())) {
                valueTextField.setText("Fail");
            }
        }
    }
}
