/*
 * Puts one movable icon panel on a shared parent component for each device the application knows
 * about: Art-Net devices, radio transmitters and receivers, RDM devices and their sub-devices.
 * Three static LinkedHashMaps tie each device entity to its blob. Most static methods look a
 * device up in one of them and then change that blob's caption, status overlay, selection,
 * visibility or online state. Sub-device blobs are not map keys; they sit in their root blob's own
 * list. setParent must run before any blob is built, because constructors place blobs relative to
 * the parent, add to it and repaint it. Each blob gets mouse listeners for selection, dragging the
 * whole selection, dropping onto group blobs, context menus and hover info boxes.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.DeviceSensor;
import com.jalrovex.supernova.businessentities.JalroVexReceiver;
import com.jalrovex.supernova.businessentities.JalroVexTransmitter;
import com.jalrovex.supernova.businessentities.Monitorable;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.RdmSubDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.RdmParameters;
import com.jalrovex.supernova.config.ConfigurationManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class DeviceBlob extends javax.swing.JPanel
{

    public static JComponent getParentPanel()
    {
        return parent;
    }
    /**
     * Starts true and is read and written only through the two package-level hasChanged accessors
     * below.
     */
    private static boolean hasChanged=true;
    
    static boolean hasChanged()
    {
        return hasChanged;
    }
    
    static void hasChanged(boolean changed)
    {
        DeviceBlob.hasChanged=changed;
    }
    
    /**
     * Selects each blob whose test point falls strictly inside the dragged rectangle and deselects
     * every blob outside it. The corners may come in any order; for example (300, 40) to (100,
     * 200) becomes the rectangle (100, 40)–(300, 200).
     */
    static void selectDevicesWithinBounds(int fX, int fY, int lX, int lY)
    {
        // Normalise so that (fX, fY) is the top-left corner of the selection
        if(fX>lX)
        {
            int ffX=fX;
            fX=lX;
            lX=ffX;
        }
        if(fY>lY)
        {
            int ffY=fY;
            fY=lY;
            lY=ffY;
        }
        // The test point sits 24 pixels right of and below each blob's top-left corner. A point on
        // the rectangle's edge fails the strict comparisons, so it counts as outside.
        for(DeviceBlob blob : artNetDevices.values())
        {
            if(blob.getX()+24>fX&&blob.getX()+24<lX&&
               blob.getY()+24>fY&&blob.getY()+24<lY)
            {
                // A hidden blob inside the rectangle is neither selected nor deselected, so it
                // keeps whatever selection state it had.
                if(blob.isVisible())
                    blob.selectDevice();
            }
            else
            {
                blob.deSelectDevice();
            }
        }
        for(DeviceBlob blob : rdmDevices.values())
        {
            if(blob.getX()+24>fX&&blob.getX()+24<lX&&
               blob.getY()+24>fY&&blob.getY()+24<lY)
            {
                if(blob.isVisible())
                    blob.selectDevice();
            }
            else
            {
                blob.deSelectDevice();
            }
            // Sub-device blobs are tested on their own positions, so a sub-device can be selected
            // while its root blob is not, and the other way round.
            for(DeviceBlob subBlob : blob.getRdmSubDevices())
            {
                if(subBlob.getX()+24>fX&&subBlob.getX()+24<lX&&
                        subBlob.getY()+24>fY&&subBlob.getY()+24<lY)
                    {
                    if(subBlob.isVisible())
                        subBlob.selectDevice();
                }
                else
                {
                    subBlob.deSelectDevice();
                }
            }
        
        }
        for(DeviceBlob blob : radioDevices.values())
        {
            if(blob.getX()+24>fX&&blob.getX()+24<lX&&
               blob.getY()+24>fY&&blob.getY()+24<lY)
            {
                if(blob.isVisible())
                    blob.selectDevice();
            }
            else
            {
                blob.deSelectDevice();
            }
        }
    }
    
    static void layoutNetwork()
    {
    }
    
    /**
     * Marks a receiver's blob online and shows its signal strength. When the receiver is bound to
     * an RDM device, the RDM device's blob gets the signal icon instead of the radio blob.
     */
    public static void setOnline( JalroVexReceiver radio, int signal)
    {
        DeviceBlob blob = null;
        if( radio.getBoundRdmDevice()!=null)
        {
            
            blob = rdmDevices.get( radio.getBoundRdmDevice());
            // The RDM blob's badge label normally stays hidden (its constructor hides it), so it
            // is made visible here to carry the signal icon.
            if( blob != null) blob.jLabel2.setVisible(true);
        }
        else
        {
            blob = radioDevices.get( radio);
        }
        if( blob != null)
        {
            blob.setOnline();
            // Each threshold is strict. Signal 80 gives the full icon, 60 gives 75, 30 gives 50
            // and 10 gives 25. A signal of 0 or less leaves the previous icon in place, and so
            // does exactly 25, which falls through to the 25 branch only if above 0 (25 > 0, so it
            // gives the 25 icon).
            if( signal > 75){
                blob.jLabel2.setIcon(SIGNAL_100);
            } else if( signal > 50){
                blob.jLabel2.setIcon(SIGNAL_75);
            } else if( signal > 25){
                blob.jLabel2.setIcon(SIGNAL_50);
            } else if( signal > 0){
                blob.jLabel2.setIcon(SIGNAL_25);
            }
        }
    }
    
    /**
     * Removes the blobs of every RDM device the controller reports for this receiver, but keeps
     * the receiver's own radio blob. removeReceiver below does the same and also drops the radio
     * blob.
     */
    public static void removeReceiverUnits( JalroVexReceiver receiver)
    {
        RdmDevice[] devices = DeviceController.getInstance().getAllRdmDevicesForReceiver( receiver);
        for( RdmDevice device : devices)
        {
            DeviceBlob blob = rdmDevices.get( device);
            // The map entry is removed first, then the sub-device blobs and the device's own blob
            // leave the parent panel, and finally the device is removed from DmxMapDevice.
            rdmDevices.remove( device);
            if( device.hasSubDevices()) blob.removeSubDevices();
            parent.remove( blob);
            
            DmxMapDevice.remove( device);
        }
        parent.repaint();
    }
    
    /**
     * Same removal as removeReceiverUnits, followed by removing the receiver's own blob from
     * radioDevices and from the parent. The panel is repainted once, at the end.
     */
    public static void removeReceiver( JalroVexReceiver receiver)
    {
        DeviceBlob radioBlob = radioDevices.get( receiver);
        RdmDevice[] devices = DeviceController.getInstance().getAllRdmDevicesForReceiver( receiver);
        for( RdmDevice device : devices)
        {
            DeviceBlob blob = rdmDevices.get( device);
            rdmDevices.remove( device);
            if( device.hasSubDevices()) blob.removeSubDevices();
            parent.remove( blob);
            
            DmxMapDevice.remove( device);
        }
        radioDevices.remove( receiver);
        parent.remove( radioBlob);
        parent.repaint();
    }
    
    /**
     * Transmitters have no RDM devices under them here, so only the radio blob is dropped. When
     * there is no blob, the map removal does nothing and only the repaint happens.
     */
    public static void removeTransmitter( JalroVexTransmitter transmitter)
    {
        DeviceBlob blob = radioDevices.get( transmitter);
        radioDevices.remove( transmitter);
        if( blob != null) parent.remove( blob);
        parent.repaint();
    }
    /**
     * Drop targets: on mouse release, getGroupDeviceBlobAtLocation searches this list to decide
     * which group a dragged blob joins.
     */
    private static ArrayList<DeviceBlob> deviceBlobGroups = new ArrayList<DeviceBlob>();
    /**
     * Null until hideAllExcept or setVisibleDevices stores a list. When that list is non-empty,
     * showAll uses it as a filter on which blobs may appear.
     */
    private static ArrayList<DeviceBlob> visibleDevices = null;
    /**
     * Hides each visible blob that is not in the list and shows each blob that is, covering
     * Art-Net, radio, RDM and sub-device blobs. Hidden blobs outside the list are left alone.
     */
    static void hideAllExcept( ArrayList<DeviceBlob> devices)
    {
        // A null list becomes an empty one, so every blob is hidden. visibleDevices then holds
        // that empty list, and because showAll ignores an empty filter, the next showAll reveals
        // everything again.
        if( devices == null) devices = new ArrayList<DeviceBlob>();
        visibleDevices = devices;
        for( DeviceBlob blob : artNetDevices.values())
        {
            if( blob.isVisible() && !visibleDevices.contains( blob))
            {
                blob.setVisible( false);
            }
            else if( visibleDevices.contains( blob))
            {
                blob.setVisible( true);
            }
        }
        for( DeviceBlob blob : radioDevices.values())
        {
            if( blob.isVisible() && !visibleDevices.contains( blob))
            {
                blob.setVisible( false);
            }
            else if( visibleDevices.contains( blob))
            {
                blob.setVisible( true);
            }
        }
        for( DeviceBlob blob : rdmDevices.values())
        {
            if( blob.isVisible() && !visibleDevices.contains( blob))
            {
                blob.setVisible( false);
            }
            else if( visibleDevices.contains( blob))
            {
                blob.setVisible( true);
            }
            if( blob.hasSubDevices())
            {
                for( DeviceBlob sblob : blob.getRdmSubDevices())
                {
                    if( sblob.isVisible() && !visibleDevices.contains( sblob))
                    {
                        sblob.setVisible( false);
                    }
                    else if( visibleDevices.contains( sblob))
                    {
                        sblob.setVisible( true);
                    }
                }
                
            }
        }
    }
    
    /**
     * Builds a fresh list on each call, in this order: Art-Net blobs, then radio blobs, then each
     * RDM blob directly followed by its sub-device blobs.
     */
    private static ArrayList<DeviceBlob> getAllDeviceBlobs()
    {
        ArrayList<DeviceBlob> deviceBlobs = new ArrayList<DeviceBlob>();
        for( DeviceBlob blob : artNetDevices.values()) deviceBlobs.add( blob);
        for( DeviceBlob blob : radioDevices.values()) deviceBlobs.add( blob);
        for( DeviceBlob blob : rdmDevices.values())
        {
            deviceBlobs.add( blob);
            if( blob.hasSubDevices())
            {
                for( DeviceBlob sblob : blob.getRdmSubDevices()) deviceBlobs.add( sblob);
            }
        }
        return deviceBlobs;
    }
    
    /**
     * Replaces the showAll filter without changing any blob's visibility right away.
     */
    static void setVisibleDevices( ArrayList<DeviceBlob> visibleDevices)
    {
        DeviceBlob.visibleDevices = visibleDevices;
    }
    
    /**
     * Clears the selected tab on every blob. Because setSelectedTab calls deSelectAll, this also
     * clears the selection everywhere.
     */
    static void setSelectedTab()
    {
        for( DeviceBlob blob : getAllDeviceBlobs())
        {
            blob.setSelectedTab(null);
        }
    }
    
    /**
     * Deselects every blob, sub-devices included, through the combined list.
     */
    private static void deSelectAll()
    {
        for( DeviceBlob blob : getAllDeviceBlobs()) blob.deSelectDevice();
    }
    
    /**
     * Synchronised on the class, but it hands back the live map rather than a copy, so callers see
     * and affect later additions and removals.
     */
    public static synchronized LinkedHashMap<ArtNetDevice, DeviceBlob> getArtNetDevices()
    {
        return (LinkedHashMap<ArtNetDevice, DeviceBlob>)artNetDevices;
    }
    
    public static synchronized LinkedHashMap<RdmDevice, DeviceBlob> getRdmDevices()
    {
        return (LinkedHashMap<RdmDevice, DeviceBlob>)rdmDevices;
    }

    public ArrayList<DeviceBlob> getRdmSubDevices() {
        return rdmSubDevices;
    }

    public static synchronized LinkedHashMap<RadioDevice, DeviceBlob> getRadioDevices()
    {
        return radioDevices;
    }
    
    /**
     * Returns the first group blob, in list order, whose bounds contain the point. Bounds are
     * half-open: a blob at x 100 with width 92 covers x 100 to 191. The point must be in the
     * parent's coordinates.
     */
    private DeviceBlob getGroupDeviceBlobAtLocation(Point clickPoint)
    {
        for(DeviceBlob blob : deviceBlobGroups)
        {
            if(blob.getX()<=clickPoint.x && clickPoint.getX()<blob.getX()+blob.getWidth())
            {
                if(blob.getY()<=clickPoint.y&&clickPoint.getY()<blob.getY()+blob.getHeight())
                {
                    return blob;
                }
            }
        }
        return null;
    }
    
    /**
     * Re-evaluates the locked overlay for each Art-Net blob against its device's current port
     * state.
     */
    static void showOrHideLockedIcons()
    {
        for(ArtNetDevice device : artNetDevices.keySet())
        {
            DeviceBlob blob = artNetDevices.get(device);
            blob.showLockedIcon();
        }
    }
    
    /**
     * Removes an Art-Net blob from the panel and the map. An unknown device only triggers the
     * repaint.
     */
    public static void removeArtNetDevice(ArtNetDevice device)    
    {
        DeviceBlob blob = artNetDevices.get(device);
        if(blob != null)
        {
            parent.remove(blob);        }
        artNetDevices.remove(device);
        parent.repaint();

    }
    
    /**
     * Entry point for the upward walk in the instance hideLockedIcon: it finds the parent device's
     * blob and repeats the check there, and stops when no blob exists.
     */
    public static void hideLockedIcon(ArtNetDevice parentDevice)
    {
        DeviceBlob blob = artNetDevices.get(parentDevice);
        if(blob != null)
        {
            blob.hideLockedIcon();
        }
    }
    
    /**
     * True only for blobs built by the group constructor. The double-click handler checks it to
     * open the group panel, and addBlobToGroup checks it before accepting members.
     */
    private boolean isGroupBlob = false;
    /**
     * Members of a group blob; stays null for device blobs.
     */
    private ArrayList<DeviceBlob> blobs;
    /**
     * The spinner overlay from the latest startSpinner call; stopSpinner reads it.
     */
    InfiniteProgressPanel glassPane;
    /**
     * The four signal icons and the warning icon are loaded once, when the class initialises, and
     * are shared by every blob.
     */
    private static final Icon SIGNAL_100 = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap( DeviceBlob.class).getIcon("wireless_100");
    private static final Icon SIGNAL_75 = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap( DeviceBlob.class).getIcon("wireless_75");
    private static final Icon SIGNAL_50 = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap( DeviceBlob.class).getIcon("wireless_50");
    private static final Icon SIGNAL_25 = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap( DeviceBlob.class).getIcon("wireless_25");
    private static final Icon WARNING = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap( DeviceBlob.class).getIcon("warning_icon");

    /**
     * The entity this blob represents; null for group blobs. Its runtime type decides which branch
     * each instance method takes.
     */
    private Object device;
    
    /**
     * Shows the locked overlay on an Art-Net blob when none of its ports are unblocked and blobs
     * are large. Otherwise it delegates to hideLockedIcon. For other device types nothing happens.
     */
    public void showLockedIcon()
    {        
        if( device instanceof ArtNetDevice){
            if( ((ArtNetDevice)device).hasUnblockedPorts())
            {
                hideLockedIcon();
            }
            else if(!isSmall)
            {
                jLabel3.setIcon(resourceMap.getIcon( "locked_icon"));
                jLabel3.setVisible( true);
            }
        }
    }
    
    /**
     * Hides the locked overlay when the device has an unblocked port and blobs are large.
     */
    public void hideLockedIcon(){
        if( device instanceof ArtNetDevice)
        {
            if(((ArtNetDevice)device).hasUnblockedPorts()&&!isSmall)
            {
                jLabel3.setVisible(false);
            }
            // The walk continues for each parent Art-Net device that has its own blob, so the
            // ancestors' locked icons are re-checked too.
            if(((ArtNetDevice)device).getParentDevice()!=null)
            {
                ArtNetDevice parentDevice = ((ArtNetDevice)device).getParentDevice();
                hideLockedIcon(parentDevice);
            }
        }
    }
    
    /**
     * These four overloads look the blob up by device and toggle its warning overlay. They expect
     * the device to already have a blob.
     */
    public static void showWarningIcon( RdmDevice erroneousDevice)
    {
        DeviceBlob blob = rdmDevices.get( erroneousDevice);
        blob.showWarningIcon();
    }
    public static void hideWarningIcon( RdmDevice erroneousDevice)
    {
        DeviceBlob blob = rdmDevices.get( erroneousDevice);
        blob.hideWarningIcon();
    }
    public static void showWarningIcon( RadioDevice erroneousDevice)
    {
        DeviceBlob blob = radioDevices.get( erroneousDevice);
        blob.showWarningIcon();
    }
    public static void hideWarningIcon( RadioDevice erroneousDevice)
    {
        DeviceBlob blob = radioDevices.get( erroneousDevice);
        blob.hideWarningIcon();
    }
    /**
     * After this, the next calculateNextLocation starts the grid again at (10, 10).
     */
    public static void resetLastLocation()
    {
        lastLocation = null;
    }
    /**
     * Same removal as removeRdmDevice but without revalidating or repainting, so the caller must
     * refresh the panel afterwards.
     */
    public static void removeWiredRdmDevice( RdmDevice device)
    {
        if(rdmDevices.containsKey(device))
        {
            DeviceBlob blob = rdmDevices.get( device);
            rdmDevices.remove( device);
            if( device.hasSubDevices()) blob.removeSubDevices();
            parent.remove( blob);
            
            DmxMapDevice.remove( device);
        }
    }
    /**
     * Does nothing to the maps for an unknown device, but still revalidates and repaints the
     * parent.
     */
    public static void removeRdmDevice( RdmDevice device)
    {
        if(rdmDevices.containsKey(device))
        {
            DeviceBlob blob = rdmDevices.get( device);
            rdmDevices.remove( device);
            if( device.hasSubDevices()) blob.removeSubDevices();
            parent.remove( blob);
            
            DmxMapDevice.remove( device);
        }
        parent.revalidate();
        parent.repaint();
    }
    
    
    /**
     * Pulls radio, RDM and sub-device blobs back inside a shrunken parent. Art-Net blobs are not
     * touched. With a parent 600 wide, a blob at x 520 fails 520 + 100 > 600 and moves to x 450; a
     * blob at x 480 stays.
     */
    static void repositionAll()
    {
        for( DeviceBlob blob : radioDevices.values())
        {
            if( blob.getLocation().x + 100 > parent.getWidth()) blob.setLocation( parent.getWidth() - 150, blob.getLocation().y); 
            if( blob.getLocation().y + 100 > parent.getHeight()) blob.setLocation( blob.getLocation().x, parent.getHeight() - 150);
        }
        for( DeviceBlob blob : rdmDevices.values())
        {
            if( blob.getLocation().x + 100 > parent.getWidth()) blob.setLocation( parent.getWidth() - 150, blob.getLocation().y); 
            if( blob.getLocation().y + 100 > parent.getHeight()) blob.setLocation( blob.getLocation().x, parent.getHeight() - 150);
            if( blob.hasSubDevices())
            {
                for( DeviceBlob sblob : blob.getRdmSubDevices())
                {
                    if( sblob.getLocation().x + 100 > parent.getWidth()) sblob.setLocation( parent.getWidth() - 150, sblob.getLocation().y); 
                    if( sblob.getLocation().y + 100 > parent.getHeight()) sblob.setLocation( sblob.getLocation().x, parent.getHeight() - 150);
                }
            }
        }
    }
    /**
     * Chooses the overload by runtime type, RDM first. A sub-device takes the RDM branch, and
     * because sub-device blobs are not keys of rdmDevices the result is null. Any other type also
     * returns null.
     */
    public static DeviceBlob getBlobForDevice(Object device)
    {
        if( device instanceof RdmDevice)
        {
            return getBlobForDevice((RdmDevice)device);
        }
        else if( device instanceof RadioDevice)
        {
            return getBlobForDevice((RadioDevice)device);
        }
        else if( device instanceof ArtNetDevice){
            return getBlobForDevice((ArtNetDevice)device);
        }
        return null;
    }
    public static DeviceBlob getBlobForDevice(ArtNetDevice device)
    {
        return artNetDevices.get( device);
    }
    public static DeviceBlob getBlobForDevice(RdmDevice device)
    {
        return rdmDevices.get( device);
    }
    public static DeviceBlob getBlobForDevice(RadioDevice device)
    {
        return radioDevices.get( device);
    }
    /**
     * Shows the monitored overlay. It shares its label with the warning, locked, identify and
     * offline icons, so the last call wins.
     */
    public void showMonitorIcon()
    {
        jLabel3.setIcon(resourceMap.getIcon( "monitored_icon"));
        jLabel3.setVisible( true);
    }
    
    /**
     * Hides the shared overlay label whatever icon it currently shows.
     */
    public void hideMonitorIcon()
    {
        jLabel3.setVisible( false);
    }
    
    /**
     * A monitored sensor marks its parent RDM device's blob; a monitored receiver marks its own
     * radio blob. Other Monitorable types are ignored.
     */
    public static void showMonitorIcon( Monitorable device)
    {
        if( device instanceof DeviceSensor)
        {
            showMonitorIcon( ((DeviceSensor)device).getParentDevice());
        }
        else if( device instanceof JalroVexReceiver){
            showMonitorIcon( (JalroVexReceiver)device);
        }
    }
    
    public static void showMonitorIcon(RdmDevice rdmDevice) 
    {
        DeviceBlob blob = rdmDevices.get( rdmDevice);
        blob.showMonitorIcon();
    }
    
    /**
     * The overlay is kept while any sensor of the device is still monitored. Only when none is
     * does the blob hide it.
     */
    public static void hideMonitorIcon( RdmDevice rdmDevice)
    {
        for( DeviceSensor sensor : rdmDevice.getSensors()){
            if( sensor.isMonitored()) return;
        }
        DeviceBlob blob = rdmDevices.get( rdmDevice);
        blob.hideMonitorIcon();
    }
    
    public static void showMonitorIcon(JalroVexReceiver receiver) 
    {
        DeviceBlob blob = radioDevices.get( receiver);
        blob.showMonitorIcon();
    }
    
    public static void hideMonitorIcon( JalroVexReceiver receiver)
    {
        DeviceBlob blob = radioDevices.get( receiver);
        blob.hideMonitorIcon();
    }
    /**
     * Each call builds a new InfiniteProgressPanel and adds it at index 0. Swing paints that child
     * last, so it sits over the blob's other content.
     */
    public void startSpinner()
    {
        glassPane = new InfiniteProgressPanel( this, "", false,8,12.0f,-3.0);
        this.add( glassPane, 0);
        glassPane.start();
    }
    /**
     * Expects an earlier startSpinner. It interrupts and removes only the panel from the latest
     * start.
     */
    public void stopSpinner()
    {
        glassPane.interrupt();
        this.remove( glassPane);
    }
    /**
     * Only radio blobs are reachable here; the device must already have a blob.
     */
    public static void startSpinnerOnDevice( RadioDevice device)
    {
        DeviceBlob blob = radioDevices.get(device);
        blob.startSpinner();
    }
    public static void stopSpinnerOnDevice( RadioDevice device)
    {
        DeviceBlob blob = radioDevices.get(device);
        blob.stopSpinner();
    }
    /**
     * Small blobs have no room for an overlay, so the warning replaces the main icon. Large blobs
     * show it in the overlay label.
     */
    public void showWarningIcon()
    {
        if( isSmall)
        {
            jLabel1.setIcon( WARNING);
        }
        else
        {
            jLabel3.setIcon( WARNING);
            jLabel3.setVisible( true);
        }
    }
    
    /**
     * Small blobs get their main icon back. Large blobs reset the overlay to its default icon,
     * hide it, and then show the monitored icon again if the RDM device or receiver is still
     * monitored.
     */
    public void hideWarningIcon()
    {
        if(isSmall)
        {
            jLabel1.setIcon( icon);
        }
        else
        {
            jLabel3.setVisible(false);
            jLabel3.setIcon( resourceMap.getIcon( "jLabel3.icon"));
            if(device instanceof RdmDevice)
            {
                if(((RdmDevice)device).isMonitored())
                {
                    showMonitorIcon();
                }
            }
            else if(device instanceof JalroVexReceiver)
            {
                if(((JalroVexReceiver)device).isMonitored())
                {
                    showMonitorIcon();
                }
            }
        }
    }
    /**
     * Resource lookups for every icon key built in this class: model-based keys, product
     * categories and overlay names.
     */
    private ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap( DeviceBlob.class);
    /**
     * The blob's normal main icon. setOnline and hideWarningIcon restore it after a small blob
     * showed the offline or warning icon in its place.
     */
    private Icon icon;
    /**
     * Shared by all blobs. It must be set before construction and is cast to MainViewLayeredPane
     * by the mouse handlers.
     */
    private static JComponent parent;
    /**
     * Set by initialize(); RDM blobs load their main icon lazily, on first show.
     */
    private boolean isInitialized = false;
    /**
     * Shared grid cursor for new blobs, mutated in place by calculateNextLocation.
     */
    private static Point lastLocation = null;
    /**
     * Insertion order is kept, so every iteration over these maps visits blobs in the order they
     * were created.
     */
    private static LinkedHashMap<RadioDevice, DeviceBlob> radioDevices = new LinkedHashMap<RadioDevice, DeviceBlob>();
    private static LinkedHashMap<RdmDevice, DeviceBlob> rdmDevices = new LinkedHashMap<RdmDevice, DeviceBlob>();
    /**
     * Blobs for this RDM blob's sub-devices. Only root RDM blobs fill it, in the RDM constructor.
     */
    private ArrayList<DeviceBlob> rdmSubDevices = new ArrayList<DeviceBlob>();
    private static LinkedHashMap<ArtNetDevice, DeviceBlob> artNetDevices = new LinkedHashMap<ArtNetDevice, DeviceBlob>();
    private SmallDeviceBlob smallBlob;
    /**
     * Remembered positions. Radio and RDM entries are keyed by the device UID string; sub-device
     * entries are keyed by UID string, a colon, then the sub-device number.
     */
    private static HashMap<String, Point> knownRadioDeviceLocations = new HashMap<String, Point>();
    private static HashMap<String, Point> knownRdmDeviceLocations = new HashMap<String, Point>();
    private static HashMap<String, Point> knownRdmSubDeviceLocations = new HashMap<String, Point>();

    public Object getDevice()
    {
        return device;
    }

    /**
     * One 30-second Swing timer per blob. Its listener is given this blob, and callers reach the
     * timer through getOfflineTimer.
     */
    private javax.swing.Timer offlineTimer = new javax.swing.Timer(30000, new com.jalrovex.supernova.businessentities.OfflineTimerListener(this));

    public javax.swing.Timer getOfflineTimer()
    {
        return offlineTimer;
    }
    
    public static void setParent(JComponent parent)
    {
        DeviceBlob.parent = parent;
    }
    
    public static JComponent getParentComponent()
    {
        return parent;
    }
    
    /**
     * Removes receiver blobs and every RDM blob with its sub-devices. Transmitter and Art-Net
     * blobs stay on the panel and in their maps.
     */
    public static void clearAll()
    {
        // Receivers are collected first and removed in a second loop. Removing from radioDevices
        // while iterating its keySet would throw ConcurrentModificationException.
        ArrayList<JalroVexReceiver>receiversToRemove = new ArrayList<JalroVexReceiver>();
        for( RadioDevice radioDevice : radioDevices.keySet())
        {
            if( radioDevice instanceof JalroVexReceiver){
                DeviceBlob blob = radioDevices.get( radioDevice);
                parent.remove( blob);
                receiversToRemove.add( (JalroVexReceiver)radioDevice);
            }
        }
        
        for( JalroVexReceiver rx : receiversToRemove)
        {
            radioDevices.remove( rx);
        }
        
        for( DeviceBlob blob : rdmDevices.values())
        {
            if( blob.hasSubDevices()) blob.removeSubDevices();
            parent.remove( blob);
        }
        
        // Cleared after the loop for the same reason: the values view cannot be changed while it
        // is being iterated.
        rdmDevices.clear();
        parent.repaint();
    }

    
    /**
     * Each newDeviceBlob overload ignores duplicates, so calling it again for a known device keeps
     * the existing blob and its position.
     */
    public static void newDeviceBlob( ArtNetDevice device)
    {
        if( !artNetDevices.containsKey( device))
        {
            DeviceBlob blob = new DeviceBlob( device);
            artNetDevices.put( device, blob);
            parent.add( blob);
        }
        return;
    }
    
    public static void newDeviceBlob( RadioDevice device)
    {
        if( !radioDevices.containsKey( device))
        {
            DeviceBlob blob = new DeviceBlob( device);
            radioDevices.put( device, blob);
            parent.add( blob);
        }
        return;
    }
    
    public static void newDeviceBlob( RdmDevice device)
    {
        if( !rdmDevices.containsKey( device))
        {
            
            DeviceBlob blob = new DeviceBlob( device);
            rdmDevices.put( device, blob);
            parent.add( blob);
        }
        return;
    }
    
    /**
     * The device must already have a blob, or the map lookup returns null and this call fails.
     */
    public static void setPosition( RadioDevice device, int x, int y)
    {
        radioDevices.get( device).setLocation( x, y);
    }
    
    public static void setPosition( RdmDevice device, int x, int y)
    {
        rdmDevices.get( device).setLocation( x, y);
    }
    
    public static void visible( boolean visible)
    {
        if( visible) showAll();
        else hideAll();
    }
    
    /**
     * Repaints only visible blobs, including visible sub-devices whose root blob is hidden.
     */
    public static void repaintAll()
    {
        for( DeviceBlob blob : artNetDevices.values()) if(blob.isVisible())blob.repaint();
        for( DeviceBlob blob : radioDevices.values()) if(blob.isVisible())blob.repaint();
        for( DeviceBlob blob : rdmDevices.values())
        {
            if( blob.isVisible()) blob.repaint();
            if( blob.hasSubDevices())
            {
                for( DeviceBlob sblob : blob.getRdmSubDevices())
                {
                    if(sblob.isVisible()){
                        sblob.repaint();
                    }
                }
            }
        }
    }
    
    /**
     * Refreshes an RDM blob's caption on every call, including the hidden-at-construction call.
     * The parent is repainted only when visibility actually changes.
     */
    public void setVisible( boolean visible)
    {
        boolean shallRepaint = false;
        if(device instanceof RdmDevice)
        {
            setDynamicDeviceLabel(((RdmDevice)device).getAvailableDeviceLabel());
        }
        if(visible!=this.isVisible())shallRepaint=true;
        
        super.setVisible(visible);
        if(shallRepaint)parent.repaint();
    }
    
    /**
     * Shows each hidden blob that is in the filter. With no filter, or an empty one, every blob
     * qualifies. Blobs that are already visible are never hidden here.
     */
    public static void showAll()
    {
        ArrayList< DeviceBlob> devices = getAllDeviceBlobs();
        if( visibleDevices != null && visibleDevices.size() > 0){
            devices = visibleDevices;
        }
        for( DeviceBlob blob : artNetDevices.values())
        {
            if( !blob.isVisible() && devices.contains( blob))
            {
                blob.setVisible( true);
            }
        }
        for( DeviceBlob blob : radioDevices.values())
        {
            if( !blob.isVisible() && devices.contains( blob)) 
            {
                blob.setVisible( true);
            }
        }
        for( DeviceBlob blob : rdmDevices.values())
        {
            if( !blob.isVisible() && devices.contains( blob))
            {
                 // RDM blobs load their category icon the first time they are revealed. Until then
                 // jLabel1 has no icon.
                 if( !blob.isInitialized()) blob.initialize();
                blob.setVisible( true);
            }
            if( blob.hasSubDevices())
            {
                for( DeviceBlob sblob : blob.getRdmSubDevices())
                {
                    if( !sblob.isVisible() && devices.contains( sblob))
                    {
                        if( !sblob.isInitialized()) sblob.initialize();
                        sblob.setVisible( true);
                    }
                }
            }
        }
    }
    
    /**
     * Hides everything and leaves an empty filter behind; see hideAllExcept.
     */
    public static void hideAll()
    {
        hideAllExcept( null);
    }
    
    /**
     * Adds the main icon label's x within its container to the blob's x within the parent.
     */
    public int getIconX()
    {
        return this.getX() + jLabel1.getX();
    }
    
    public int getIconY()
    {
        return this.getY() + jLabel1.getY();
    }
    
    /**
     * Returns 0 while no icon is loaded, for example for an RDM blob before initialize().
     */
    public int getIconWidth()
    {
        if(icon != null) return icon.getIconWidth();
        return 0;
    }
    
    public int getIconHeight()
    {
        if( icon != null) return icon.getIconHeight(); 
        return 0;
    }
    /**
     * Starts true, so the first setOffline takes effect while setOnline on a new blob does
     * nothing.
     */
    private boolean online = true;
    
    private boolean selected = false;
    
    /**
     * Shared by all blobs. Every constructor re-reads the USE_SMALL_ICONS setting into it, and
     * setIsSmall overwrites it and reapplies it to each blob.
     */
    private static boolean isSmall = false;

    public boolean isInitialized()
    {
        return isInitialized;
    }
    
    /**
     * Only valid for RDM blobs: device is cast to RdmDevice unconditionally. Later calls return at
     * once.
     */
    public void initialize()
    {
        if(!isInitialized){
            RdmParameters.ProductCategory category = ((RdmDevice)device).getProductCategory();

            // The icon key is the size prefix plus the coarse category name. A missing category,
            // or a category with no matching icon, falls back to the PRODUCT_CATEGORY_OTHER key
            // with the same prefix.
            if( category == null)
            {
                icon = resourceMap.getIcon( smallPrefix+"PRODUCT_CATEGORY_OTHER");
            }
            else
            {
                icon = resourceMap.getIcon( smallPrefix + category.getCoarseCategory().toString());
                if( icon == null){
                    icon = resourceMap.getIcon( smallPrefix + "PRODUCT_CATEGORY_OTHER");
                }
            }

            jLabel1.setIcon( icon);
            if( device instanceof RdmDevice)
            {
                if(isSmall) jLabel4.setVisible( false);
                else{
                    String deviceLabel = ((RdmDevice)device).getAvailableDeviceLabel();
                    setDynamicDeviceLabel(deviceLabel);
                }
            }
            
            isInitialized = true;
        }
    }
    /**
     * Get the position for the next DeviceBlob.
     * 
     * @return Point as the next location for a DeviceBlob. 
     */
    private static synchronized Point calculateNextLocation()
    {
        // Steps through a grid: 100 px apart for 92x80 blobs, 40 px apart for 24x24 ones. With a
        // parent 500 wide and large blobs, the x values go 10, 110, 210, 310; the next step fails
        // 310 + 92 + 100 ≤ 500, so it wraps to (10, 110).
        int spacing = 100;
        int width = 92;
        int height = 80;
        if( isSmall)
        {
            spacing = 40;
            width = 24;
            height = 24;
        }
        if( lastLocation == null){
            lastLocation = new Point( 10, 10);
        }
        else if( lastLocation.x + width + spacing > parent.getWidth())//Shall slip to next row
        {
            // When the next row would also pass the bottom edge, placement restarts at (50, 50).
            // That spot is offset from the first (10, 10), so later blobs do not land exactly on
            // top of the first ones.
            if( lastLocation.y + height + spacing > parent.getHeight() ) //No room left, start over near the top-left corner
            {
                lastLocation.setLocation( 50, 50);
            }
            else{
                lastLocation.setLocation( 10, lastLocation.y + spacing);
            }
        }
        else
        {
            lastLocation.setLocation( lastLocation.x + spacing, lastLocation.y);
        }
        // The same Point instance comes back on every call and is changed by the next one. Callers
        // pass it straight to setLocation, which copies the coordinates at once.
        return lastLocation;
    }
    /**
     * Re-applies size, icon key prefix, caption and badges for the new mode to an existing blob.
     * The device type picks the branch, and a group blob gets only the repaint.
     */
    private void isSmall(boolean isSmall)
    {
        smallPrefix = (isSmall ? "SMALL_":"");
        if( device instanceof RadioDevice){
            String deviceModelLabelStr = ((RadioDevice)device).getDeviceModelLabel();
            //Icon key is derived from the model label
            icon = resourceMap.getIcon( smallPrefix + deviceModelLabelStr.toUpperCase().replaceAll(" ", "_").replaceAll("-", "_"));
            if( icon == null) icon = resourceMap.getIcon( smallPrefix + "LUMEN_RADIO_DEVICE");
            if(isSmall)
            {
                setSize(24,24);
                jLabel4.setVisible(false);
                jLabel2.setVisible(false);
            }
            else
            {
                setSize(92,80);
                String devLab = ((RadioDevice)device).getDeviceLabel();
                setDynamicDeviceLabel(devLab);
                // As in the constructor, a radio device that is not a transmitter is treated as a
                // receiver here.
                if( device instanceof JalroVexReceiver) jLabel2.setVisible(true);
                if( device instanceof JalroVexTransmitter)
                {
                    if( ((JalroVexTransmitter)device).getType().supportsRdm())
                    {
                        jLabel2.setIcon( resourceMap.getIcon( "rdm_icon"));
                        jLabel2.setVisible( true);
                    }
                    else
                    {
                        jLabel2.setVisible( false);
                    }
                }
                else if( ((JalroVexReceiver)device).isMonitored())
                {
                    jLabel3.setIcon( resourceMap.getIcon( "monitored_icon"));
                    jLabel3.setVisible( true);
                }
            }
            jLabel1.setIcon( icon);
        }
        else if( device instanceof RdmDevice){
            RdmParameters.ProductCategory category = ((RdmDevice)device).getProductCategory();

            if( category == null)
            {
                icon = resourceMap.getIcon( smallPrefix+"PRODUCT_CATEGORY_OTHER");
            }
            else
            {
                icon = resourceMap.getIcon( smallPrefix + category.getCoarseCategory().toString());
                if( icon == null){
                    icon = resourceMap.getIcon( smallPrefix + "PRODUCT_CATEGORY_OTHER");
                }
            }

            jLabel1.setIcon( icon);
            if( isSmall)
            {
                setSize(24,24);
                jLabel4.setVisible( false);
            }
            else
            {
                setSize(92,80);
                String deviceLabel = ((RdmDevice)device).getAvailableDeviceLabel();
                setDynamicDeviceLabel(deviceLabel);
            }
        }
        else if( device instanceof ArtNetDevice){
            // Art-Net blobs always use the fixed Art-Net category key, with only the size prefix
            // changing.
            icon = resourceMap.getIcon( smallPrefix + "PRODUCT_CATEGORY_ART-NET");
            jLabel1.setIcon( icon);
            if( isSmall)
            {
                setSize(24,24);
                jLabel4.setVisible( false);
            }
            else
            {
                setSize(92,80);
                String deviceLabel = ((ArtNetDevice)device).getDeviceLabel();
                setDynamicDeviceLabel(deviceLabel);
            }
        }
        repaint();
    }
    /**
     * Shortens and, if needed, wraps the label first. It then forces a plain 10-point Tahoma font,
     * replacing the resource font set in initComponents, and always makes the caption visible.
     */
    private void setDynamicDeviceLabel(String devLab)
    {
        devLab = getFormattedDeviceLabel(devLab);
        int fontSize = 10;

        Font f = new Font("tahoma", Font.PLAIN, fontSize);
        jLabel4.setVisible(true);
        jLabel4.setFont(f);
        jLabel4.setText(devLab);
    }
    /**
     * Stores the new mode and pushes it to every Art-Net, radio, RDM and sub-device blob so that
     * their icons and sizes switch at once.
     */
    public static void setIsSmall(boolean isSmall)
    {
        DeviceBlob.isSmall = isSmall;
        for( DeviceBlob radioBlob : artNetDevices.values())
        {
            radioBlob.isSmall( isSmall);
        }
        for( DeviceBlob radioBlob : radioDevices.values())
        {
            radioBlob.isSmall( isSmall);
        }
        for( DeviceBlob rdmBlob : rdmDevices.values())
        {
            rdmBlob.isSmall( isSmall);
            if( rdmBlob.hasSubDevices())
            {
                for( DeviceBlob subBlob : rdmBlob.getRdmSubDevices()){
                    subBlob.isSmall( isSmall);
                }
            }
        }
    }
    /**
     * Resource key prefix: "SMALL_" in small mode, empty otherwise.
     */
    private String smallPrefix = "";
    /**
     * jLabel1 holds the main icon; jLabel2 holds the RDM or signal badge; jLabel3 is the single
     * status overlay shared by the locked, warning, monitored, identify and offline icons; jLabel4
     * holds the caption.
     */
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;
    /**
     * Builds a hidden blob for a radio device. A location remembered under the device UID takes
     * precedence over the next grid spot. Any radio device that isn't a JalroVexTransmitter must
     * be a JalroVexReceiver.
     */
    public DeviceBlob( RadioDevice device)
    {   
        // Reads the setting into the shared static, so building any blob sets the size mode for
        // all blobs.
        isSmall = ConfigurationManager.readSettingAsBoolean( ConfigurationManager.ConfigurationValue.USE_SMALL_ICONS);
        smallPrefix = (isSmall ? "SMALL_":"");
        setLayout( new OverlayLayout( this));
        String deviceModelLabelStr = device.getDeviceModelLabel();
        //Icon key is derived from the model label
        icon = resourceMap.getIcon( smallPrefix + deviceModelLabelStr.toUpperCase().replaceAll(" ", "_").replaceAll("-", "_"));
        // A model label such as "Mini Box-2" gives the key "MINI_BOX_2", or "SMALL_MINI_BOX_2" in
        // small mode. When the map has no icon under that key, the generic radio device key is
        // used.
        if( icon == null) icon = resourceMap.getIcon( smallPrefix + "LUMEN_RADIO_DEVICE");
        this.device = device;
        // Creates the labels, so nothing may touch jLabel1 to jLabel4 before this line.
        initComponents();
        jLabel3.setVisible( false);
        if( device instanceof JalroVexTransmitter)
        {
            if( ((JalroVexTransmitter)device).getType().supportsRdm())
            {
                jLabel2.setIcon( resourceMap.getIcon( "rdm_icon"));
                jLabel2.setVisible( true);
            }
            else
            {
                jLabel2.setVisible( false);
            }
        }
        else if( ((JalroVexReceiver)device).isMonitored())
        {
            jLabel3.setIcon( resourceMap.getIcon( "monitored_icon"));
            jLabel3.setVisible( true);
        }
        // A position remembered under the device UID wins over the next grid spot; only the grid
        // path advances lastLocation.
        if( knownRadioDeviceLocations.containsKey( device.getDeviceUidString())){
            setLocation( knownRadioDeviceLocations.get( device.getDeviceUidString()));
        }
        else{
            setLocation( calculateNextLocation());
        }
        
        if( isSmall)
        {
            setSize(24,24);
            jLabel4.setVisible( false);
            jLabel2.setVisible( false);
        }
        else
        {
            setSize(92,80);
            String devLab = device.getDeviceLabel();
            setDynamicDeviceLabel(devLab);
            
        }
        // The dragger installs its own listeners on this blob, and those listeners keep it alive,
        // so its reference is not stored.
        new DeviceBlobDragger(this);
        addMouseHoverListener();
        jLabel1.setIcon( icon);
        // Radio blobs start hidden until showAll reveals them. Because the panel starts visible,
        // this call changes visibility and so repaints the parent, which must already be set.
        setVisible(false);
    }
    
    /**
     * Cuts labels longer than 24 characters to 22 plus "...", then splits anything over 12
     * characters into two centred HTML lines, preferring a space at index 8 to 11.
     */
    private static String getFormattedDeviceLabel(String deviceLabel){
        if( deviceLabel.length() > 24)
        {
            deviceLabel = deviceLabel.substring(0,22) + "...";
        }
        if( deviceLabel.length() > 12)
        {
            
            // Example: "Main Stage Left Dimmer Rack" becomes "Main Stage Left Dimmer..."; its last
            // space within the first 12 characters is at index 10, so the lines are "Main Stage"
            // and " Left Dimmer...". Labels with no space there, or whose last space is before
            // index 8, split hard at 12.
            int whereToSplit = deviceLabel.substring(0,12).lastIndexOf( " ");
            if( whereToSplit == -1)
            {
                whereToSplit = 12;
            }
            else if( whereToSplit < 8)
            {
                whereToSplit = 12;
            }
            deviceLabel = "<html><center>" + deviceLabel.substring(0,whereToSplit) + "<br>" +
                    deviceLabel.substring(whereToSplit) + "</center></html>";
        }
        return deviceLabel;
    }
    /**
     * Group blobs have no device and no computed location. They are visible at once and show the
     * group icon, with the caption only in large mode.
     */
    public DeviceBlob( String groupLabel, ArrayList<DeviceBlob> blobs)
    {
        isSmall = ConfigurationManager.readSettingAsBoolean( ConfigurationManager.ConfigurationValue.USE_SMALL_ICONS);
        smallPrefix = (isSmall ? "SMALL_":"");
        isGroupBlob = true;
        this.blobs = blobs;
        initComponents();
        jLabel2.setVisible( false);
        jLabel3.setVisible( false);
        if( isSmall)
        {
            setSize(24,24);
        }
        else
        {
            setSize(92,80);
            jLabel4.setText(groupLabel);
        }
        new DeviceBlobDragger(this);
        addMouseHoverListener();
        setVisible(true);
        icon = resourceMap.getIcon(smallPrefix + "GROUP_ICON");
        jLabel1.setIcon( icon);
    }
    /**
     * Art-Net blobs always take the next grid spot, because there is no remembered-location lookup
     * here. The locked overlay is evaluated last, once the icon is in place.
     */
    public DeviceBlob( ArtNetDevice device)
    {
        isSmall = ConfigurationManager.readSettingAsBoolean( ConfigurationManager.ConfigurationValue.USE_SMALL_ICONS);
        smallPrefix = (isSmall ? "SMALL_":"");
        this.device = device;
        initComponents();
        if( device.supportsRdm())
        {
            jLabel2.setIcon( resourceMap.getIcon( "rdm_icon"));
            jLabel2.setVisible( true);
        }
        else
        {
            jLabel2.setVisible( false);
        }
        jLabel3.setVisible(false);
        setLocation( calculateNextLocation());
        if( isSmall)
        {
            setSize(24,24);
            // Small blobs drop the RDM badge even when the device supports RDM.
            jLabel2.setVisible( false);
        }
        else
        {
            setSize(92,80);
            String devLab = device.getDeviceLabel();
            setDynamicDeviceLabel(devLab);
        }
        new DeviceBlobDragger(this);
        addMouseHoverListener();
        setVisible(false);
        icon = resourceMap.getIcon( smallPrefix + "PRODUCT_CATEGORY_ART-NET");
        jLabel1.setIcon( icon);
        showLockedIcon();
    }
    
    /**
     * Used for root devices and, through the recursive call below, for each sub-device. The
     * location lookup tries the sub-device key first, then the device UID key, and only then the
     * grid.
     */
    public DeviceBlob( RdmDevice device)
    {
        
        isSmall = ConfigurationManager.readSettingAsBoolean( ConfigurationManager.ConfigurationValue.USE_SMALL_ICONS);
        smallPrefix = (isSmall ? "SMALL_":"");
        this.device = device;

        initComponents();        
        jLabel2.setVisible( false);
        jLabel3.setVisible( false);
        if( device instanceof RdmSubDevice && knownRdmSubDeviceLocations.containsKey( ((RdmSubDevice)device).getDeviceUidString() + ":" + ((RdmSubDevice)device).getSubDevice())){
            setLocation( knownRdmSubDeviceLocations.get( ((RdmSubDevice)device).getDeviceUidString() + ":" + ((RdmSubDevice)device).getSubDevice()).getLocation());
        }
        else if( knownRdmDeviceLocations.containsKey( device.getDeviceUidString())){
            setLocation( knownRdmDeviceLocations.get( device.getDeviceUidString()).getLocation());
        }
        else
        {
            setLocation( calculateNextLocation());
        }
        
        if( isSmall)
        {
            setSize(24,24);
        }
        else
        {
            setSize(92,80);
            String devLab = device.getAvailableDeviceLabel();
            setDynamicDeviceLabel(devLab);
            // In large mode the monitored overlay appears if any sensor is monitored; the loop
            // stops at the first one found.
            for( DeviceSensor sensor : device.getSensors()){
                if( sensor.isMonitored())
                {
                    jLabel3.setIcon( resourceMap.getIcon( "monitored_icon"));
                    jLabel3.setVisible( true);
                    break;
                }
            }
            
        }
        // Only a root device builds sub-device blobs. Those go to the parent and to rdmSubDevices
        // but not to rdmDevices, and the instanceof test stops the recursion after one level.
        if( !(device instanceof RdmSubDevice) && device.hasSubDevices())
        {
            ArrayList<RdmSubDevice> mySubDevices = device.getSubDevices();
            for( RdmSubDevice subDevice : mySubDevices)
            {
                DeviceBlob sblob = new DeviceBlob( subDevice);
                rdmSubDevices.add( sblob);
                parent.add( sblob);
            }
        }
        new DeviceBlobDragger(this);
        addMouseHoverListener();
        setVisible(false);
        // The main icon stays empty until initialize() picks the category icon on the first
        // showAll.
        jLabel1.setIcon( null);
    }
    /**
     * Only the Art-Net overload tolerates a device without a blob; the radio and RDM overloads
     * expect one.
     */
    public static void updateDeviceLabel( ArtNetDevice device)
    {
        DeviceBlob blob = artNetDevices.get( device);
        if(blob != null){
            String devLab = device.getDeviceLabel();
            blob.setDynamicDeviceLabel(devLab);
        }
    }
    public static void updateDeviceLabel( RadioDevice device)
    {
        DeviceBlob blob = radioDevices.get( device);
        String devLab = device.getDeviceLabel();
        blob.setDynamicDeviceLabel(devLab);
    }
    
    public static void updateDeviceLabel( RdmDevice device)
    {
        DeviceBlob blob = rdmDevices.get( device);
        String devLab = device.getDeviceLabel();
        blob.setDynamicDeviceLabel(devLab);
    }
    
    /**
     * When the device has no blob of its own, the call climbs to its parent device, repeatedly,
     * until a device with a blob is found or the chain ends at null.
     */
    public static void setOnline(ArtNetDevice device)
    {
        if(device != null) {
            DeviceBlob blob = artNetDevices.get(device);
            if (blob != null) blob.setOnline();
            else
            {
                ArtNetDevice parent = device.getParentDevice();
                setOnline(parent);
            }
        }
    }
    
    public static void setOffline(ArtNetDevice device)
    {
        if(device!=null){
            DeviceBlob blob = artNetDevices.get(device);
            if (blob != null) blob.setOffline();
            else{
                ArtNetDevice parent = device.getParentDevice();
                setOffline(parent);
            }
        }
    }
    
    public static void setOffline( RadioDevice device)
    {
        DeviceBlob blob = radioDevices.get( device);
        if( blob != null) blob.setOffline();
    }
    
    public static void setOnline( RadioDevice device)
    {
        DeviceBlob blob = radioDevices.get( device);
        blob.setOnline();
    }
    
    /**
     * Marking an RDM blob offline or online also marks each of its sub-device blobs the same way.
     */
    public static void setOffline( RdmDevice device)
    {
        DeviceBlob blob = rdmDevices.get( device);
        if( blob != null){
            blob.setOffline();
            if( blob.hasSubDevices())
            {
                for( DeviceBlob sblob : blob.getRdmSubDevices()){
                    sblob.setOffline();
                }
            }
        }
    }
    
    public static void setOnline( RdmDevice device)
    {
        DeviceBlob blob = rdmDevices.get( device);
        if( blob != null){
            blob.setOnline();
            if( blob.hasSubDevices())
            {
                for( DeviceBlob sblob : blob.getRdmSubDevices()){
                    sblob.setOnline();
                }
            }
        }
    }
    
    /**
     * Asks the device to change its identify state and then shows the result. Radio devices and
     * root RDM devices take part; sub-devices, Art-Net devices and groups are ignored.
     */
    public void identifyOnOrOff()
    {
        if( device instanceof RadioDevice){
            ((RadioDevice)device).setIdentifyState();
            setIdentifyStatus(((RadioDevice)device).isIdentifying());
        }
        else if(( device instanceof RdmDevice) && !( device instanceof RdmSubDevice))
        {
            ((RdmDevice)device).identifyDevice();
            setIdentifyStatus(((RdmDevice)device).isIdentifying());
        }
    }
        
    /**
     * Static counterpart that looks the blob up by device. The device must have a blob in the
     * matching map.
     */
    public static void setIdentifyStatus(Object device)
    {
        if(device instanceof RadioDevice) {
            DeviceBlob blob = radioDevices.get((RadioDevice)device);
            blob.setIdentifyStatus(((RadioDevice) device).isIdentifying());
        }
        else if(( device instanceof RdmDevice) && !( device instanceof RdmSubDevice))
        {
            DeviceBlob blob = rdmDevices.get((RdmDevice)device);
            blob.setIdentifyStatus(((RdmDevice)device).isIdentifying());
        }
    }
    
    
    /**
     * Identify only changes the overlay while the blob is online, so an offline blob keeps its
     * offline marker. Turning identify off resets the overlay and then re-shows the monitored icon
     * where it applies.
     */
    public void setIdentifyStatus(boolean isIdentifying)
    {
        if( isIdentifying)
        {
            if( online)
            {
                jLabel3.setIcon( resourceMap.getIcon( "lightbulb.png"));
                jLabel3.setVisible( true);
            }
        }
        else 
        {
            if( online)
            {
                if( device instanceof RdmDevice)
                {
                    // When the RDM device reports warnings, the overlay is left untouched.
                    if(!((RdmDevice)device).hasWarnings())
                    {
                        jLabel3.setIcon(resourceMap.getIcon("jLabel3.icon"));
                        jLabel3.setVisible(false);
                        RdmDevice rdmDevice = (RdmDevice)device;
                        for (DeviceSensor sensor : rdmDevice.getSensors()) {
                            if (sensor.isMonitored()) {
                                jLabel3.setIcon(resourceMap.getIcon("monitored_icon"));
                                jLabel3.setVisible(true);
                            }
                        }
                    }
                }
                else
                {
                    jLabel3.setIcon( resourceMap.getIcon( "jLabel3.icon"));
                    jLabel3.setVisible( false);
                    if( device instanceof JalroVexReceiver) {
                        if (((JalroVexReceiver) device).isMonitored()) {
                            jLabel3.setIcon(resourceMap.getIcon("monitored_icon"));
                            jLabel3.setVisible(true);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Same rules as the boolean overload, with 1 meaning on and any other value off. A null
     * argument throws NullPointerException when it is unboxed for the comparison.
     */
    public void setIdentifyStatus(Short isIdentifying)
    {
        if( isIdentifying == 1)
        {
            if( online)
            {
                jLabel3.setIcon( resourceMap.getIcon( "lightbulb.png"));
                jLabel3.setVisible( true);
            }
        }
        else 
        {
            if( online)
            {
                if( device instanceof RdmDevice)
                {
                    if(!((RdmDevice)device).hasWarnings())
                    {
                        jLabel3.setIcon(resourceMap.getIcon("jLabel3.icon"));
                        jLabel3.setVisible(false);
                        RdmDevice rdmDevice = (RdmDevice)device;
                        for (DeviceSensor sensor : rdmDevice.getSensors()) {
                            if (sensor.isMonitored()) {
                                jLabel3.setIcon(resourceMap.getIcon("monitored_icon"));
                                jLabel3.setVisible(true);
                            }
                        }
                    }
                }
                else{
                    jLabel3.setIcon( resourceMap.getIcon( "jLabel3.icon"));
                    jLabel3.setVisible( false);
                    if( device instanceof JalroVexReceiver) {
                        if (((JalroVexReceiver) device).isMonitored()) {
                            jLabel3.setIcon(resourceMap.getIcon("monitored_icon"));
                            jLabel3.setVisible(true);
                        }
                    }
                }
            }
        }
    }
    /**
     * Runs only on an online-to-offline change, so repeated calls do nothing. Small blobs swap the
     * main icon for the overlay label's default icon; large blobs show that icon in the overlay.
     */
    private void setOffline()
    { 
        if( online){
            online = false;
            if(isSmall){
                jLabel1.setIcon( resourceMap.getIcon( "jLabel3.icon"));
            }
            else {
                jLabel3.setIcon(resourceMap.getIcon("jLabel3.icon"));
                jLabel3.setVisible(true);
            }
            if( device instanceof JalroVexReceiver)
            {
                jLabel2.setVisible( false);
                // A receiver going offline hides its signal badge and calls setOffline on each of
                // its RDM devices that has a blob.
                RdmDevice[] devices = DeviceController.getInstance().getAllRdmDevicesForReceiver( (JalroVexReceiver)device);
               for( RdmDevice rdmDevice : devices)
               {
                   if( rdmDevices.containsKey( rdmDevice)){
                       rdmDevice.setOffline();
                   }
               }
            }
            repaint();
            // Asks for a parent repaint within 1 ms so that the area around the blob is refreshed
            // as well.
            parent.repaint( 1);
        }
    }
    
    /**
     * Runs only on an offline-to-online change. It restores the main icon or hides the offline
     * overlay, then re-applies the monitored and identify overlays.
     */
    private void setOnline()
    {
        if( !online){
            online = true;
            if(isSmall)
            {
                jLabel1.setIcon( icon);
            }
            else
            {
                jLabel3.setVisible(false);
            }
            if( device instanceof JalroVexReceiver)
            {
                jLabel2.setVisible( true);
                // Each RDM device under the receiver that has a blob is asked to poll itself. Its
                // own blob's state is not changed directly here.
                RdmDevice[] devices = DeviceController.getInstance().getAllRdmDevicesForReceiver( (JalroVexReceiver)device);
               for( RdmDevice rdmDevice : devices)
               {
                   if( rdmDevices.containsKey( rdmDevice)){
                       rdmDevice.pollMyself();
                   }
               }
                if( ((JalroVexReceiver)device).isMonitored()){
                    jLabel3.setIcon(resourceMap.getIcon( "monitored_icon"));
                    jLabel3.setVisible(true);
                }
            }
            else if( device instanceof RdmDevice)
            {
                RdmDevice rdmDevice = (RdmDevice)device;
                for( DeviceSensor sensor : rdmDevice.getSensors()){
                    if( sensor.isMonitored())
                    {
                        jLabel3.setIcon( resourceMap.getIcon( "monitored_icon"));
                        jLabel3.setVisible( true);
                    }
                }
            }
            // Identify state is applied last, so an active identify icon takes precedence over the
            // monitored icon set just above.
            setIdentifyStatus(device);
            repaint();
            parent.repaint( 1);
        }
    }
    
    /**
     * A selected blob gets a translucent white rounded border with a faint grey fill inside;
     * unselected blobs draw only the standard panel.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        // Draws on a copy so that the antialiasing hint does not carry over to later painting, and
        // disposes the copy at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        if( selected)
        {
            g2d.setPaint(new Color(255,255,255,150));
            
            // The outer rounded rectangle minus one inset by 2 px leaves a 2-pixel ring. Alpha 150
            // of 255 makes it about 59 percent opaque.
            Area whiteArea = new Area(new RoundRectangle2D.Double(0, 0,
                getWidth(), getHeight(), 10, 10));
            whiteArea.subtract(new Area(new RoundRectangle2D.Double(2, 2,                 
                getWidth()-4, getHeight()-4, 8, 8)));
           
            g2d.fill(whiteArea);
            g2d.setPaint(new Color(100,100,100,50));
            g2d.fillRoundRect(2, 2, getWidth()-4, getHeight()-4, 8, 8);
        }
        if( isSmall)
        {
        }
        g2d.dispose();
    }
    
    /**
     * Builds the four labels inside jPanel1 with a GroupLayout and installs a second GroupLayout
     * on the blob itself. It reads default icons, texts and font from the resource map.
     */
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();

        setName("Form"); // NOI18N
        setOpaque(false);
        setPreferredSize(new java.awt.Dimension(92, 80));

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setOpaque(false);

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(DeviceBlob.class);
        jLabel2.setIcon(resourceMap.getIcon("jLabel2.icon")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        jLabel4.setFont(resourceMap.getFont("jLabel4.font")); // NOI18N
        jLabel4.setForeground(resourceMap.getColor("jLabel4.foreground")); // NOI18N
        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabel4.setName("jLabel4"); // NOI18N

        jLabel1.setIcon(resourceMap.getIcon("jLabel1.icon")); // NOI18N
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setToolTipText(resourceMap.getString("jLabel1.toolTipText")); // NOI18N
        jLabel1.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel3.setIcon(resourceMap.getIcon("jLabel3.icon")); // NOI18N
        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The main icon column is fixed at 48 px with the overlay and badge stacked beside it. The
        // caption below is 89 px wide and 33 px tall, which leaves room for the two-line HTML
        // labels.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 48, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(jLabel2)))
                    .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 89, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel2))
                    .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 48, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }
    
    /**
     * Selection lives only in the selected flag; setting it repaints to draw or remove the
     * highlight.
     */
    public void selectDevice()
    {
        selected = true;
        repaint();
    }
    
    public void deSelectDevice()
    {
        selected = false;
        repaint();
    }
    
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * While a tab is selected, every move is recorded for that tab, so switching tabs can bring
     * the blob back to this spot.
     */
    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
        if( smallBlob!=null)
        {
        }
        if( selectedTab != null)
        {
            setTabPosition( selectedTab, x, y);
        }
    }
    
    /**
     * Moves every other selected blob by the same offset, but only when it would stay strictly
     * inside the parent; otherwise that blob stays put. With a parent 800 wide and a 92-wide blob
     * at x 700, an offset of +10 gives 710, which is not below 708, so it stays.
     */
    public static void moveDevices(DeviceBlob mainBlob, int xOffset, int yOffset)
    {
        for(DeviceBlob blob : artNetDevices.values())
        {
            if(blob.isSelected()&&!mainBlob.equals(blob))
            {
                if (blob.getX() + xOffset > 0 && blob.getY() + yOffset > 0 &&
                        blob.getX() + xOffset < parent.getWidth() - blob.getWidth() &&
                        blob.getY() + yOffset < parent.getHeight() - blob.getHeight())
                {
                    blob.setLocation(blob.getX() + xOffset, blob.getY() + yOffset);
                }
            }
        }
        for(DeviceBlob blob : radioDevices.values())
        {
            if(blob.isSelected()&&!mainBlob.equals(blob))
            {
                if (blob.getX() + xOffset > 0 && blob.getY() + yOffset > 0 &&
                                    blob.getX() + xOffset < parent.getWidth() - blob.getWidth() &&
                                    blob.getY() + yOffset < parent.getHeight() - blob.getHeight())
                {
                    blob.setLocation(blob.getX() + xOffset, blob.getY() + yOffset);
                }
            }
        }
        for(DeviceBlob blob : rdmDevices.values())
        {
            if(blob.isSelected()&&!mainBlob.equals(blob))
            {
                if (blob.getX() + xOffset > 0 && blob.getY() + yOffset > 0 &&
                    blob.getX() + xOffset < parent.getWidth() - blob.getWidth() &&
                    blob.getY() + yOffset < parent.getHeight() - blob.getHeight())
                {
                    blob.setLocation(blob.getX() + xOffset, blob.getY() + yOffset);
                }
            }
            if(blob.hasSubDevices())
            {
                for(DeviceBlob sblob : blob.getRdmSubDevices())
                {
                    if(sblob.isSelected()&&!mainBlob.equals(sblob))
                    {
                        if (sblob.getX() + xOffset > 0 && sblob.getY() + yOffset > 0 &&
                                sblob.getX() + xOffset < parent.getWidth() - sblob.getWidth() &&
                                sblob.getY() + yOffset < parent.getHeight() - sblob.getHeight())
                        {
                            sblob.setLocation(sblob.getX() + xOffset, sblob.getY() + yOffset);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Collects selected radio, RDM and Art-Net blobs in that order. Sub-device blobs are not
     * collected.
     */
    public static ArrayList<DeviceBlob> getSelectedDevices()
    {
        ArrayList<DeviceBlob> selectedDevices = new ArrayList<DeviceBlob>();
        for( DeviceBlob blob : radioDevices.values())
        {
            if( blob.isSelected()) selectedDevices.add( blob);
        }
        for( DeviceBlob blob : rdmDevices.values())
        {
            if( blob.isSelected()) selectedDevices.add( blob);
        }
        for( DeviceBlob blob : artNetDevices.values())
        {
            if( blob.isSelected()) selectedDevices.add( blob);
        }
        return selectedDevices;
    }
    
    /**
     * Toggles a single blob, leaving the rest of the selection unchanged.
     */
    public static void addDeviceToSelection( DeviceBlob blob)
    {
        if( blob.isSelected()) blob.deSelectDevice();
        else blob.selectDevice();
    }
    
    /**
     * Clears every selection and then selects the blobs for the given entities. Null entries and
     * unknown types are skipped, but a known type without a blob throws on the null lookup.
     */
    public static void selectDevices( Object[] devices)
    {
        for( DeviceBlob blob : artNetDevices.values())
        {
            blob.deSelectDevice();
        }
        for( DeviceBlob blob : radioDevices.values())
        {
            blob.deSelectDevice();
        }
        for( DeviceBlob blob : rdmDevices.values())
        {
            blob.deSelectDevice();
            if( blob.hasSubDevices())
            {
                for( DeviceBlob sblob : blob.getRdmSubDevices())
                {
                    sblob.deSelectDevice();
                }
            }
        }
        if( devices != null)
        {
            for( Object o : devices)
            {
                if( o instanceof ArtNetDevice){
                    DeviceBlob blob = artNetDevices.get( (ArtNetDevice)o);
                    blob.selectDevice();
                }
                else if( o instanceof RadioDevice){
                    DeviceBlob blob = radioDevices.get( (RadioDevice)o);
                    blob.selectDevice();
                }
                else if( o instanceof RdmSubDevice)
                {
                    // Sub-devices are tested before plain RDM devices because a sub-device also
                    // counts as an RdmDevice. Its blob is found by matching entities in the root
                    // blob's sub-device list.
                    RdmSubDevice sd = (RdmSubDevice) o;
                    DeviceBlob blob = rdmDevices.get( sd.getRootDevice());
                    if( blob.hasSubDevices())
                    {
                        for( DeviceBlob sblob : blob.getRdmSubDevices())
                        {
                            if( sblob.getDevice().equals( o))
                            {
                                sblob.selectDevice();
                            }
                        }
                    }
                }
                else if( o instanceof RdmDevice)
                {
                    DeviceBlob blob = rdmDevices.get( (RdmDevice)o);
                    blob.selectDevice();
                }
            }
        }
    }
    
    /**
     * One listener per blob. It shows the context menu on a right-click, opens the group panel or
     * a device HUD on a double left-click, and shows a basic info box while the pointer hovers.
     */
    private void addMouseHoverListener()
    {
        addMouseListener(new java.awt.event.MouseAdapter() {
            
            // The hover box from the latest mouseEntered, kept so that later events can hide it.
            BasicDeviceInfoHud basicHud = null;
            CoexistenceHud coexistanceHud = null;
            public void mouseClicked(java.awt.event.MouseEvent e) {
                if(e.getButton() == java.awt.event.MouseEvent.BUTTON3)
                {
                    if(e.getSource() instanceof DeviceBlob){
                        // Any hover box is hidden first so that it does not stay on screen over
                        // the context menu.
                        if(basicHud!=null)basicHud.getJDialog().setVisible(false);
                        ((MainViewLayeredPane)parent).showContextMenu((DeviceBlob)e.getSource(), e);
                    }
                }
                else if(e.getButton() == java.awt.event.MouseEvent.BUTTON1 &&
                        e.getClickCount()==2)
                {
                    // A group blob has a null device, so after the group panel opens none of the
                    // device branches below match.
                    if(((DeviceBlob)e.getSource()).isGroupBlob)
                    {
                        DeviceGroupPanel.showPanel(e.getLocationOnScreen(), blobs);
                    }
                    if( device instanceof RdmDevice)
                    {
                        if(((RdmDevice)device).isOnline()){
                            DeviceHud.showDeviceHud((RdmDevice)device);
                            // Only the online RDM branch consumes the event.
                            e.consume();
                        }
                    }
                        
                    else if( device instanceof RadioDevice)
                    {
                        if(((RadioDevice)device).isOnline()){
                            DeviceHud.showDeviceHud((RadioDevice)device);
                        }
                    }
                    else if( device instanceof ArtNetDevice)
                    {
                            DeviceHud.showDeviceHud((ArtNetDevice)device);
                    }
                }
            }
            public void mouseEntered(java.awt.event.MouseEvent event) {
                    // No info box pops up while a mouse button is held, so none appears during a drag. None
                    // appears while the context menu is open, or for an RDM device that is polling
                    // or offline.
                    if((event.getModifiersEx() & (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK)) == 0){
                        if( basicHud != null) basicHud.getJDialog().setVisible(false);
                        if(!((MainViewLayeredPane)DeviceBlob.parent).isContextMenuVisible())
                        {
                            if( device instanceof RdmDevice)
                            {
                                if( !((RdmDevice)device).isPolling() && ((RdmDevice)device).isOnline()){
                                    basicHud = new BasicDeviceInfoHud( (RdmDevice)device);
                                }
                            }
                            else if( device instanceof RadioDevice)
                            {
                                basicHud = new BasicDeviceInfoHud( (RadioDevice)device);
                            }
                            else if( device instanceof ArtNetDevice)
                            {
                                basicHud = new BasicDeviceInfoHud( (ArtNetDevice)device);
                            }
                        }
                    }
            }

            // Hides the hover box but keeps the reference; the next mouseEntered hides it again
            // before replacing it.
            public void mouseExited(java.awt.event.MouseEvent event) {
                if( basicHud != null) basicHud.getJDialog().setVisible(false);
            }
        });
    }
    /**
     * Adds the given blob to the members of this group blob.
     * @param deviceBlob 
     */
    private void addBlobToGroup(DeviceBlob deviceBlob)
    {
        // Device blobs have no member list, so a drop onto one of them adds nothing.
        if(isGroupBlob)
        {
            blobs.add(deviceBlob);
        }
    }
    /**
     * Remembered position of this blob per tab, as {x, y}, written by setLocation while that tab
     * is selected.
     */
    private HashMap<TabbedJLabel, int[]> tabPositions = new HashMap<TabbedJLabel, int[]>();
    public void setTabPosition( TabbedJLabel label, int x, int y)
    {
        tabPositions.put( label, new int[]{x, y});
    }
    /**
     * The tab that new blobs start on and that selectGlobalTab switches every blob to.
     */
    private static TabbedJLabel globalTab = null;
    
    static void setGlobalTab(TabbedJLabel tab)
    {
        globalTab = tab;
    }
    
    static void selectGlobalTab()
    {
        for( DeviceBlob blob : getAllDeviceBlobs()){
            blob.setSelectedTab( globalTab);
        }
    }
    /**
     * Switches this blob to a tab, moves it to that tab's remembered spot if there is one, and
     * clears the selection on every blob.
     */
    void setSelectedTab( TabbedJLabel tab)
    {
        selectedTab = tab;
        int[] pos = tabPositions.get( tab);
        if( pos != null) setLocation( pos[0], pos[1]);
        deSelectAll();
    }
    /**
     * Taken from globalTab when the blob is built, so moves made before any tab switch are
     * recorded against that tab.
     */
    private TabbedJLabel selectedTab = globalTab;

    /**
     * Removes each sub-device blob from the parent and from DmxMapDevice, then empties the list so
     * that hasSubDevices turns false.
     */
    private void removeSubDevices() {
        for( DeviceBlob blob : rdmSubDevices){
            parent.remove( blob);
            DmxMapDevice.remove( (RdmSubDevice)blob.getDevice());
        }
        rdmSubDevices.clear();
    }

    /**
     * Reflects whether sub-device blobs exist, not what the device reports; a sub-device's own
     * blob always answers false.
     */
    private boolean hasSubDevices() {
        return !rdmSubDevices.isEmpty();
    }
    
    /**
     * Handles pressing, dragging and releasing on one blob. The press stores the grab offset, the
     * drag moves this blob and the rest of the selection, and the release checks for a group drop.
     */
    private class DeviceBlobDragger {

        private DeviceBlob fComponent;
        /**
         * The grab offset: pointer screen position minus the blob's parent-relative location. It
         * carries the parent's screen origin, so subtracting it from a later screen point gives
         * the new location directly.
         */
        private int x1;
        private int y1;
        private Point lastPoint;
        public DeviceBlobDragger(DeviceBlob component) {
            fComponent = component;
            fComponent.addMouseListener(createMouseListener());
            fComponent.addMouseMotionListener(createMouseMotionListener());
            
        }

        private MouseListener createMouseListener() {
            return new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    // The release point is turned into parent coordinates before the group hit
                    // test, which compares against group blobs' parent-relative bounds.
                    Point clickPoint = new Point(e.getPoint());
                    clickPoint = SwingUtilities.convertPoint(fComponent, clickPoint,
                            parent);
                    DeviceBlob blob = getGroupDeviceBlobAtLocation(clickPoint);
                    if (blob != null) {
                        blob.addBlobToGroup((DeviceBlob) e.getSource());
                    }

                }

                @Override
                public void mousePressed(MouseEvent e) {
                    Point clickPoint = new Point(e.getPoint());
                    SwingUtilities.convertPointToScreen(clickPoint,
                            fComponent);
                    // Example: parent at screen x 300, blob at x 50, press at local x 10 gives
                    // screen x 360 and x1 = 310. A later drag to screen x 380 then places the blob
                    // at 380 − 310 = 70.
                    x1 = clickPoint.x - fComponent.getX();
                    y1 = clickPoint.y - fComponent.getY();
                    lastPoint = clickPoint;
                    if (e.getSource() instanceof DeviceBlob) {
                        DeviceBlob device = (DeviceBlob) e.getSource();
                        // Ctrl with the left button toggles this blob. A plain single left-press
                        // on an unselected blob makes it the only selection, while pressing an
                        // already selected blob keeps the group selection so it can be dragged
                        // together.
                        if (e.getButton() == java.awt.event.MouseEvent.BUTTON1 &&(e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) !=0) {
                            addDeviceToSelection(device);
                        } //Ctrl-click toggles the device in the selection.
                        else if (e.getButton() == java.awt.event.MouseEvent.BUTTON1 &&
                                e.getClickCount() == 1 &&
                                !device.isSelected()) {
                            // For a group blob the device is null, so this only clears the
                            // selection.
                            selectDevices(new Object[]{device.getDevice()});
                        }
                    }
                }
            };
        }

        private MouseMotionAdapter createMouseMotionListener() {
            return new MouseMotionAdapter() {
                @Override
                public void mouseDragged(MouseEvent e) {
                    Point dragPoint = new Point(e.getPoint());
                    SwingUtilities.convertPointToScreen(dragPoint, fComponent);
                    // The move happens only if the blob's new top-left stays strictly inside the
                    // parent, with room for its full size; otherwise the drag event moves nothing.
                    if (dragPoint.x - x1 > 0 && dragPoint.y - y1 > 0 &&
                            dragPoint.x - x1 < parent.getWidth() - fComponent.getWidth() &&
                            dragPoint.y - y1 < parent.getHeight() - fComponent.getHeight()) {


                        fComponent.setLocation(dragPoint.x - x1, dragPoint.y - y1);
                        // The step since the previous accepted drag event, not since the press, is
                        // passed on, so the other selected blobs keep their spacing relative to
                        // this one.
                        moveDevices(fComponent, dragPoint.x - lastPoint.x, dragPoint.y - lastPoint.y);
                        lastPoint = dragPoint;
                    }
                    // Runs on every drag event, even when the move was refused.
                    repaintAll();
                }
            };
        }
    }
}
