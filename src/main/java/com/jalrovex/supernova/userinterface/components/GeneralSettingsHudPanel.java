/*
 * A settings form inside a HUD window. It lays out check boxes, combo boxes and text fields in a
 * scrolling grid, fills them from ConfigurationManager each time the window's dialog is shown, and
 * writes them back on Save. Save parses the five numeric fields first and writes nothing if any of
 * them fails. Otherwise it writes every setting, stores them, applies the small-icon choice to
 * DeviceBlob and hides the dialog. Cancel only hides the dialog, and the next showing reloads the
 * stored values over any edits.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.config.ConfigurationManager;
import com.jalrovex.supernova.config.ConfigurationManager.ConfigurationValue;
import com.jalrovex.supernova.config.ConfigurationManager.DmxDisplayMode;
import com.jalrovex.supernova.logging.LogLevel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Edits the settings the program reads and stores them in the configuration file. The SMTP
 * password is stored encrypted.
 */
public class GeneralSettingsHudPanel extends JPanel {

    /**
     * The HUD window whose dialog is watched for showing and is hidden by both Save and Cancel.
     */
    private HudWindow parent;

    /** Creates new form GeneralSettingsHudPanel */
    public GeneralSettingsHudPanel(HudWindow parent) {
        this.parent = parent;

        // Must run before loadSettings can ever fire, because every widget that loadSettings fills
        // is created there; until then the fields are null.
        initComponents();
        // The window is hidden and shown again, so the settings are read on every showing and
        // unsaved edits are dropped.
        parent.getJDialog().addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                loadSettings();
            }
        });
    }

    /**
     * Copies each stored value into its widget, so what the dialog shows always matches the
     * configuration rather than the last edits.
     */
    private void loadSettings() {
        checkForUpdatesCheckBox.setSelected(ConfigurationManager.readSettingAsBoolean(ConfigurationValue.CHECK_FOR_UPDATES_AT_STARTUP));
        discoveryAtStartupCheckBox.setSelected(ConfigurationManager.readSettingAsBoolean(ConfigurationValue.PERFORM_DISCOVERY_AT_STARTUP));
        incrementalAtStartupCheckBox.setSelected(ConfigurationManager.readSettingAsBoolean(ConfigurationValue.START_INCREMENTAL_DISCOVERY_AT_STARTUP));
        autoRestoreCheckBox.setSelected(ConfigurationManager.readSettingAsBoolean(ConfigurationValue.AUTO_RESTORE));
        autoSaveTextField.setText(ConfigurationManager.readSettingAsString(ConfigurationValue.AUTO_SAVE));
        smallIconsCheckBox.setSelected(ConfigurationManager.readSettingAsBoolean(ConfigurationValue.USE_SMALL_ICONS));
        dmxMonitoringCheckBox.setSelected(ConfigurationManager.readSettingAsBoolean(ConfigurationValue.DMX_MONITORING));
        // The stored string goes through DmxDisplayMode.valueOf, which throws
        // IllegalArgumentException if the string names no constant. The result matches an item in
        // the combo model because that model holds the same enum constants.
        dmxDisplayComboBox.setSelectedItem(DmxDisplayMode.valueOf(ConfigurationManager.readSettingAsString(ConfigurationValue.DMX_MONITORING_DISPLAY)));
        dmxGraphicalCheckBox.setSelected(ConfigurationManager.readSettingAsBoolean(ConfigurationValue.DMX_GRAPHICAL_DISPLAY));
        identifyInDmxMapCheckBox.setSelected(ConfigurationManager.readSettingAsBoolean(ConfigurationValue.IDENTIFY_IN_DMX_MAP));
        identifyInDeviceListCheckBox.setSelected(ConfigurationManager.readSettingAsBoolean(ConfigurationValue.IDENTIFY_IN_DEVICE_LIST));
        pollingTextField.setText(ConfigurationManager.readSettingAsString(ConfigurationValue.DEVICE_POLLING_FREQUENCY));
        rdmTimeoutTextField.setText(ConfigurationManager.readSettingAsString(ConfigurationValue.RDM_TIMEOUT));
        rdmBroadcastTimeoutTextField.setText(ConfigurationManager.readSettingAsString(ConfigurationValue.RDM_BROADCAST_TIMEOUT));
        radioTimeoutTextField.setText(ConfigurationManager.readSettingAsString(ConfigurationValue.RADIO_TIMEOUT));
        logLevelComboBox.setSelectedItem(ConfigurationManager.getCurrentLogThreshold());
        prowlCheckBox.setSelected(ConfigurationManager.readSettingAsBoolean(ConfigurationValue.PROWL_NOTIFICATIONS_ENABLED));
        prowlKeyTextField.setText(ConfigurationManager.readSettingAsString(ConfigurationValue.PROWL_NOTIFICATIONS_API_KEY));
        emailCheckBox.setSelected(ConfigurationManager.readSettingAsBoolean(ConfigurationValue.EMAIL_NOTIFICATIONS_ENABLED));
        smtpServerTextField.setText(ConfigurationManager.readSettingAsString(ConfigurationValue.SMTP_SERVER));
        smtpPortTextField.setText(ConfigurationManager.readSettingAsString(ConfigurationValue.SMTP_PORT));
        smtpUserTextField.setText(ConfigurationManager.readSettingAsString(ConfigurationValue.SMTP_USERNAME));
        // The password is read through the encrypted accessor, the counterpart of
        // writeEncryptedSetting in saveButtonActionPerformed.
        smtpPasswordField.setText(ConfigurationManager.readEncryptedSettingAsString(ConfigurationValue.SMTP_PASSWORD));
        recipientTextField.setText(ConfigurationManager.readSettingAsString(ConfigurationValue.EMAIL_RECIPIENT));
        // Clears any earlier validation message. A single space, not an empty string, keeps the
        // label's text height so the layout does not jump when a message appears.
        messageLabel.setText(" ");
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        int autoSave;
        int polling;
        int rdmTimeout;
        int rdmBroadcastTimeout;
        int radioTimeout;
        // All five parses come before any write, so one bad field leaves every stored setting
        // untouched. For example, " 30 " trims to 30, but "30s" or an empty field throws
        // NumberFormatException.
        try {
            autoSave = Integer.parseInt(autoSaveTextField.getText().trim());
            polling = Integer.parseInt(pollingTextField.getText().trim());
            rdmTimeout = Integer.parseInt(rdmTimeoutTextField.getText().trim());
            rdmBroadcastTimeout = Integer.parseInt(rdmBroadcastTimeoutTextField.getText().trim());
            radioTimeout = Integer.parseInt(radioTimeoutTextField.getText().trim());
        } catch (NumberFormatException e) {
            // Returns with the dialog still open and the edits kept, so the user can correct the
            // field and press Save again.
            messageLabel.setText("Auto-save, polling and timeouts must be numbers.");
            return;
        }

        ConfigurationManager.writeSetting(ConfigurationValue.CHECK_FOR_UPDATES_AT_STARTUP, checkForUpdatesCheckBox.isSelected());
        ConfigurationManager.writeSetting(ConfigurationValue.PERFORM_DISCOVERY_AT_STARTUP, discoveryAtStartupCheckBox.isSelected());
        ConfigurationManager.writeSetting(ConfigurationValue.START_INCREMENTAL_DISCOVERY_AT_STARTUP, incrementalAtStartupCheckBox.isSelected());
        ConfigurationManager.writeSetting(ConfigurationValue.AUTO_RESTORE, autoRestoreCheckBox.isSelected());
        ConfigurationManager.writeSetting(ConfigurationValue.AUTO_SAVE, autoSave);
        ConfigurationManager.writeSetting(ConfigurationValue.USE_SMALL_ICONS, smallIconsCheckBox.isSelected());
        ConfigurationManager.writeSetting(ConfigurationValue.DMX_MONITORING, dmxMonitoringCheckBox.isSelected());
        // Stored as the selected constant's toString; loadSettings turns that string back into a
        // constant through valueOf.
        ConfigurationManager.writeSetting(ConfigurationValue.DMX_MONITORING_DISPLAY, dmxDisplayComboBox.getSelectedItem().toString());
        ConfigurationManager.writeSetting(ConfigurationValue.DMX_GRAPHICAL_DISPLAY, dmxGraphicalCheckBox.isSelected());
        ConfigurationManager.writeSetting(ConfigurationValue.IDENTIFY_IN_DMX_MAP, identifyInDmxMapCheckBox.isSelected());
        ConfigurationManager.writeSetting(ConfigurationValue.IDENTIFY_IN_DEVICE_LIST, identifyInDeviceListCheckBox.isSelected());
        ConfigurationManager.writeSetting(ConfigurationValue.DEVICE_POLLING_FREQUENCY, polling);
        ConfigurationManager.writeSetting(ConfigurationValue.RDM_TIMEOUT, rdmTimeout);
        ConfigurationManager.writeSetting(ConfigurationValue.RDM_BROADCAST_TIMEOUT, rdmBroadcastTimeout);
        ConfigurationManager.writeSetting(ConfigurationValue.RADIO_TIMEOUT, radioTimeout);
        // Written as the selected LogLevel's toString; loadSettings reads the level back through
        // getCurrentLogThreshold instead of this key.
        ConfigurationManager.writeSetting(ConfigurationValue.LOG_LEVEL, logLevelComboBox.getSelectedItem().toString());
        ConfigurationManager.writeSetting(ConfigurationValue.PROWL_NOTIFICATIONS_ENABLED, prowlCheckBox.isSelected());
        ConfigurationManager.writeSetting(ConfigurationValue.PROWL_NOTIFICATIONS_API_KEY, prowlKeyTextField.getText().trim());
        ConfigurationManager.writeSetting(ConfigurationValue.EMAIL_NOTIFICATIONS_ENABLED, emailCheckBox.isSelected());
        ConfigurationManager.writeSetting(ConfigurationValue.SMTP_SERVER, smtpServerTextField.getText().trim());
        // The port is kept as trimmed text and is not checked as a number, unlike the five fields
        // parsed above.
        ConfigurationManager.writeSetting(ConfigurationValue.SMTP_PORT, smtpPortTextField.getText().trim());
        ConfigurationManager.writeSetting(ConfigurationValue.SMTP_USERNAME, smtpUserTextField.getText().trim());
        // getPassword returns a char array, which is turned into a String here for the encrypted
        // write.
        ConfigurationManager.writeEncryptedSetting(ConfigurationValue.SMTP_PASSWORD, new String(smtpPasswordField.getPassword()));
        ConfigurationManager.writeSetting(ConfigurationValue.EMAIL_RECIPIENT, recipientTextField.getText().trim());
        // Called once after every write, so all settings are stored together.
        ConfigurationManager.storeSettings();

        // Applies the icon size at once instead of waiting for the next start.
        DeviceBlob.setIsSmall(smallIconsCheckBox.isSelected());
        // Hiding the dialog means the next showing runs loadSettings again.
        parent.getJDialog().setVisible(false);
    }

    /**
     * Adds a heading, a check box, or a label with its field as the next row of the form.
     */
    private void addRow(JPanel form, JLabel label, JComponent field) {
        // The row index is the number of components already in the form. A labelled row adds two
        // components, so it leaves one unused index. For example, the heading gets 0, the four
        // check boxes get 1 to 4, and the auto-save label and field share 5; the next heading gets
        // 7. GridBagLayout gives the empty row 6 no height.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = form.getComponentCount();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        if (label != null) {
            form.add(label, c);
        }
        // With a label, the field sits in column 1 and takes the spare width.
        c.gridx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        // Without a label, the field starts in column 0 and spans both columns, so headings and
        // check boxes line up with the labels' left edge.
        if (label == null) {
            c.gridx = 0;
            c.gridwidth = 2;
        }
        form.add(field, c);
    }

    /**
     * Uses a bold version of the HUD label font, with 8 px of empty space above so each section
     * stands apart from the rows before it.
     */
    private JLabel heading(String text) {
        JLabel label = HudWidgetFactory.createHudLabel(text);
        label.setFont(label.getFont().deriveFont(java.awt.Font.BOLD));
        label.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        return label;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        // Every widget is created before any layout work, because addRow and the GroupLayout below
        // place these same objects.
        checkForUpdatesCheckBox = HudWidgetFactory.createHudCheckBox("Check for updates at start-up");
        discoveryAtStartupCheckBox = HudWidgetFactory.createHudCheckBox("Full discovery at start-up");
        incrementalAtStartupCheckBox = HudWidgetFactory.createHudCheckBox("Look for new devices from start-up");
        autoRestoreCheckBox = HudWidgetFactory.createHudCheckBox("Restore the last show at start-up");
        autoSaveTextField = HudWidgetFactory.createHudTextField("");
        smallIconsCheckBox = HudWidgetFactory.createHudCheckBox("Small icons");
        dmxMonitoringCheckBox = HudWidgetFactory.createHudCheckBox("Monitor DMX levels");
        // The model holds the DmxDisplayMode constants themselves, so setSelectedItem with a
        // constant from valueOf finds its entry.
        dmxDisplayComboBox = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(DmxDisplayMode.values()));
        dmxGraphicalCheckBox = HudWidgetFactory.createHudCheckBox("Show DMX levels as bars");
        identifyInDmxMapCheckBox = HudWidgetFactory.createHudCheckBox("Identify devices selected in the DMX map");
        identifyInDeviceListCheckBox = HudWidgetFactory.createHudCheckBox("Identify devices selected in the device list");
        pollingTextField = HudWidgetFactory.createHudTextField("");
        rdmTimeoutTextField = HudWidgetFactory.createHudTextField("");
        rdmBroadcastTimeoutTextField = HudWidgetFactory.createHudTextField("");
        radioTimeoutTextField = HudWidgetFactory.createHudTextField("");
        // Holds LogLevel constants, so the selection in loadSettings matches only if
        // getCurrentLogThreshold returns one of them.
        logLevelComboBox = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(LogLevel.values()));
        prowlCheckBox = HudWidgetFactory.createHudCheckBox("Prowl notifications");
        prowlKeyTextField = HudWidgetFactory.createHudTextField("");
        emailCheckBox = HudWidgetFactory.createHudCheckBox("E-mail notifications");
        smtpServerTextField = HudWidgetFactory.createHudTextField("");
        smtpPortTextField = HudWidgetFactory.createHudTextField("");
        smtpUserTextField = HudWidgetFactory.createHudTextField("");
        // Made as a plain Swing field, not through HudWidgetFactory. The lines after it copy the
        // auto-save field's colours and border so it looks like the HUD fields.
        smtpPasswordField = new JPasswordField();
        recipientTextField = HudWidgetFactory.createHudTextField("");
        messageLabel = HudWidgetFactory.createHudLabel(" ");
        saveButton = HudWidgetFactory.createHudButton("Save");
        cancelButton = HudWidgetFactory.createHudButton("Cancel");

        setName("Form"); // NOI18N
        setOpaque(false);
        smtpPasswordField.setName("smtpPasswordField"); // NOI18N
        smtpServerTextField.setName("smtpServerTextField"); // NOI18N
        smtpPortTextField.setName("smtpPortTextField"); // NOI18N
        smtpUserTextField.setName("smtpUserTextField"); // NOI18N
        recipientTextField.setName("recipientTextField"); // NOI18N
        saveButton.setName("saveButton"); // NOI18N
        // The password field is a plain field set to the look of the HUD text fields.
        smtpPasswordField.setOpaque(false);
        smtpPasswordField.setForeground(autoSaveTextField.getForeground());
        smtpPasswordField.setCaretColor(autoSaveTextField.getCaretColor());
        smtpPasswordField.setBorder(autoSaveTextField.getBorder());

        // The order of the addRow calls below fixes the on-screen order, because each row takes
        // its index from the number of components already in the form.
        JPanel form = new JPanel(new GridBagLayout());
        form.setOpaque(false);
        addRow(form, null, heading("Start-up"));
        addRow(form, null, checkForUpdatesCheckBox);
        addRow(form, null, discoveryAtStartupCheckBox);
        addRow(form, null, incrementalAtStartupCheckBox);
        addRow(form, null, autoRestoreCheckBox);
        addRow(form, HudWidgetFactory.createHudLabel("Auto-save every (s, 0 = off)"), autoSaveTextField);
        addRow(form, null, heading("Display"));
        addRow(form, null, smallIconsCheckBox);
        addRow(form, null, dmxMonitoringCheckBox);
        addRow(form, HudWidgetFactory.createHudLabel("DMX levels as"), dmxDisplayComboBox);
        addRow(form, null, dmxGraphicalCheckBox);
        addRow(form, null, identifyInDmxMapCheckBox);
        addRow(form, null, identifyInDeviceListCheckBox);
        addRow(form, null, heading("Communication"));
        addRow(form, HudWidgetFactory.createHudLabel("Polling interval (ms)"), pollingTextField);
        addRow(form, HudWidgetFactory.createHudLabel("RDM timeout (ms)"), rdmTimeoutTextField);
        addRow(form, HudWidgetFactory.createHudLabel("RDM broadcast timeout (ms)"), rdmBroadcastTimeoutTextField);
        addRow(form, HudWidgetFactory.createHudLabel("Radio timeout (ms)"), radioTimeoutTextField);
        addRow(form, HudWidgetFactory.createHudLabel("Log level"), logLevelComboBox);
        addRow(form, null, heading("Notifications"));
        addRow(form, null, prowlCheckBox);
        addRow(form, HudWidgetFactory.createHudLabel("Prowl API key"), prowlKeyTextField);
        addRow(form, null, emailCheckBox);
        addRow(form, HudWidgetFactory.createHudLabel("SMTP server"), smtpServerTextField);
        addRow(form, HudWidgetFactory.createHudLabel("SMTP port"), smtpPortTextField);
        addRow(form, HudWidgetFactory.createHudLabel("User name"), smtpUserTextField);
        addRow(form, HudWidgetFactory.createHudLabel("Password"), smtpPasswordField);
        addRow(form, HudWidgetFactory.createHudLabel("Recipient"), recipientTextField);

        // The pane and its viewport are made transparent so the HUD background shows through.
        // Turning off horizontal scrolling makes the form take the pane's width, and the weighted
        // fields stretch to fill it.
        JScrollPane scrollPane = new JScrollPane(form);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        saveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        // Cancel writes nothing; it only hides the dialog, and loadSettings restores the stored
        // values on the next showing.
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                parent.getJDialog().setVisible(false);
            }
        });

        // This explicit preferred size (378 x 438) overrides what the layout alone would ask for.
        setPreferredSize(new Dimension(378, 438));

        // Horizontally, the scroll pane stretches from a preferred width of 339, the message label
        // sits under it, and the Cancel and Save buttons are right-aligned with Cancel on the
        // left.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
                    .addComponent(messageLabel)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(cancelButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(saveButton)))
                .addContainerGap())
        );
        // Vertically, only the scroll pane grows, from a preferred height of 368. The message
        // label and the button row keep their own heights, and the two buttons share a baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(messageLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(saveButton))
                .addContainerGap())
        );
    }// </editor-fold>

    private JCheckBox checkForUpdatesCheckBox;
    private JCheckBox discoveryAtStartupCheckBox;
    private JCheckBox incrementalAtStartupCheckBox;
    private JCheckBox autoRestoreCheckBox;
    private JTextField autoSaveTextField;
    private JCheckBox smallIconsCheckBox;
    private JCheckBox dmxMonitoringCheckBox;
    /**
     * A raw JComboBox whose items are DmxDisplayMode constants; saveButtonActionPerformed stores
     * the selected item's toString.
     */
    private JComboBox dmxDisplayComboBox;
    private JCheckBox dmxGraphicalCheckBox;
    private JCheckBox identifyInDmxMapCheckBox;
    private JCheckBox identifyInDeviceListCheckBox;
    private JTextField pollingTextField;
    private JTextField rdmTimeoutTextField;
    private JTextField rdmBroadcastTimeoutTextField;
    private JTextField radioTimeoutTextField;
    private JComboBox logLevelComboBox;
    private JCheckBox prowlCheckBox;
    private JTextField prowlKeyTextField;
    private JCheckBox emailCheckBox;
    private JTextField smtpServerTextField;
    private JTextField smtpPortTextField;
    private JTextField smtpUserTextField;
    private JPasswordField smtpPasswordField;
    private JTextField recipientTextField;
    private JLabel messageLabel;
    private JButton saveButton;
    private JButton cancelButton;
}
