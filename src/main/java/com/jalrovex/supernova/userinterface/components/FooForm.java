/*
 * Standalone frame that shows a read-only JEditorPane inside a scroll pane and loads a fixed web
 * page into it. The constructor builds the components first, then loads the page. An IOException
 * from loading is logged at SEVERE, and the frame is still created, just without the page. main
 * creates the frame on the event dispatch thread, and closing the frame exits the JVM.
 */
package com.jalrovex.supernova.userinterface.components;

import com.jalrovex.supernova.SuperNovaApp;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class FooForm extends JFrame {
    /** Creates new form FooForm */
    public FooForm() {
        try {
            initComponents();
            // jEditorPane1 must already exist, so initComponents has to run before this call.
            jEditorPane1.setPage("http://www.geocaching.com");
            jEditorPane1.setEditable(false);
        } catch (IOException ex) {
            Logger.getLogger(FooForm.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jEditorPane1 = new JEditorPane();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setName("Form"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

		// Reads the content type from SuperNovaApp's resource map for FooForm. The application
		// instance must be a SuperNovaApp for this cast to succeed.
		ResourceMap resourceMap = ((SuperNovaApp)Application.getInstance(SuperNovaApp.class)).getContext()
				.getResourceMap(FooForm.class);
        jEditorPane1.setContentType(resourceMap.getString("jEditorPane1.contentType")); // NOI18N
        jEditorPane1.setName("jEditorPane1"); // NOI18N
        jScrollPane1.setViewportView(jEditorPane1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The scroll pane has its default minimum size, a preferred size of 766×582 and an
        // unbounded maximum, so it fills the frame when the frame is resized.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 766, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 582, Short.MAX_VALUE)
        );

        // Sizes the frame to the layout's preferred size.
        pack();
    }// </editor-fold>

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Creates and shows the frame on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new FooForm().setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify
    private JEditorPane jEditorPane1;
    private JScrollPane jScrollPane1;
    // End of variables declaration
}
