/*
 * Panel that lists every ArtNet port with an Available checkbox and caps how many can be checked
 * at the licence's unlocked-port count. initializeTable rebuilds portsData and a new table model
 * from DeviceController's ports, and a model listener copies each checkbox edit back into
 * portsData. OK writes portsData onto the ports, saves them through LicenseManager and hides the
 * dialog; Cancel rebuilds from the ports, which drops the edits, and hides it. Row and column
 * selection is cleared as soon as it appears, so the table serves only as a list of checkboxes.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWidgetFactory;
import com.explodingpixels.macwidgets.HudWindow;
import com.explodingpixels.macwidgets.MacWidgetFactory;
import com.jalrovex.supernova.SuperNovaApp;
import com.jalrovex.supernova.businessentities.artnet.ArtNetDevice;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.license.LicenseManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ArtNetPortSelectorPanel extends JPanel
{

	/**
	 * The dialog that both OK and Cancel hide.
	 */
	private HudWindow parentHud;
	/**
	 * Row i holds the ArtNetPort at index i of DeviceController's list and a Boolean that is true
	 * when that port is not blocked; it is rebuilt by initializeTable, kept in step with the
	 * checkboxes by the model listener, and applied to the ports by OK.
	 */
	private Object[][] portsData;
	private LicenseManager lm;

   public ArtNetPortSelectorPanel(HudWindow parent)
   {
       initComponents();
	   // lm must be set before initializeTable runs, since the label and the edit rule read the
	   // unlocked-port count from it.
	   lm = LicenseManager.getInstance();
	   parentHud = parent;

	   initializeTable();
       // Any row or column selection is cleared at once; these listeners sit on the table's
       // selection models, which setModel in initializeTable keeps, so they stay active after each
       // rebuild.
       jTable1.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

           public void valueChanged(ListSelectionEvent e)
           {
               jTable1.clearSelection();
           }
       });
       jTable1.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener(){

           public void valueChanged(ListSelectionEvent e)
           {
               jTable1.clearSelection();
           }
       });
       jTable1.getTableHeader().setResizingAllowed(true);
   }

    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTable1 = MacWidgetFactory.createITunesTable(null);
        jLabel1 = new JLabel();
        numberOfPortsLabel = new JLabel();
        okButton = HudWidgetFactory.createHudButton("");
        cancelButton = HudWidgetFactory.createHudButton("");

        setName("Form"); // NOI18N
        setOpaque(false);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Placeholder model, replaced straight away by the constructor's initializeTable call with
        // one whose header is Available and whose edit rule follows the licence.
        jTable1.setModel(new DefaultTableModel(
                new Object[][] {
                },
                new String[] {
                        "Port", "In use"
                }
        ) {
            Class[] types = new Class[] {
                    String.class, Boolean.class
            };
            boolean[] canEdit = new boolean[] {
                    false, true
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });

        jTable1.setName("jTable1"); // NOI18N
        jTable1.setRowSelectionAllowed(false);
        jScrollPane1.setViewportView(jTable1);

        ResourceMap resourceMap = Application.getInstance(SuperNovaApp.class).getContext().getResourceMap(ArtNetPortSelectorPanel.class);
        jLabel1.setFont(resourceMap.getFont("jLabel1.font")); // NOI18N
        jLabel1.setForeground(resourceMap.getColor("jLabel1.foreground")); // NOI18N
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText(resourceMap.getString("jLabel1.text", new Object[] {})); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        numberOfPortsLabel.setFont(resourceMap.getFont("numberOfPortsLabel.font")); // NOI18N
        numberOfPortsLabel.setForeground(resourceMap.getColor("numberOfPortsLabel.foreground")); // NOI18N
        numberOfPortsLabel.setText(resourceMap.getString("numberOfPortsLabel.text", new Object[] {})); // NOI18N
        numberOfPortsLabel.setName("numberOfPortsLabel"); // NOI18N

        okButton.setText(resourceMap.getString("okButton.text", new Object[] {})); // NOI18N
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text", new Object[] {})); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jLabel1, GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
                        .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(cancelButton)
                                .addPreferredGap(LayoutStyle.RELATED, 129, Short.MAX_VALUE)
                                .add(okButton)
                                .addContainerGap())
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(numberOfPortsLabel, GroupLayout.DEFAULT_SIZE, 302, Short.MAX_VALUE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jLabel1)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(numberOfPortsLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 268, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(cancelButton)
                                        .add(okButton))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }


    /**
     * Rebuilding from the ports' current state discards any checkbox changes not yet confirmed
     * with OK.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
	   initializeTable();
	   parentHud.getJDialog().setVisible(false);
    }

    private void okButtonActionPerformed(ActionEvent evt) {
	   // Each port gets the negation of its checkbox through isBlocked(boolean): checked means
	   // unblocked.
	   for (int id = 0; id < portsData.length; id++)
	   {
		   ((ArtNetDevice.ArtNetPort)portsData[id][0]).isBlocked(!((Boolean)portsData[id][1]));
	   }
	   // The table is rebuilt from the ports just updated, which also refreshes the active-port
	   // label.
	   initializeTable();
	   // Every port is saved, blocked or not, after the states above have been applied.
	   saveActivePorts();
       parentHud.getJDialog().setVisible(false);
       // Runs after the ports are saved so device blobs show lock icons for the new blocked
       // states.
       DeviceBlob.showOrHideLockedIcons();
   }

	/**
	 * Called from the constructor, Cancel, OK and ArtNetPortSelectorHud.show(); each call replaces
	 * portsData and the whole table model, so editor state and listeners tied to the old model are
	 * dropped.
	 */
	public void initializeTable() {

		// The count comes from DeviceController's active ports, not from the checkboxes, and
		// changes only when the table is rebuilt.
		numberOfPortsLabel.setText(
				"Active ports: " + DeviceController.getInstance().getActiveArtNetPorts().size() + " out of " + lm.getNumberOfUnlockedPorts());

		ArrayList<ArtNetDevice.ArtNetPort> ports = DeviceController.getInstance().getAllArtNetPorts();
		portsData = new Object[ports.size()][2];

		ArtNetDevice.ArtNetPort port;

		int j = 0;
		int i = 0;
		int k = 0;
		// k always equals i and j runs 0 then 1, so row i becomes [port, !blocked].
		for (i = 0; i < ports.size(); i++)
		{
			port = ports.get(i);
			portsData[k][j++] = port;
			portsData[k][j++] = !port.isBlocked();

			k++;
			j = 0;
		}

		// DefaultTableModel copies portsData into its own row vectors, so checkbox edits do not
		// reach portsData directly; the listener added below copies them back.
		jTable1.setModel(new DefaultTableModel(
				portsData, new String[] {"Port", "Available"}
		) {

			Class[] types = new Class[] {String.class, Boolean.class};

			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			// Column 0 holds the ArtNetPort object itself and is never editable.
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				if (columnIndex == 0)
				{
					return false;
				}
				// Reads the model's current value: a checked box can always be unchecked.
				Boolean b = (Boolean)jTable1.getModel().getValueAt(rowIndex, columnIndex);
				if (b)
				{
					return true;
				}
				// Enabling another port is only allowed while the licence has unused ports
				int numberOfActivePorts = 0;
				for (int id = 0; id < portsData.length; id++)
				{
					if ((Boolean)portsData[id][1])
					{
						numberOfActivePorts++;
					}
				}
				// The count uses portsData, kept in step with the checkboxes by the listener; with
				// 4 unlocked ports and 4 boxes checked, unchecked rows are locked, and unchecking
				// one drops the count to 3 so any unchecked box becomes editable again.
				return numberOfActivePorts < lm.getNumberOfUnlockedPorts();
			}
		});
		// Only column 1 events are copied, and only the event's first row, which covers the
		// single-cell edits made by the checkbox editor.
		jTable1.getModel().addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent tme)
			{
				if (tme.getColumn() ==1)
				{
					Boolean b = (Boolean)jTable1.getModel().getValueAt(tme.getFirstRow(), tme.getColumn());
					portsData[tme.getFirstRow()][1] = b;
				}
			}
		});
	}

	/**
	 * Passes DeviceController's full port list, carrying the blocked states OK has just set, to
	 * the licence manager.
	 */
	private void saveActivePorts()
	{
		ArrayList<ArtNetDevice.ArtNetPort> ports = DeviceController.getInstance().getAllArtNetPorts();
		lm.saveArtNetPorts(ports);
	}

    private JButton cancelButton;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTable jTable1;
    private JLabel numberOfPortsLabel;
    private JButton okButton;
}
