/*
 * Keeps one coexistence window per transmitter in a static map and reuses it on every later show.
 * Showing the window starts a one-second Swing timer whose ticks call read(). read() fetches and
 * parses a coexistence message on a TaskExecutor thread, then hands the result back to the event
 * thread, where the Chart repaints from it. Hiding or closing the window stops the timer.
 * readSettings() follows the same background-then-event-thread path to fill the frequency mode and
 * adaptation controls, and the Ban and Unban buttons pass the typed range and the shared
 * bannedChannels array to the RdmMessageController.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businessentities.CoexistenceMessageResponse;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businesslogic.RdmMessageController;
import com.jalrovex.supernova.businesslogic.TaskExecutor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Radio coexistence view of one transmitter: for each of the 84 radio channels the disturbance,
 * the transmitter's own traffic and other networks, read once a second with a coexistence
 * message while the window is shown. Channels can be banned and unbanned by range, the frequency
 * mode chosen among those the transmitter supports and adaptation turned on or off.
 */
public class CoexistenceHud extends HudWindow {

    /**
     * Entries are only ever added, never removed, so reopening a transmitter's window brings back
     * its bans and last reading.
     */
    private static HashMap<JalroVexTransmitter, CoexistenceHud> huds = new HashMap<JalroVexTransmitter, CoexistenceHud>();

    private static final int CHANNELS = 84;

    private JalroVexTransmitter transmitter;
    /**
     * Holds the last parsed reading. It is null before the first answer and after a reading that
     * got no response; the chart then shows text instead of bars.
     */
    private CoexistenceMessageResponse data = null;
    /**
     * The bans this window has sent, one flag per channel.
     */
    private byte[] bannedChannels = new byte[CHANNELS];
    /**
     * Set from the moment a reading is queued until its result is stored on the event thread;
     * read() skips ticks while it is set.
     */
    private boolean reading = false;
    private Timer timer;
    private Chart chart = new Chart();
    private JTextField fromTextField = HudWidgetFactory.createHudTextField("0");
    private JTextField toTextField = HudWidgetFactory.createHudTextField("" + (CHANNELS - 1));
    /**
     * Starts with every FrequencyMode and disabled; readSettings() replaces the model with the
     * modes this transmitter reports.
     */
    private JComboBox frequencyModeComboBox = HudWidgetFactory.createHudComboBox(new DefaultComboBoxModel(JalroVexTransmitter.FrequencyMode.values()));
    private JCheckBox adaptationCheckBox = HudWidgetFactory.createHudCheckBox("Adaptation");
    /**
     * False while readSettings() swaps the combo box model and selection, so the action events
     * those calls fire do not send a mode back to the transmitter.
     */
    private boolean settingsShown = false;

    public static void show(JalroVexTransmitter transmitter) {
        CoexistenceHud hud = huds.get(transmitter);
        if (hud == null) {
            hud = new CoexistenceHud(transmitter);
            huds.put(transmitter, hud);
        }
        // The timer starts after the window is visible, and with its initial delay of 0 the first
        // reading is queued at once. The settings are read again on every show, not only the
        // first.
        hud.getJDialog().setVisible(true);
        hud.timer.start();
        hud.readSettings();
    }

    public static void hide(JalroVexTransmitter transmitter) {
        CoexistenceHud hud = huds.get(transmitter);
        if (hud != null) {
            // Stopped before hiding so no further readings are sent while the window is hidden.
            hud.timer.stop();
            hud.getJDialog().setVisible(false);
        }
    }

    private CoexistenceHud(final JalroVexTransmitter transmitter) {
        super("Coexistence - " + transmitter.getDeviceLabel().trim(), DeviceMap.getInstance());
        this.transmitter = transmitter;

        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        panel.add(chart, BorderLayout.CENTER);

        JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
        controls.setOpaque(false);
        controls.add(legend("Disturbance", Color.RED));
        controls.add(legend("Own traffic", Color.GREEN));
        controls.add(legend("Other networks", Color.ORANGE));
        controls.add(HudWidgetFactory.createHudLabel("   Channels"));
        fromTextField.setColumns(3);
        toTextField.setColumns(3);
        controls.add(fromTextField);
        controls.add(HudWidgetFactory.createHudLabel("to"));
        controls.add(toTextField);
        JButton banButton = HudWidgetFactory.createHudButton("Ban");
        banButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int[] range = range();
                if (range != null) {
                    // The controller receives the window's own bannedChannels array along with the
                    // inclusive range. The chart draws its grey backgrounds from that array, hence
                    // the repaint.
                    RdmMessageController.getInstance().addChannelBan(bannedChannels, range[0], range[1], transmitter);
                    chart.repaint();
                }
            }
        });
        controls.add(banButton);
        JButton unbanButton = HudWidgetFactory.createHudButton("Unban");
        unbanButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int[] range = range();
                if (range != null) {
                    RdmMessageController.getInstance().removeChannelBan(bannedChannels, range[0], range[1], transmitter);
                    chart.repaint();
                }
            }
        });
        controls.add(unbanButton);
        panel.add(controls, BorderLayout.SOUTH);

        JPanel settings = new JPanel(new FlowLayout(FlowLayout.LEFT));
        settings.setOpaque(false);
        settings.add(HudWidgetFactory.createHudLabel("Frequency mode"));
        frequencyModeComboBox.setName("frequencyModeComboBox");
        frequencyModeComboBox.setEnabled(false);
        frequencyModeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final JalroVexTransmitter.FrequencyMode mode = (JalroVexTransmitter.FrequencyMode) frequencyModeComboBox.getSelectedItem();
                // Skips the events fired while readSettings() fills the box, so only a user's
                // choice is sent, and it is sent off the event thread.
                if (settingsShown && mode != null) {
                    TaskExecutor.execute(new Runnable() {
                        public void run() {
                            transmitter.setFrequencyMode(mode);
                        }
                    });
                }
            }
        });
        settings.add(frequencyModeComboBox);
        adaptationCheckBox.setName("adaptationCheckBox");
        adaptationCheckBox.setEnabled(false);
        adaptationCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TaskExecutor.execute(new Runnable() {
                    public void run() {
                        // The state is read back afterwards instead of trusting the click, so the
                        // box shows what the transmitter reports.
                        transmitter.turnAdaptationOnOrOff();
                        readSettings();
                    }
                });
            }
        });
        settings.add(adaptationCheckBox);
        panel.add(settings, BorderLayout.NORTH);

        getJDialog().getContentPane().add(panel);
        getJDialog().pack();
        getJDialog().setLocationRelativeTo(null);
        // Closing only hides the dialog, so the same window and its state are reused. The listener
        // below stops the timer because the close button does not go through hide().
        getJDialog().setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        getJDialog().addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                timer.stop();
            }
        });

        timer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                read();
            }
        });
        timer.setInitialDelay(0);
    }

    /**
     * One reading at a time: a tick that finds the previous reading still waiting does nothing.
     */
    private void read() {
        if (reading) {
            return;
        }
        reading = true;
        TaskExecutor.execute(new Runnable() {
            public void run() {
                // The request blocks this worker thread, not the event thread; a null response is
                // kept as null data rather than parsed.
                byte[] response = RdmMessageController.getInstance().sendCoexistenceMessage(transmitter, 1);
                final CoexistenceMessageResponse parsed = response == null ? null : CoexistenceMessageResponse.parseMessageData(response);
                // Storing data and clearing the flag happen on the event thread, the same thread
                // on which paintComponent and read() look at them.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        data = parsed;
                        reading = false;
                        chart.repaint();
                    }
                });
            }
        });
    }

    /**
     * Reads the supported frequency modes, the current one and the adaptation state from the
     * transmitter in the background and shows them; the controls stay disabled until then.
     */
    private void readSettings() {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                final JalroVexTransmitter.FrequencyMode[] modes = transmitter.getSupportedFrequencyModes();
                final JalroVexTransmitter.FrequencyMode mode = transmitter.getCurrentFrequencyMode();
                final boolean adaptation = transmitter.isAdaptationActive();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        settingsShown = false;
                        frequencyModeComboBox.setModel(new DefaultComboBoxModel(modes));
                        frequencyModeComboBox.setSelectedItem(mode);
                        // The combo box stays disabled when the transmitter reports no current
                        // mode.
                        frequencyModeComboBox.setEnabled(mode != null);
                        settingsShown = true;
                        adaptationCheckBox.setSelected(adaptation);
                        adaptationCheckBox.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * The channel range typed in the fields, or null (and the fields red) when it is not within
     * 0 to 83 with the first not above the last.
     */
    private int[] range() {
        // Both fields are reset to white first, so a range marked red turns white again once it is
        // valid.
        fromTextField.setForeground(Color.WHITE);
        toTextField.setForeground(Color.WHITE);
        try {
            int from = Integer.parseInt(fromTextField.getText().trim());
            int to = Integer.parseInt(toTextField.getText().trim());
            // For example, "5" to "20" gives {5, 20}. "20" to "5", a from of "-1" or a to of "84"
            // falls through to red, as does text that is not a number, through the exception.
            if (from >= 0 && from <= to && to < CHANNELS) {
                return new int[]{from, to};
            }
        } catch (NumberFormatException ex) {
        }
        fromTextField.setForeground(Color.RED);
        toTextField.setForeground(Color.RED);
        return null;
    }

    private JComponent legend(String text, Color color) {
        JLabel label = HudWidgetFactory.createHudLabel(text);
        label.setForeground(color);
        return label;
    }

    /**
     * Three bars per channel, scaled from 0 to 255; banned channels have a grey background.
     */
    private class Chart extends JComponent {

        Chart() {
            // Nine pixels per channel plus ten on each side: 84 * 9 + 20 = 776 pixels wide.
            setPreferredSize(new Dimension(CHANNELS * 9 + 20, 200));
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Uses integer division. At the preferred width, w = 756 / 84 = 9, so channel 2 starts
            // at x = 28 and its red, green and orange bars at 28, 31 and 34; pixels left over stay
            // at the right edge. Twenty pixels of height are kept for margins and the channel
            // numbers.
            int w = (getWidth() - 20) / CHANNELS;
            int h = getHeight() - 20;
            for (int i = 0; i < CHANNELS; i++) {
                int x = 10 + i * w;
                // Painted before the bars, so a banned channel still shows its bars on top of the
                // grey.
                if (bannedChannels[i] != 0) {
                    g.setColor(Color.DARK_GRAY);
                    g.fillRect(x, 5, w, h);
                }
                if (data != null) {
                    bar(g, Color.RED, data.getDisturbanceData()[i], x, w, h);
                    bar(g, Color.GREEN, data.getOurTrafficData()[i], x + w / 3, w, h);
                    bar(g, Color.ORANGE, data.getOtherNetworksData()[i], x + 2 * w / 3, w, h);
                }
                // Channel numbers appear under channels 0, 10, 20 and so on up to 80.
                if (i % 10 == 0) {
                    g.setColor(Color.LIGHT_GRAY);
                    g.drawString("" + i, x, getHeight() - 3);
                }
            }
            if (data == null) {
                g.setColor(Color.LIGHT_GRAY);
                g.drawString(reading ? "Reading..." : "No data", 20, 20);
            }
        }

        private void bar(Graphics g, Color color, byte value, int x, int w, int h) {
            // The byte is read as unsigned, so 0xFF (-1 as a Java byte) is a full bar. With h =
            // 180, a value of 128 gives 128 * 180 / 255 = 90 pixels, drawn upward from the bottom
            // line at y = 5 + h.
            int height = (value & 0xFF) * h / 255;
            g.setColor(color);
            // The bar is at least one pixel wide even when the chart is so narrow that w / 3 is 0.
            g.fillRect(x, 5 + h - height, Math.max(1, w / 3), height);
        }
    }
}
