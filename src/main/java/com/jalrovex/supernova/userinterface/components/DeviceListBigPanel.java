/*
 * Shows a main device table and, below it, a sub-device table that appears only after a single
 * click on one RDM device that has sub-devices. The caller installs a DeviceListTableModel through
 * setModel and then calls setVisible(true), which casts that model, adds a row sorter and sets up
 * header renderers, cell renderers and editors whose listeners write edited DMX start addresses
 * and labels back to the devices. Mouse releases on the main table update currentOrderedRows, the
 * selected view rows in selection order, which drive identify start and stop, the device HUD, the
 * context menu and the consecutive address layout. A sorter listener keeps that array pointing at
 * the same devices after each re-sort.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.IAppWidgetFactory;
import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.RadioDevice;
import com.jalrovex.supernova.businessentities.RdmDevice;
import com.jalrovex.supernova.businessentities.RdmSubDevice;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.config.ConfigurationManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.RowSorter;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.apache.commons.lang.ArrayUtils;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class DeviceListBigPanel extends JPanel
{   
      
    /**
     * Text editor for table cells that uses a borderless 11-point Tahoma field and selects its
     * whole text when editing begins, so typing replaces the old value.
     */
    static class NiceCellEditor extends DefaultCellEditor
    {
        /**
         * Static, so every instance on both tables writes the same pair; it holds the view row and
         * column of whichever cell most recently started editing, and the main table's editor
         * listeners read it when editing stops.
         */
        public static int row = -1;
        public static int column = -1;
        
        public NiceCellEditor(JTextField textField)
        {
            super(textField);
        }

        /**
         * Calls DefaultCellEditor first to get its text field loaded with the value, then styles
         * it and records the cell; the casts hold because every instance is built around a
         * JTextField.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int columnIndex)
        {
            Component c = super.getTableCellEditorComponent(table, value, isSelected, rowIndex, columnIndex);
            
            Font font = new Font("Tahoma", Font.PLAIN, 11);

            ((JTextField) c).setFont(font);
            ((JTextField) c).setBorder(BorderFactory.createEmptyBorder());
            ((JTextField) c).selectAll();
            
            // Remember the cell being edited for the editor listeners
            row = rowIndex;
            column = columnIndex;
            
            return c;
        }
        
        
    };
    
    /**
     * Each call, whether showing or hiding, replaces header renderers, default renderers and
     * editors on both tables and attaches fresh listeners to the new editors; showing also
     * installs a new sorter for the current model. The main model must already be a
     * DeviceListTableModel before showing, because it is cast here and in the listeners.
     */
    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        if(visible)
        {
            // Built over the model present now, so setModel has to come before this call for
            // sorting to cover the real rows.
            RowSorter<DeviceListTableModel> sorter = new TableRowSorter<DeviceListTableModel>((DeviceListTableModel) jTable1.getModel());
            // The new sorter starts unsorted, so tracked rows become model indices
            for(int k = 0; k < currentOrderedRows.length; k++)
            {
                // jTable1 still has its previous sorter at this point, so convertRowIndexToModel
                // maps through the old order; an index at or past the row count is left unchanged.
                if(currentOrderedRows[k] < jTable1.getRowCount())
                {
                    currentOrderedRows[k] = jTable1.convertRowIndexToModel(currentOrderedRows[k]);
                }
            }
            jTable1.setRowSorter(sorter);        
            // Keep the tracked rows on the same devices when the view order changes
            sorter.addRowSorterListener(new RowSorterListener()
            {
                @Override
                public void sorterChanged(RowSorterEvent ev)
                {
                    // Only SORTED events rewrite the array; each entry is read as a view row of
                    // the order before this sort and mapped through the model to its new view row,
                    // e.g. a tracked view row 2 that held model row 5 becomes 0 when model row 5
                    // sorts to the top.
                    if(ev.getType() == RowSorterEvent.Type.SORTED)
                    {
                        for(int k = 0; k < currentOrderedRows.length; k++)
                        {
                            // getPreviousRowCount is 0 when there was no earlier ordering, and
                            // then the stored value already is a model index, as left by the
                            // conversion before setRowSorter.
                            int modelRow = ev.getPreviousRowCount() == 0 ? currentOrderedRows[k] : ev.convertPreviousRowIndexToModel(currentOrderedRows[k]);
                            // Entries that map outside the model, such as -1 for an invalid
                            // previous index, are kept as they were.
                            if(modelRow >= 0 && modelRow < jTable1.getModel().getRowCount())
                            {
                                currentOrderedRows[k] = jTable1.convertRowIndexToView(modelRow);
                            }
                        }
                    }
                }
            });
        }
        
        // setModel recreates the table's columns, dropping any header renderer set earlier, so
        // each current column gets its own transparent header renderer again.
        for(int i = 0; i < jTable1.getColumnCount(); i++)
        {
            TableColumn header = jTable1.getColumnModel().getColumn(i);
            TransparentHeaderRenderer thr = new TransparentHeaderRenderer(this);
            header.setHeaderRenderer( thr );
        }    
        
        for(int i = 0; i < jTable2.getColumnCount(); i++)
        {
            TableColumn header = jTable2.getColumnModel().getColumn(i);
            TransparentHeaderRenderer thr = new TransparentHeaderRenderer(this);
            header.setHeaderRenderer( thr );
        }  
                
        // Default renderers are keyed by column class, so they apply to whichever columns the
        // model reports as String or Integer, on both tables.
        jTable1.setDefaultRenderer(String.class, new DeviceListTableModel.StringCellRenderer());
        jTable2.setDefaultRenderer(String.class, new DeviceListTableModel.StringCellRenderer());
        jTable1.setDefaultRenderer(Integer.class, new DeviceListTableModel.IntegerCellRenderer());
        jTable2.setDefaultRenderer(Integer.class, new DeviceListTableModel.IntegerCellRenderer());
        
        // New editors replace the old ones on every call, so the listeners below attach to these
        // instances only and are not stacked on earlier editors.
        jTable1.setDefaultEditor(String.class, new NiceCellEditor(new JTextField()));
        jTable1.setDefaultEditor(Integer.class, new NiceCellEditor(new JTextField()));
        // Handles edits of Integer cells in the main table; only the column whose model name is
        // exactly "DMX Start Address" is acted on. Column reordering is turned off in
        // initComponents, so the view column recorded by NiceCellEditor matches the model column
        // used for the name.
        jTable1.getDefaultEditor(Integer.class).addCellEditorListener(new CellEditorListener() 
        {
            @Override
            public void editingStopped(ChangeEvent e) 
            {
                if ( ((DeviceListTableModel) jTable1.getModel()).getColumnName(NiceCellEditor.column).equals( "DMX Start Address" ) )
                {
                    // getCellEditorValue returns the text the user typed; parsing below rejects
                    // anything that is not a whole number, and the exception is caught and
                    // printed.
                    Object o = ((TableCellEditor) e.getSource()).getCellEditorValue();
                    
                    try
                    {
                        Integer i = Integer.parseInt(o.toString());
                        // With two or more tracked rows the edit also lays out the other selected
                        // devices; with zero or one only the edited device changes.
                        int[] rowIndices = currentOrderedRows;
                        if(rowIndices.length > 1)
                        {
                            // The edited view row comes from NiceCellEditor and is mapped to the
                            // model because the sorter may reorder rows.
                            Object device = (((DeviceListTableModel)jTable1.getModel()).getDeviceAt(jTable1.convertRowIndexToModel(NiceCellEditor.row)));

                            if(device instanceof RdmDevice)
                            {
                                // The rest of the selection is moved only when the device reports
                                // back the requested address; otherwise nothing else changes and
                                // no row is refreshed.
                                if ( ((RdmDevice)device).changeDMXStartAddress(i) == i.intValue())
                                {
                                    // Place the other selected devices right after each other, in selection order
                                    int previousFootprint = ((RdmDevice)device).getDmxFootprint();
                                    int previousStartAddress = i;
                                    // Example: the edited device is set to 10 with footprint 6,
                                    // and the next selected device has footprint 4. Since 10 + 6 +
                                    // 4 - 1 = 19 <= 512, it moves to 16. A following device with
                                    // footprint 3 gives 16 + 4 + 3 - 1 = 22, so it moves to 20.
                                    for (int idx = 0; idx < rowIndices.length; idx++) 
                                    {
                                        // Compares view rows, so the edited device is skipped in
                                        // the layout, yet it is still refreshed below with the
                                        // rest.
                                        if(rowIndices[idx] != NiceCellEditor.row)
                                        {
                                            // Devices that are not RdmDevice keep their address
                                            // and do not advance the placement position.
                                            Object odevice = (((DeviceListTableModel)jTable1.getModel()).getDeviceAt(jTable1.convertRowIndexToModel(rowIndices[idx])));
                                            if(odevice instanceof RdmDevice)
                                            {
                                                int thisFootprint = ((RdmDevice)odevice).getDmxFootprint();
                                                // A device is placed only if its whole footprint
                                                // ends at or before channel 512. When it does not
                                                // fit, previousStartAddress and previousFootprint
                                                // stay the same, so the next device tries the same
                                                // slot: with the edited device at 500 and footprint
                                                // 6, a footprint of 10 gives 515 and is skipped,
                                                // then a footprint of 4 gives 509 and moves to 506.
                                                if((previousStartAddress + previousFootprint + thisFootprint - 1) <= 512)
                                                {
                                                    ((RdmDevice)odevice).changeDMXStartAddress(previousStartAddress + previousFootprint);
                                                    // Advances the slot by the footprint that came
                                                    // before, then remembers this device's footprint for
                                                    // the next one.
                                                    previousStartAddress += previousFootprint;
                                                    previousFootprint = thisFootprint;
                                                }
                                            }
                                        }
                                        
                                        ((DeviceListTableModel) jTable1.getModel()).refreshRow(jTable1.convertRowIndexToModel(rowIndices[idx]));
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Sets the address on the edited device without checking the returned
                            // value, then refreshes its row.
                            Object device = (((DeviceListTableModel)jTable1.getModel()).getDeviceAt(jTable1.convertRowIndexToModel(NiceCellEditor.row)));

                            if(device instanceof RdmDevice)
                            {
                                ((RdmDevice)device).changeDMXStartAddress(i);
                                ((DeviceListTableModel) jTable1.getModel()).refreshRow(jTable1.convertRowIndexToModel(NiceCellEditor.row));
                            }
                        }
                    }
                    catch(Exception s)
                    {
                        // Failures, including a non-numeric entry, are printed to standard output
                        // and leave the devices as the steps before the failure left them.
                        System.out.println(s.getMessage());
                        s.printStackTrace();
                    }
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e) 
            {
            }
        });
        
        // The sub-device table gets its own editors of the same kind; its listener reads the
        // table's selection rather than the static cell fields.
        jTable2.setDefaultEditor(String.class, new NiceCellEditor(new JTextField()));
        jTable2.setDefaultEditor(Integer.class, new NiceCellEditor(new JTextField()));
        jTable2.getDefaultEditor(Integer.class).addCellEditorListener(new CellEditorListener() 
        {
            @Override
            public void editingStopped(ChangeEvent e) 
            {
                // Uses the selected column and row of jTable2 as the edited cell; as on the main
                // table, column reordering is off, so this view index names the model column.
                if (jTable2.getModel().getColumnName(jTable2.getSelectedColumn()).equals( "DMX Start Address" ) )
                {
                    Object o = ((TableCellEditor) e.getSource()).getCellEditorValue();
                    try
                    {
                        Integer i = Integer.parseInt(o.toString());
                        // convertRowIndexToModel returns the same index when the table has no
                        // sorter, and maps through it when one is set.
                        int a = jTable2.getSelectedRow();
                        int b = DeviceListBigPanel.this.jTable2.convertRowIndexToModel(a);

                        DeviceListTableModel m = (DeviceListTableModel)DeviceListBigPanel.this.jTable2.getModel();
                        Object device = m.getDeviceAt(b);

                        // Only RdmSubDevice entries take the new address; parse failures and other
                        // exceptions are ignored without output, unlike in the main table
                        // listener.
                        if(device instanceof RdmSubDevice)
                        {
                            ((RdmSubDevice)device).changeDMXStartAddress(i);
                            ((DeviceListTableModel) jTable2.getModel()).refreshRow(b);
                        }
                    }
                    catch(Exception s)
                    {
                    }
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e) 
            {
            }
        });
                
        // Handles String cell edits on the main table for the "Device Label" column, sending the
        // new text to whichever device kind the row holds and refreshing that row; rows of other
        // kinds are left unchanged.
        jTable1.getDefaultEditor(String.class).addCellEditorListener(new CellEditorListener() 
        {
            @Override
            public void editingStopped(ChangeEvent e) 
            {
                if ( ((DeviceListTableModel) jTable1.getModel()).getColumnName(NiceCellEditor.column).equals( "Device Label" ) )
                {
                    String newLabel = ((TableCellEditor) e.getSource()).getCellEditorValue().toString();

                    Object device = (((DeviceListTableModel)jTable1.getModel()).getDeviceAt(jTable1.convertRowIndexToModel(NiceCellEditor.row)));

                    if(device instanceof RdmDevice)
                    {
                        ((RdmDevice)device).changeDeviceLabel(newLabel);
                        ((DeviceListTableModel) jTable1.getModel()).refreshRow(jTable1.convertRowIndexToModel(NiceCellEditor.row));
                    }
                    else if (device instanceof RadioDevice)
                    {
                        ((RadioDevice)device).updateDeviceLabel(newLabel);
                        ((DeviceListTableModel) jTable1.getModel()).refreshRow(jTable1.convertRowIndexToModel(NiceCellEditor.row));
                    }
                    else if(device instanceof ArtNetDevice)
                    {
                        // Art-Net devices store the text as their short name, save their settings,
                        // and have their label updated through DeviceBlob as well.
                        ArtNetDevice ad = (ArtNetDevice)device;
                        ad.setShortName(newLabel);
                        ad.saveSettings();
                        DeviceBlob.updateDeviceLabel(ad);
                        ((DeviceListTableModel) jTable1.getModel()).refreshRow(jTable1.convertRowIndexToModel(NiceCellEditor.row));
                    }
                }
            }

            @Override
            public void editingCanceled(ChangeEvent e) 
            {
            }
        });      
    }   
    
    /**
     * Builds the components, then marks the scroll panes, viewports, tables and headers non-opaque
     * with translucent black (alpha 100 of 255) or fully transparent backgrounds, so what lies
     * behind the panel shows through the rows.
     */
    public DeviceListBigPanel() 
    {
        initComponents();        
        
        jScrollPane1.setOpaque(false);
        jScrollPane1.getViewport().setOpaque(false);   
        jScrollPane1.setViewportBorder(null);
        jScrollPane1.setBackground(new Color(0, 0, 0, 100));
        jScrollPane1.getViewport().setBackground(new Color(0, 0, 0, 100) );
        
        jScrollPane2.setOpaque(false);
        jScrollPane2.getViewport().setOpaque(false);   
        jScrollPane2.setViewportBorder(null);
        jScrollPane2.setBackground(new Color(0, 0, 0, 100));
        jScrollPane2.getViewport().setBackground(new Color(0, 0, 0, 100) );
        
        // Applies the macwidgets iApp styling to both scroll panes after the transparency
        // settings.
        IAppWidgetFactory.makeIAppScrollPane(jScrollPane1);
        IAppWidgetFactory.makeIAppScrollPane(jScrollPane2);
        
        jTable1.getTableHeader().setOpaque(false); 
        jTable1.setBackground(new Color(0, 0, 0, 0));
        
        jTable2.getTableHeader().setOpaque(false); 
        jTable2.setBackground(new Color(0, 0, 0, 0));
        
        // The sub-device area stays hidden until a single click selects an RDM device with
        // sub-devices.
        jPanel2.setVisible(false);
        
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        jTable1.setOpaque(false);
        
        // These renderers cover only the placeholder columns from initComponents; setVisible sets
        // them again after the real model has recreated the columns.
        for(int i = 0; i < jTable1.getColumnCount(); i++)
        {
            TableColumn header = jTable1.getColumnModel().getColumn(i);
            header.setHeaderRenderer( new TransparentHeaderRenderer(this) );
        }  
        
        for(int i = 0; i < jTable2.getColumnCount(); i++)
        {
            TableColumn header = jTable2.getColumnModel().getColumn(i);
            header.setHeaderRenderer( new TransparentHeaderRenderer(this) );
        }  
    }
    
    public void initialize()
    {
        return;
    }
    
    // Selected view rows, in the order they were selected
    private int[] currentOrderedRows = new int[0];
    
    /**
     * Header cell renderer: one JLabel reused for every header cell of its column, drawn with
     * white bold text over a solid dark fill and without a border.
     */
    private class TransparentHeaderRenderer extends JLabel implements TableCellRenderer 
    {
        private boolean useDynamicHeaderColor = false; 

        public TransparentHeaderRenderer(JComponent parent, boolean useDynamicHeaderColor)
        {
            this.parent = parent;
            this.useDynamicHeaderColor = useDynamicHeaderColor;
        }
          
        private JComponent parent = null;

        public TransparentHeaderRenderer(JComponent parent) 
        {
            this.parent = parent;
        }

        @Override
        protected void paintBorder(final Graphics g) 
        {
        }

        /**
         * Fills the label area with opaque dark gray on a copy of the graphics context, then lets
         * JLabel draw the text on the original context; the label is non-opaque, so JLabel paints
         * no background over the fill.
         */
        @Override
        protected void paintComponent(final Graphics g) 
        {
            Graphics2D graphics2d = (Graphics2D) g.create();
            graphics2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            
            // Paint the dark header background
            Color c = new Color(30, 30, 30, 255);
            
            graphics2d.setColor( c );
            graphics2d.fillRect(0, 0, (int) getWidth() * 2, getHeight());
            
            super.paintComponent(g);
            graphics2d.dispose();
        }

        /**
         * Resets colors, transparency, font and text on every call because the same label is
         * handed out for each header cell; value must be non-null since toString is called on it.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) 
        {   
            setForeground(Color.WHITE);
            setBackground( new Color(0, 0, 0, 0));
            setOpaque(false);
            setFont( new Font("tahoma", Font.BOLD, 11) );
            setText( value.toString() );
            
            return this;
        }
    }
    
    /**
     * Creates both tables inside their scroll panes and panels, loads colors, fonts and header
     * titles from the application's resource map for this class, and lays out the main table above
     * the fixed-height sub-device area. The four-column DefaultTableModel contents are
     * placeholders that setModel and the click handler replace.
     */
    @SuppressWarnings("serial")
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        jPanel1 = new JPanel() {
        };
        jScrollPane1 = new JScrollPane(){
            @Override
            protected void paintBorder(final Graphics g)
            {
                // The border is not painted
            }
        };
        // Clears opacity on every cell component after the renderer prepares it, so row
        // backgrounds do not cover the transparent table; jTable2 does the same.
        jTable1 = new JTable(){
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
            {
                Component c = super.prepareRenderer(renderer, row, column);
                if (c instanceof JComponent)
                {
                    ((JComponent)c).setOpaque(false);
                }
                return c;
            }
        };
        jPanel2 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jTable2 = new JTable(){
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
            {
                Component c = super.prepareRenderer(renderer, row, column);
                if (c instanceof JComponent)
                {
                    ((JComponent)c).setOpaque(false);
                }
                return c;
            }
        };

        setName("Form"); // NOI18N
        setOpaque(false);
        // The panel, jPanel1 and jScrollPane1 listen for clicks, while the main table listens for
        // releases only.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                formMouseClicked(evt);
            }
        });

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setOpaque(false);
        jPanel1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jPanel1MouseClicked(evt);
            }
        });

        // Looks up resources for DeviceListBigPanel through the SuperNovaApp application context;
        // each key below names a color, font or string in that map.
        ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(DeviceListBigPanel.class);
        jScrollPane1.setBackground(resourceMap.getColor("jScrollPane1.background")); // NOI18N
        jScrollPane1.setAutoscrolls(true);
        jScrollPane1.setName("jScrollPane1"); // NOI18N
        jScrollPane1.setOpaque(false);
        jScrollPane1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jScrollPane1MouseClicked(evt);
            }
        });

        jTable1.setBackground(resourceMap.getColor("jTable1.background")); // NOI18N
        jTable1.setFont(resourceMap.getFont("jTable1.font")); // NOI18N
        jTable1.setForeground(resourceMap.getColor("jTable1.foreground")); // NOI18N
        jTable1.setModel(new DefaultTableModel(
            new Object [][] {
                {"A", "B", "C", "D"},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jTable1.setGridColor(resourceMap.getColor("jTable1.gridColor")); // NOI18N
        jTable1.setName("jTable1"); // NOI18N
        jTable1.setOpaque(false);
        // Multiple interval selection lets ctrl and shift selections build up several tracked rows
        // for identify and address layout.
        jTable1.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jTable1.setShowGrid(false);
        // Fixed column order keeps view column indices equal to model indices, which the editor
        // listeners rely on when they call getColumnName with a view column.
        jTable1.getTableHeader().setReorderingAllowed(false);
        jTable1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                jTable1MouseReleased(evt);
            }
        });
        jScrollPane1.setViewportView(jTable1);
        // Titles for the placeholder columns; they are replaced when setModel installs a model
        // with its own column names.
        jTable1.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString("jTable1.columnModel.title0")); // NOI18N
        jTable1.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString("jTable1.columnModel.title1")); // NOI18N
        jTable1.getColumnModel().getColumn(2).setHeaderValue(resourceMap.getString("jTable1.columnModel.title2")); // NOI18N
        jTable1.getColumnModel().getColumn(3).setHeaderValue(resourceMap.getString("jTable1.columnModel.title3")); // NOI18N

        // jPanel1 holds the main scroll pane with container gaps on each side, a preferred size of
        // 992 by 560 and no upper bound in either direction.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 992, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setOpaque(false);

        // The sub-device scroll pane never scrolls sideways, so its columns must fit the width.
        jScrollPane2.setBorder(null);
        jScrollPane2.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane2.setName("jScrollPane2"); // NOI18N
        jScrollPane2.setOpaque(false);

        jTable2.setBackground(resourceMap.getColor("jTable2.background")); // NOI18N
        jTable2.setFont(resourceMap.getFont("jTable2.font")); // NOI18N
        jTable2.setForeground(resourceMap.getColor("jTable2.foreground")); // NOI18N
        jTable2.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jTable2.setGridColor(resourceMap.getColor("jTable2.gridColor")); // NOI18N
        jTable2.setName("jTable2"); // NOI18N
        jTable2.setOpaque(false);
        jTable2.setShowHorizontalLines(false);
        jTable2.setShowVerticalLines(false);
        jTable2.getTableHeader().setReorderingAllowed(false);
        jScrollPane2.setViewportView(jTable2);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 992, Short.MAX_VALUE)
                .addContainerGap())
        );
        // A flexible gap above pushes the sub-device scroll pane, fixed at 164 pixels high, to the
        // bottom of jPanel2.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Vertically the main panel takes all spare height and jPanel2 sits under it at its
        // preferred size; while jPanel2 is hidden, GroupLayout by default leaves no space for it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }//GEN-END:initComponents

    /**
     * Called from mouseReleased only, so a drag selection is handled too and a click once. The
     * tracking update adds no duplicates and only removes rows that are no longer selected.
     */
    private void jTable1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTable1MouseClicked

        // Rows found tracked but no longer selected; they are collected first and removed
        // afterwards so the tracked array is not changed while it is being scanned.
        int[] rowsToRemove = new int[0];
        
        // With nothing selected, every tracked row ends up in rowsToRemove, because no row is
        // contained in the empty selection.
        if(jTable1.getSelectedRows().length == 0)
        {
            for(int i = 0; i < currentOrderedRows.length; i++)
            {
                if(!ArrayUtils.contains(jTable1.getSelectedRows(), currentOrderedRows[i]))
                {
                    rowsToRemove = ArrayUtils.add(rowsToRemove, currentOrderedRows[i]);
                }
            }
        }
        else
        {
            // Newly selected rows are appended in the ascending order getSelectedRows returns, so
            // rows picked in one gesture join in table order after the earlier ones. Example:
            // tracked [3, 1] with rows 1 and 2 now selected gives [3, 1, 2], then row 3 is
            // removed, leaving [1, 2].
            for(int i = 0; i < jTable1.getSelectedRows().length; i++)
            {
                int row = jTable1.getSelectedRows()[i];
                
                if(!ArrayUtils.contains(currentOrderedRows, row))
                {
                    currentOrderedRows = ArrayUtils.add(currentOrderedRows, row);
                }
            }
            
            for(int i = 0; i < currentOrderedRows.length; i++)
            {
                if(!ArrayUtils.contains(jTable1.getSelectedRows(), currentOrderedRows[i]))
                {
                    rowsToRemove = ArrayUtils.add(rowsToRemove, currentOrderedRows[i]);
                }
            }          
        }
        
        for(int i = 0; i < rowsToRemove.length; i++)
        {
            if(ArrayUtils.contains(currentOrderedRows, rowsToRemove[i]))
            {
                // Removes the first occurrence; because rows are never added twice, that is the
                // only one.
                currentOrderedRows = ArrayUtils.remove(currentOrderedRows, ArrayUtils.indexOf(currentOrderedRows, rowsToRemove[i]));
            
                // The removed row's device stops identifying, through the method its kind
                // provides.
                Object device = (((DeviceListTableModel)jTable1.getModel()).getDeviceAt(jTable1.convertRowIndexToModel(rowsToRemove[i])));
                
                if(device instanceof RadioDevice)
                {
                    ((RadioDevice)device).stopIdentifying();
                }
                else if(device instanceof RdmDevice)
                {
                    ((RdmDevice)device).stopIdentifyingThread();
                }    
            }
            
        }
        
        // When identify in the device list is turned on, every still-tracked device is asked to
        // start identifying on each release, not only the newly added ones.
        if(ConfigurationManager.readSettingAsBoolean(ConfigurationManager.ConfigurationValue.IDENTIFY_IN_DEVICE_LIST))
        {
            for(int i = 0; i < currentOrderedRows.length; i++)
            {
                Object device = (((DeviceListTableModel)jTable1.getModel()).getDeviceAt(jTable1.convertRowIndexToModel(currentOrderedRows[i])));
                if(device instanceof RadioDevice)
                {
                    ((RadioDevice)device).startIdentifying();
                }
                else if(device instanceof RdmDevice)
                {
                    ((RdmDevice)device).startIdentifyingThread();
                }
            }
        }
        
        // A left button release with exactly one tracked row acts on the selected device; a right
        // button release acts on the row under the pointer whatever the selection; any other
        // release, including a left one with zero or several tracked rows, just hides the context
        // menu.
        if(evt.getButton() == MouseEvent.BUTTON1 && currentOrderedRows.length == 1)
        {
            // After the tracking update a single tracked row means the selection is exactly that
            // row, so getSelectedRow returns it.
            Object device = (((DeviceListTableModel)jTable1.getModel()).getDeviceAt(jTable1.convertRowIndexToModel(jTable1.getSelectedRow())));           
            
            ((MainViewLayeredPane)DeviceBlob.getParentPanel()).hideContextMenu();
            
            // A single click shows the sub-device table only for an RDM device with sub-devices
            // and hides it for anything else.
            if(evt.getClickCount() == 1)
            {
                if(device instanceof RdmDevice)
                {
                    if(((RdmDevice)device).hasSubDevices())
                    {
                        // A new model is built from the device itself and filled before being set
                        // on jTable2, which recreates its columns, so header renderers are set
                        // again below.
                        DeviceListTableModel model2 = new DeviceListTableModel(((RdmDevice)device));
                        model2.populateData();

                        jTable2.setModel( model2 );
                        jPanel2.setVisible(true);

                        for(int i = 0; i < jTable2.getColumnCount(); i++)
                        {
                            TableColumn header = jTable2.getColumnModel().getColumn(i);
                            header.setHeaderRenderer( new TransparentHeaderRenderer(this, true) );
                        }  
                    }
                    else
                    {
                        jPanel2.setVisible(false);
                    }
                }
                else
                {
                    jPanel2.setVisible(false);
                }
            }
            else if (evt.getClickCount() == 2)
            {
                // A double click opens the device HUD for RDM and radio devices only while they
                // are online; Art-Net devices open it without that check. The event is then
                // consumed.
                if(device instanceof RdmDevice)
                {
                    if(((RdmDevice)device).isOnline())
                    {
                        DeviceHud.showDeviceHud((RdmDevice)device);
                    }
                }
                else if(device instanceof RadioDevice)
                {
                    if(((RadioDevice)device).isOnline())
                    {
                        DeviceHud.showDeviceHud((RadioDevice)device);
                    }
                }
                else if(device instanceof ArtNetDevice)
                {
                    DeviceHud.showDeviceHud((ArtNetDevice) device);
                }
                
                evt.consume();
            }
        }
        else if(evt.getButton() == MouseEvent.BUTTON3)
        {
            // The right-clicked device is found from the pointer position through the sorter; the
            // context menu opens for its blob when a device exists, and the event is consumed
            // either way.
            Object device = (((DeviceListTableModel)jTable1.getModel()).getDeviceAt(jTable1.convertRowIndexToModel(jTable1.rowAtPoint(evt.getPoint()))));
            
            if(device != null)
            {
                DeviceBlob blob = DeviceBlob.getBlobForDevice( device );

                ((MainViewLayeredPane)DeviceBlob.getParentPanel()).showContextMenu( blob, evt );
            }
            
            evt.consume();
        }
        else
        {
            ((MainViewLayeredPane)DeviceBlob.getParentPanel()).hideContextMenu();
        }
    }//GEN-LAST:event_jTable1MouseClicked

    /**
     * Forwards every release to jTable1MouseClicked, so a selection made by click or by drag ends
     * in the same handler.
     */
    private void jTable1MouseReleased(MouseEvent evt) {//GEN-FIRST:event_jTable1MouseReleased
        
        jTable1MouseClicked(evt);
        
    }//GEN-LAST:event_jTable1MouseReleased

    private void formMouseClicked(MouseEvent evt) {//GEN-FIRST:event_formMouseClicked
        
    }//GEN-LAST:event_formMouseClicked

    private void jPanel1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_jPanel1MouseClicked

    }//GEN-LAST:event_jPanel1MouseClicked

    /**
     * A click on the scroll pane area outside the table rows closes any open context menu.
     */
    private void jScrollPane1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_jScrollPane1MouseClicked
        ((MainViewLayeredPane)DeviceBlob.getParentPanel()).hideContextMenu();
    }//GEN-LAST:event_jScrollPane1MouseClicked

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    /**
     * Main device table; its model is installed by setModel, and its view rows are what
     * currentOrderedRows and NiceCellEditor hold.
     */
    private JTable jTable1;
    /**
     * Sub-device table, given a new model each time a device with sub-devices is single-clicked.
     */
    private JTable jTable2;
    // End of variables declaration//GEN-END:variables

    void setModel(DeviceListTableModel model) 
    {
        // Replacing the model recreates the columns, so setVisible(true) needs to follow to
        // restore header renderers and build a sorter over this model.
        jTable1.setModel(model);
    }    
}
