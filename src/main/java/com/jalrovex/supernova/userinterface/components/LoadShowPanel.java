/*
 * Lets the user pick a .show file and load it in the background. Browse stores the chosen file and
 * names it in the label. OK copies the two check box states into fields, covers the HUD dialog
 * with a progress glass pane and hands a LoadShowTask to TaskExecutor. The task reads only those
 * fields, and its DONE state change stops the progress pane, reports any error and disposes the
 * dialog. Cancel just disposes the dialog. While no file is chosen, OK only shows a warning in the
 * label.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;
import com.jalrovex.supernova.businesslogic.DeviceController;
import com.jalrovex.supernova.businesslogic.TaskExecutor;
import com.jalrovex.supernova.dataaccess.DiskUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

public class LoadShowPanel extends javax.swing.JPanel {

    /**
     * Null until Browse is approved; OK will not start a load while it stays null.
     */
    private File selectedFile = null;
    /**
     * The HUD whose dialog hosts the progress pane and is closed when loading ends or Cancel is
     * pressed.
     */
    private HudWindow parent;    
    /**
     * Kept in a field so the done listener can call get() on it.
     */
    private LoadShowTask task;    

    public LoadShowPanel(HudWindow parent) {

	initComponents();
	this.parent = parent;
    }

    // <editor-fold defaultstate="collapsed"
    // desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

	jLabel2 = new javax.swing.JLabel();
	jButton1 = com.explodingpixels.macwidgets.HudWidgetFactory.createHudButton("Browse");
	jButton2 = com.explodingpixels.macwidgets.HudWidgetFactory.createHudButton("OK");
	jButton3 = com.explodingpixels.macwidgets.HudWidgetFactory.createHudButton("Cancel");
	abortOnMissingDeviceCheckBox = com.explodingpixels.macwidgets.HudWidgetFactory.createHudCheckBox("Abort on missing device(s)");
	repatchCheckBox = com.explodingpixels.macwidgets.HudWidgetFactory.createHudCheckBox("Re-patch devices automatically");

	setName("Form"); // NOI18N
	setOpaque(false);
	// LoadShowHud sizes its dialog from this preferred size.
	setPreferredSize(new java.awt.Dimension(351, 206));

	// Fetched once and reused for every component's text, font and colour.
	org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(LoadShowPanel.class);
	jLabel2.setFont(resourceMap.getFont("jLabel2.font")); // NOI18N
	jLabel2.setForeground(resourceMap.getColor("jLabel2.foreground")); // NOI18N
	jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
	jLabel2.setName("jLabel2"); // NOI18N

	jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
	jButton1.setName("jButton1"); // NOI18N
	jButton1.addMouseListener(new java.awt.event.MouseAdapter() {
	    @Override
	    public void mouseClicked(java.awt.event.MouseEvent evt) {
		jButton1MouseClicked(evt);
	    }
	});

	jButton2.setText(resourceMap.getString("jButton2.text")); // NOI18N
	jButton2.setName("jButton2"); // NOI18N
	jButton2.addMouseListener(new java.awt.event.MouseAdapter() {
	    @Override
	    public void mouseClicked(java.awt.event.MouseEvent evt) {
		jButton2MouseClicked(evt);
	    }
	});

	jButton3.setText(resourceMap.getString("jButton3.text")); // NOI18N
	jButton3.setName("jButton3"); // NOI18N
	jButton3.addMouseListener(new java.awt.event.MouseAdapter() {
	    @Override
	    public void mouseClicked(java.awt.event.MouseEvent evt) {
		jButton3MouseClicked(evt);
	    }
	});

	abortOnMissingDeviceCheckBox.setText(resourceMap.getString("abortOnMissingDeviceCheckBox.text")); // NOI18N
	abortOnMissingDeviceCheckBox.setName("abortOnMissingDeviceCheckBox"); // NOI18N

	// Starts checked, matching the default of repatchAutomatically.
	repatchCheckBox.setSelected(true);
	repatchCheckBox.setText(resourceMap.getString("repatchCheckBox.text")); // NOI18N
	repatchCheckBox.setName("repatchCheckBox"); // NOI18N

	GroupLayout layout = new GroupLayout(this);
	this.setLayout(layout);
	layout.setHorizontalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 206, Short.MAX_VALUE).addGap(23, 23, 23).addComponent(jButton1)).addGroup(layout.createSequentialGroup().addGap(150, 150, 150).addComponent(jButton2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButton3)).addComponent(abortOnMissingDeviceCheckBox).addComponent(repatchCheckBox)).addContainerGap()));
	layout.setVerticalGroup(
		layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(jButton1)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(abortOnMissingDeviceCheckBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(repatchCheckBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 63, Short.MAX_VALUE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButton3).addComponent(jButton2)).addContainerGap()));
    }// </editor-fold>//GEN-END:initComponents

private void jButton1MouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_jButton1MouseClicked

	// A new chooser on each click, so it opens in the default directory rather than the last one
	// used.
	JFileChooser fc = new JFileChooser();

	FileFilter f = new FileFilter() {

	    public boolean accept(File pathname) {
		// Directories are accepted so the user can navigate into them.
		if (pathname.isDirectory()) {
		    return true;
		}

		String extension = getExtension(pathname);

		if (extension != null) {
		    if (extension.equalsIgnoreCase("show")) {
			return true;
		    }
		}
		return false;
	    }

	    private String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// Requires a dot that is neither the first nor the last character. Example: "gig.show"
		// gives "show", while ".show" and "gig." give null and are rejected.
		if (i > 0 && i < s.length() - 1) {
		    ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	    }

	    public String getDescription() {
		return "SuperNova Show files";
	    }
	};

	// The chooser's accept-all filter stays available alongside this one.
	fc.addChoosableFileFilter(f);

	int returnValue = fc.showOpenDialog(LoadShowPanel.this);

	// Cancelling the chooser leaves any earlier choice and label text unchanged.
	if (returnValue == JFileChooser.APPROVE_OPTION) {
	    selectedFile = fc.getSelectedFile();
	    org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(LoadShowPanel.class);
	    // Rebuilt from the resource text each time, so browsing again shows only the newest name
	    // rather than appending names.
	    jLabel2.setText(resourceMap.getString("jLabel2.text") + " " + selectedFile.getName());
	}

}// GEN-LAST:event_jButton1MouseClicked

/*
 * 
 * SWING WORKER
 */
    private class LoadShowTask extends SwingWorker<Object, Void> {

	/**
	 * Runs on a worker thread and touches no Swing component. It reads selectedFile and the two
	 * option fields, which the OK handler sets before starting the task.
	 */
	@Override
	protected Object doInBackground() throws Exception {	    
	    
	    // The current devices, DMX map and blobs are cleared first, so the loaded show replaces
	    // them rather than merging. Every exception and Throwable is caught and returned as the
	    // result. The task therefore always finishes normally, and the done listener reports the
	    // error before closing the dialog when the load failed after clearing.
	    try {
		DeviceController.getInstance().clearAll();
    		DmxMapDevice.clearAll();
    		DeviceBlob.clearAll();
		
		// The two flags hold the check box states as they were when OK was pressed.
		DiskUtilities.loadShow(selectedFile, abortOnMissingDevice, repatchAutomatically);

		// Null marks success for the done listener.
		return null;
		
	    } catch (Exception e) {
		return e;
	    } catch (Throwable e) {
		return e;
	    }

	}
    }

    /**
     * Copies of the check boxes, made on the Swing thread by the OK handler so the worker can read
     * them without touching components. The defaults match the boxes' initial states.
     */
    private boolean repatchAutomatically = true;
    private boolean abortOnMissingDevice = false;
    
    private javax.swing.JCheckBox abortOnMissingDeviceCheckBox;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JCheckBox repatchCheckBox;

private void jButton2MouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_jButton2MouseClicked

	if (selectedFile != null) {
	    
	    repatchAutomatically = repatchCheckBox.isSelected();
	    abortOnMissingDevice = abortOnMissingDeviceCheckBox.isSelected();

	    // Installed as the HUD dialog's glass pane and started. The done listener later finds it
	    // again through getGlassPane to stop it.
	    final InfiniteProgressPanel glassPane = new InfiniteProgressPanel(this.parent.getJDialog(), "");
	    task = new LoadShowTask();

	    this.parent.getJDialog().setGlassPane(glassPane);
	    glassPane.start();

	    // The listener is added before execute so no state change is missed. When the task reaches
	    // DONE it stops the spinner, reports a failure and disposes the dialog.
	    task.addPropertyChangeListener(new PropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent event) {
		    // Other property changes, such as the STARTED state, also arrive here; only DONE ends
		    // the load.
		    if (task != null && event.getNewValue() == SwingWorker.StateValue.DONE) {
			((InfiniteProgressPanel) parent.getJDialog().getGlassPane()).interrupt();

			Object result = null;
			try {
			    // get() returns at once because the task is done. It can still throw, for example
			    // after cancellation, so that exception is treated as a failure as well.
			    result = task.get();
			} catch (Exception e) {
			    result = e;
			}
			// Both a Throwable returned by the task and an exception from get() end up here and
			// are shown through their string form.
			if (result instanceof Throwable) {
			    javax.swing.JOptionPane.showMessageDialog(parent.getJDialog(), "Could not load the show: " + result, "Load failed", javax.swing.JOptionPane.ERROR_MESSAGE);
			}

			// The dialog is disposed after success and failure alike. showMessageDialog blocks, so
			// on failure this runs only after the message is dismissed.
			parent.getJDialog().dispose();
		    }
		}
	    });

	    TaskExecutor.execute(task);
	} else {
	    org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.jalrovex.supernova.SuperNovaApp.class).getContext().getResourceMap(LoadShowPanel.class);
	    // Without a file only the label changes. It is rebuilt from its resource text, so the
	    // warning is not repeated.
	    jLabel2.setText(resourceMap.getString("jLabel2.text") + " No file selected!");
	}
}// GEN-LAST:event_jButton2MouseClicked

private void jButton3MouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_jButton3MouseClicked
					// Closes the HUD without loading anything.
					this.parent.getJDialog().dispose();
}// GEN-LAST:event_jButton3MouseClicked

}
