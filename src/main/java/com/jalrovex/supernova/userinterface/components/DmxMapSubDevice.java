/*
 * Draws one RDM sub-device on the DMX map as a header strip, with an optional label, above a row
 * of slot boxes, one box per DMX address it occupies. The constructor and the two setters rebuild
 * the slot list as one-address ranges counting up from the start address, then call
 * setStartPosition. paintComponent walks that list and lays the boxes out left to right. When DMX
 * monitoring is on, it also prints each address's live value from MainViewLayeredPane.dmxData in
 * decimal, hex or percent. Painting a single-address slot reads the parent blob's device, so
 * setParentBlob must be called before such a slot is drawn. removeYourSelf detaches this component
 * and then any chained sub-blob.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businesslogic.Utils;
import com.jalrovex.supernova.config.ConfigurationManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;

import org.apache.commons.codec.binary.Hex;

/**
 * Works on the inherited fields (slots, numSlots, footPrint, startAddress, subBlob, parent) and
 * the inherited size and colour constants; parentBlob is the only field declared here.
 */
public class DmxMapSubDevice extends DmxMapDevice {
    
    /**
     * The blob whose RdmDevice is asked, address by address, whether DMX data exists while
     * painting. It stays null until setParentBlob is called, and painting a single-address slot
     * dereferences it.
     */
    private DmxMapDevice parentBlob = null;

    /**
     * Stores the settings, then fills slots with one [address, address] pair per occupied address.
     * For example, start 10 with footprint 3 gives [10,10], [11,11], [12,12]. numSlots is set to
     * the footprint, so the paint loop reads exactly these entries.
     */
    public DmxMapSubDevice( int startAddress, int footPrint, boolean highlight, String deviceLabel, boolean paintLabel, MouseMotionListener motionListener, MouseListener mouseListener, RdmDevice device ) {
        this.addMouseMotionListener( motionListener );
        this.addMouseListener( mouseListener );
        this.paintLabel = paintLabel;
        this.deviceLabel = deviceLabel;
        this.highlight = highlight;
        this.numSlots = footPrint;
        this.footPrint = footPrint;
        this.startAddress = startAddress;
        this.device = device;
        // The list is inherited, so it is cleared first; afterwards only the entries built here
        // remain.
        this.slots.clear();
        for ( int i = this.startAddress; i < this.startAddress + this.footPrint; i++ ) {
            slots.add( new int[] { i, i } );
        }
        setVisible( true );
        setStartPosition();
    }

    /**
     * Only stores the flag and requests no repaint, so the change appears on the next paint.
     */
    public void paintLabel( boolean paintLabel ) {
        this.paintLabel = paintLabel;
    }

    public void setParentBlob( DmxMapDevice blob ) {
        this.parentBlob = blob;
    }

    public DmxMapDevice getParentBlob() {
        return this.parentBlob;
    }

    /**
     * Moves the block to a new first address and keeps the footprint; for example, footprint 2
     * moved to 20 gives [20,20], [21,21]. numSlots is left alone because the slot count does not
     * change.
     */
    public void setNewStartAddress( int newStartAddress ) {
        this.startAddress = newStartAddress;
        this.slots.clear();
        for ( int i = this.startAddress; i < this.startAddress + this.footPrint; i++ ) {
            slots.add( new int[] { i, i } );
        }
        setStartPosition();
    }

    /**
     * Resizes the block from the current start address. footPrint and numSlots are updated
     * together because numSlots bounds the paint loop and must not exceed the rebuilt list's size;
     * shrinking 4 to 2 leaves two entries and a two-pass loop. A footprint of 0 or less leaves the
     * list empty and paints no slots.
     */
    public void setNewFootPrint( int newFootPrint ) {
        this.footPrint = newFootPrint;
        this.numSlots = newFootPrint;
        this.slots.clear();
        for ( int i = this.startAddress; i < this.startAddress + this.footPrint; i++ ) {
            slots.add( new int[] { i, i } );
        }
        setStartPosition();
    }

    /**
     * The two branches below draw the same layout and differ only in the gradient colours,
     * highlight versus normal.
     */
    protected void paintComponent( Graphics g ) {
        // Paints nothing unless the component is visible and its parent is a MainViewLayeredPane
        // currently in DMX map view, so it stays blank in other views.
        if ( this.visible && parent instanceof MainViewLayeredPane && ( (MainViewLayeredPane) parent ).view == MainViewLayeredPane.DMX_MAP) {
            if ( this.highlight ) {   //render with HighLight
                // Draws on a copy of the Graphics, so the antialiasing hint and paints set here do
                // not carry over to the caller's Graphics; the copy is disposed at the end.
                Graphics2D graphics2d = (Graphics2D) g.create();
                graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
                Paint oldPaint = graphics2d.getPaint();
                GradientPaint paint;

                paint = new GradientPaint( 0, 0, TOP_COLOR_TOP_HIGHTLIGHT, 0, DEVICE_BOX_HEIGHT / 2, TOP_COLOR_BOTTOM_HIGHTLIGHT );
                graphics2d.setPaint(paint);
                // Starting at x = -10 with width getWidth() + 10 puts the left rounded corners
                // outside the component. Only the right end of the header shows rounded, and the
                // header meets the left edge square.
                Area topArea = new Area(new Area(new RoundRectangle2D.Double( -10, 0, this.getWidth() + 10, DEVICE_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
                graphics2d.fill(topArea);

                // A white border that fades from opaque at the top to fully transparent at the
                // header's bottom.
                GradientPaint borderPaint = new GradientPaint( 0, 0, new Color( 255, 255, 255, 255 ), 0, DEVICE_BOX_HEIGHT, new Color(255, 255, 255, 0 ) );
                graphics2d.setPaint(borderPaint);
                graphics2d.drawRoundRect( -10, 0, this.getWidth() + 9, (int)DEVICE_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER );

                if ( this.paintLabel ) {
                    graphics2d.setPaint(new Color(255, 255, 255, 255));
                    graphics2d.setFont( new Font( "tahoma", Font.PLAIN, 9 ) );
                    // The baseline is half the header height plus 4, so the 9-point text sits
                    // roughly centred vertically.
                    graphics2d.drawString(this.deviceLabel, 10, (float) (DEVICE_BOX_HEIGHT / 2) + 4 );
                }

                // slotBoxOffset is the running x position; each slot advances it by its own width,
                // so the boxes sit side by side.
                int slotBoxWidth = SLOT_BOX_WIDTH;
                int slotBoxOffset = 0;
                paint = new GradientPaint( 0, DEVICE_BOX_HEIGHT, TOP_COLOR_TOP_HIGHTLIGHT, 0, DEVICE_BOX_HEIGHT + ( SLOT_BOX_HEIGHT / 2 ), TOP_COLOR_BOTTOM_HIGHTLIGHT ); //make our optical gradient
                graphics2d.setPaint(paint);
                // The font is set before the loop so the FontMetrics used to right-align values
                // measure this 9-point face.
                graphics2d.setFont( new Font( "tahoma", Font.PLAIN, 9 ) );
                for (int i = 0; i < this.numSlots; i++) {

                    // Set again on every pass because the previous slot left the white border or
                    // text paint active.
                    paint = new GradientPaint( 0, DEVICE_BOX_HEIGHT, TOP_COLOR_TOP_HIGHTLIGHT, 0, DEVICE_BOX_HEIGHT + ( SLOT_BOX_HEIGHT / 2 ), TOP_COLOR_BOTTOM_HIGHTLIGHT ); //make our optical gradient
                    graphics2d.setPaint(paint);

                    int[] slotRange = this.slots.get(i);
                    // A range whose two ends match is a single address and gets one standard-width
                    // box; any other range spans several widths.
                    if (slotRange[0] == slotRange[1]) {

                        Area slotArea = new Area(new Area(new RoundRectangle2D.Double(slotBoxOffset, DEVICE_BOX_HEIGHT + 2, slotBoxWidth, SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
                        graphics2d.fill(slotArea);

                        paint = new GradientPaint( 0, DEVICE_BOX_HEIGHT, new Color( 255, 255, 255, 255 ), 0, DEVICE_BOX_HEIGHT + SLOT_BOX_HEIGHT, new Color(255, 255, 255, 0 ) );
                        graphics2d.setPaint(paint);
                        graphics2d.drawRoundRect( slotBoxOffset, (int)DEVICE_BOX_HEIGHT + 2, slotBoxWidth - 1, (int)SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER );

                        graphics2d.setPaint(new Color(255, 255, 255, 255));
                        graphics2d.drawString(String.valueOf(slotRange[0]), slotBoxOffset + 4, (int)(DEVICE_BOX_HEIGHT + 8 + (SLOT_BOX_HEIGHT / 2)));

                        // hasDmx is asked of the parent blob's device, not of this component's own
                        // device.
                        boolean hasDmx = parentBlob.device.hasDmx( slotRange[0] );
                        if( ConfigurationManager.readSettingAsBoolean( ConfigurationManager.ConfigurationValue.DMX_MONITORING ) && hasDmx ) {
                            // The default decimal form masks the byte to 0..255 before padding, so
                            // a stored byte of -1 shows as 255. dmxData is indexed at address - 1
                            // because addresses start at 1, so address 1 reads dmxData[0].
                            String stringToPaint = Utils.padString( String.valueOf( ( (short)MainViewLayeredPane.dmxData[slotRange[0] - 1]) & 255 ), Utils.PadType.PAD_BEFORE, "0", 3 );
                            // The display setting is compared case-insensitively with the mode
                            // names; any value other than HEX or PERCENT keeps the decimal text.
                            if( ConfigurationManager.readSettingAsString( ConfigurationManager.ConfigurationValue.DMX_MONITORING_DISPLAY )
                                    .equalsIgnoreCase( ConfigurationManager.DmxDisplayMode.HEX.toString() ) ) {
                                stringToPaint = "0x";
                                // encodeHex turns the single byte into two hex digits, which are
                                // upper-cased here, so -1 becomes 0xFF and 10 becomes 0x0A.
                                char[] stringToPaintChar = Hex.encodeHex( new byte[]{ MainViewLayeredPane.dmxData[slotRange[0] - 1] } );
                                stringToPaint += String.copyValueOf( stringToPaintChar ).toUpperCase();
                            } else if( ConfigurationManager.readSettingAsString( ConfigurationManager.ConfigurationValue.DMX_MONITORING_DISPLAY )
                                    .equalsIgnoreCase( ConfigurationManager.DmxDisplayMode.PERCENT.toString() ) ) {
                                // The byte is masked to 0..255, scaled to a fraction and truncated
                                // to a whole percent; 128 gives 128/255 ≈ 0.502, so 50%, and 255
                                // gives 100%.
                                float val = ( MainViewLayeredPane.dmxData[slotRange[0] - 1] & 0xFF );
                                val /= 255;
                                stringToPaint = String.valueOf( (int)( val * 100 ) ) + "%";
                            }
                            FontMetrics metrics = graphics2d.getFontMetrics();
                            int hgt = metrics.getHeight();
                            int adv = metrics.stringWidth(stringToPaint);
                            Dimension size = new Dimension( adv+2, hgt+2 );
                            // Right-aligns the value inside the box. x is the box's right edge
                            // minus the text width minus 7 (the 2 added to the size plus 5 more),
                            // and the baseline sits one pixel above the address label's.
                            graphics2d.drawString(stringToPaint, (slotBoxOffset + slotBoxWidth) - ( ( (int)size.getWidth() + 5 ) ), (int) (DEVICE_BOX_HEIGHT + 7 + (SLOT_BOX_HEIGHT / 2)));
                        }

                        slotBoxOffset += slotBoxWidth;
                    } else {

                        // The width is one box per covered address, so range [5,8] is 4 ×
                        // SLOT_BOX_WIDTH wide and is labelled 5-8. Ranges get no DMX value.
                        Area slotArea = new Area(new Area(new RoundRectangle2D.Double(slotBoxOffset, DEVICE_BOX_HEIGHT + 2, (slotBoxWidth * ((slotRange[1] - slotRange[0]) + 1)), SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
                        graphics2d.fill(slotArea);

                        paint = new GradientPaint( 0, DEVICE_BOX_HEIGHT, new Color( 255, 255, 255, 255 ), 0, DEVICE_BOX_HEIGHT + SLOT_BOX_HEIGHT, new Color(255, 255, 255, 0 ) );
                        graphics2d.setPaint(paint);
                        graphics2d.drawRoundRect( slotBoxOffset, (int)DEVICE_BOX_HEIGHT + 2, (slotBoxWidth * ((slotRange[1] - slotRange[0]) + 1)) - 1, (int)SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER );

                        graphics2d.setPaint(new Color(255, 255, 255, 255));
                        graphics2d.drawString("" + (slotRange[0]) + "-" + (slotRange[1]), slotBoxOffset + 4, (int) (DEVICE_BOX_HEIGHT + 8 + (SLOT_BOX_HEIGHT / 2)));

                        slotBoxOffset += (slotBoxWidth * ((slotRange[1] - slotRange[0]) + 1));
                    }
                }
                graphics2d.setPaint(oldPaint);
                graphics2d.dispose();
                //END highlight
            } else {   //render without HighLight

                // Repeats the highlight branch step for step with TOP_COLOR_TOP and
                // TOP_COLOR_BOTTOM, so a layout change made in one branch must be matched in the
                // other.
                Graphics2D graphics2d = (Graphics2D) g.create();
                graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
                Paint oldPaint = graphics2d.getPaint();
                GradientPaint paint;

                paint = new GradientPaint( 0, 0, TOP_COLOR_TOP, 0, DEVICE_BOX_HEIGHT / 2, TOP_COLOR_BOTTOM );
                graphics2d.setPaint(paint);
                Area topArea = new Area(new Area(new RoundRectangle2D.Double( -10, 0, this.getWidth() + 10, DEVICE_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
                graphics2d.fill(topArea);

                GradientPaint borderPaint = new GradientPaint( 0, 0, new Color( 255, 255, 255, 255 ), 0, DEVICE_BOX_HEIGHT, new Color(255, 255, 255, 0 ) );
                graphics2d.setPaint(borderPaint);
                graphics2d.drawRoundRect( -10, 0, this.getWidth() + 9, (int)DEVICE_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER );

                if ( this.paintLabel ) {
                    graphics2d.setPaint(new Color(255, 255, 255, 255));
                    graphics2d.setFont( new Font( "tahoma", Font.PLAIN, 9 ) );
                    graphics2d.drawString(this.deviceLabel, 10, (float) (DEVICE_BOX_HEIGHT / 2) + 4 );
                }

                int slotBoxWidth = SLOT_BOX_WIDTH;
                int slotBoxOffset = 0;
                paint = new GradientPaint( 0, DEVICE_BOX_HEIGHT, TOP_COLOR_TOP, 0, DEVICE_BOX_HEIGHT + ( SLOT_BOX_HEIGHT / 2 ), TOP_COLOR_BOTTOM ); //make our optical gradient
                graphics2d.setPaint(paint);
                graphics2d.setFont( new Font( "tahoma", Font.PLAIN, 9 ) );
                for (int i = 0; i < this.numSlots; i++) {

                    paint = new GradientPaint( 0, DEVICE_BOX_HEIGHT, TOP_COLOR_TOP, 0, DEVICE_BOX_HEIGHT + ( SLOT_BOX_HEIGHT / 2 ), TOP_COLOR_BOTTOM ); //make our optical gradient
                    graphics2d.setPaint(paint);

                    int[] slotRange = this.slots.get(i);
                    if (slotRange[0] == slotRange[1]) {

                        Area slotArea = new Area(new Area(new RoundRectangle2D.Double(slotBoxOffset, DEVICE_BOX_HEIGHT + 2, slotBoxWidth, SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
                        graphics2d.fill(slotArea);

                        paint = new GradientPaint( 0, DEVICE_BOX_HEIGHT, new Color( 255, 255, 255, 255 ), 0, DEVICE_BOX_HEIGHT + SLOT_BOX_HEIGHT, new Color(255, 255, 255, 0 ) );
                        graphics2d.setPaint(paint);
                        graphics2d.drawRoundRect( slotBoxOffset, (int)DEVICE_BOX_HEIGHT + 2, slotBoxWidth - 1, (int)SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER );

                        graphics2d.setPaint(new Color(255, 255, 255, 255));
                        graphics2d.drawString(String.valueOf(slotRange[0]), slotBoxOffset + 4, (int)(DEVICE_BOX_HEIGHT + 8 + (SLOT_BOX_HEIGHT / 2)));

                        boolean hasDmx = parentBlob.device.hasDmx( slotRange[0] );
                        if( ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.DMX_MONITORING ) && hasDmx ) {
                            String stringToPaint = Utils.padString( String.valueOf( ( (short)MainViewLayeredPane.dmxData[slotRange[0] - 1]) & 255 ), Utils.PadType.PAD_BEFORE, "0", 3 );
                            if( ConfigurationManager.readSettingAsString( ConfigurationManager.ConfigurationValue.DMX_MONITORING_DISPLAY )
                                    .equalsIgnoreCase( ConfigurationManager.DmxDisplayMode.HEX.toString() ) ) {
                                stringToPaint = "0x";
                                char[] stringToPaintChar = Hex.encodeHex( new byte[]{ MainViewLayeredPane.dmxData[slotRange[0] - 1] } );
                                stringToPaint += String.copyValueOf( stringToPaintChar ).toUpperCase();
                            } else if( ConfigurationManager.readSettingAsString( ConfigurationManager.ConfigurationValue.DMX_MONITORING_DISPLAY )
                                    .equalsIgnoreCase( ConfigurationManager.DmxDisplayMode.PERCENT.toString() ) ) {
                                float val = ( MainViewLayeredPane.dmxData[slotRange[0] - 1] & 0xFF );
                                val /= 255;
                                stringToPaint = String.valueOf( (int)( val * 100 ) ) + "%";
                            }
                            FontMetrics metrics = graphics2d.getFontMetrics();
                            int hgt = metrics.getHeight();
                            int adv = metrics.stringWidth(stringToPaint);
                            Dimension size = new Dimension( adv+2, hgt+2 );
                            graphics2d.drawString(stringToPaint, (slotBoxOffset + slotBoxWidth) - ( ( (int)size.getWidth() + 5 ) ), (int) (DEVICE_BOX_HEIGHT + 7 + (SLOT_BOX_HEIGHT / 2)));
                        }

                        slotBoxOffset += slotBoxWidth;
                    } else {

                        Area slotArea = new Area(new Area(new RoundRectangle2D.Double(slotBoxOffset, DEVICE_BOX_HEIGHT + 2, (slotBoxWidth * ((slotRange[1] - slotRange[0]) + 1)), SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER)));
                        graphics2d.fill(slotArea);

                        paint = new GradientPaint( 0, DEVICE_BOX_HEIGHT, new Color( 255, 255, 255, 255 ), 0, DEVICE_BOX_HEIGHT + SLOT_BOX_HEIGHT, new Color(255, 255, 255, 0 ) );
                        graphics2d.setPaint(paint);
                        graphics2d.drawRoundRect( slotBoxOffset, (int)DEVICE_BOX_HEIGHT + 2, (slotBoxWidth * ((slotRange[1] - slotRange[0]) + 1)) - 1, (int)SLOT_BOX_HEIGHT, ROUNDED_RECT_DIAMETER, ROUNDED_RECT_DIAMETER );

                        graphics2d.setPaint(new Color(255, 255, 255, 255));
                        graphics2d.drawString("" + (slotRange[0]) + "-" + (slotRange[1]), slotBoxOffset + 4, (int) (DEVICE_BOX_HEIGHT + 8 + (SLOT_BOX_HEIGHT / 2)));

                        slotBoxOffset += (slotBoxWidth * ((slotRange[1] - slotRange[0]) + 1));
                    }
                }
                graphics2d.setPaint(oldPaint);
                graphics2d.dispose();
                //END !highlight
            }
        }
    }

    /**
     * Hides this component and removes it from parent, which must therefore be set. It then
     * repaints the parent so the vacated area is redrawn, removes the chained sub-blob recursively
     * if there is one, and drops the reference.
     */
    void removeYourSelf() {
        setVisible(false);
        repaint();
        parent.remove(this);
        parent.repaint();
        if (this.subBlob != null) {
            this.subBlob.removeYourSelf();
            this.subBlob = null;
        }
    }

}
