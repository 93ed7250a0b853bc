package com.jalrovex.supernova.userinterface.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Animated busy spinner with an optional caption. Used as the glass pane of a root pane or
 * dialog (start() shows it, interrupt() stops and hides it), where it veils the window and
 * swallows its input, or as a small unshielded spinner laid over one device icon.
 */
public class InfiniteProgressPanel extends JPanel {

    private String text;
    private boolean shield;
    private int barsCount;
    private float radius;
    private double offset;
    // Index of the brightest bar; advanced by the timer.
    private volatile int head = 0;
    private Timer timer;

    /**
     * A shielded spinner of 12 bars with the caption below it.
     */
    public InfiniteProgressPanel(Component owner, String text) {
        this(owner, text, true, 12, 30.0f, 0.0);
    }

    /**
     * @param owner the root pane, dialog or device icon the spinner covers; its layout sizes the
     *            spinner
     * @param shield whether the owner is veiled and its input swallowed
     * @param barsCount number of bars on the wheel
     * @param radius outer radius of the wheel in pixels
     * @param offset vertical shift of the wheel's centre in pixels
     */
    public InfiniteProgressPanel(Component owner, String text, boolean shield, int barsCount, float radius, double offset) {
        this.text = text;
        this.shield = shield;
        this.barsCount = barsCount;
        this.radius = radius;
        this.offset = offset;
        setOpaque(false);
        if (shield) {
            // Listeners make this pane the target of all mouse input over it.
            MouseAdapter swallow = new MouseAdapter() {
            };
            addMouseListener(swallow);
            addMouseMotionListener(swallow);
            addMouseWheelListener(swallow);
            addKeyListener(new KeyAdapter() {
            });
            setFocusTraversalKeysEnabled(false);
        }
        timer = new Timer(80, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                head = (head + 1) % InfiniteProgressPanel.this.barsCount;
                repaint();
            }
        });
    }

    /**
     * Shows the panel and starts the animation.
     */
    public void start() {
        runOnEdt(new Runnable() {
            public void run() {
                setVisible(true);
                if (shield) {
                    requestFocusInWindow();
                }
                timer.start();
            }
        });
    }

    /**
     * Stops the animation and hides the panel. May be called from any thread.
     */
    public void interrupt() {
        timer.stop();
        runOnEdt(new Runnable() {
            public void run() {
                timer.stop();
                setVisible(false);
            }
        });
    }

    /**
     * Stops the animation only; the panel stays where it is.
     */
    void stopAnimation() {
        timer.stop();
        repaint();
    }

    private static void runOnEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        int width = getWidth();
        int height = getHeight();
        // An unshielded spinner sits on a dark HUD or on the dark device map.
        Color barColor = shield ? Color.WHITE : Color.LIGHT_GRAY;

        if (shield) {
            g2d.setColor(new Color(0, 0, 0, 140));
            g2d.fillRect(0, 0, width, height);
        }

        double cx = width / 2.0;
        double cy = height / 2.0 + offset;
        double barLength = radius * 0.45;
        double barWidth = Math.max(2.0, radius * 0.16);
        RoundRectangle2D bar = new RoundRectangle2D.Double(radius - barLength, -barWidth / 2, barLength, barWidth, barWidth, barWidth);

        boolean running = timer.isRunning();
        for (int i = 0; i < barsCount; i++) {
            // The bar at head is opaque; the ones behind it fade out.
            int age = (head - i + barsCount) % barsCount;
            int alpha = running ? 255 - age * 200 / barsCount : 90;
            g2d.setColor(new Color(barColor.getRed(), barColor.getGreen(), barColor.getBlue(), alpha));
            AffineTransform t = AffineTransform.getTranslateInstance(cx, cy);
            t.rotate(2 * Math.PI * i / barsCount - Math.PI / 2);
            g2d.fill(t.createTransformedShape(bar));
        }

        if (text != null && text.length() > 0) {
            g2d.setFont(new Font("Tahoma", Font.BOLD, 12));
            FontMetrics fm = g2d.getFontMetrics();
            g2d.setColor(barColor);
            g2d.drawString(text, (int) (cx - fm.stringWidth(text) / 2.0), (int) (cy + radius + 10 + fm.getAscent()));
        }
        g2d.dispose();
    }
}
