/*
 * Public JFileChooser subclass that adds no behaviour of its own.
 */
package com.jalrovex.supernova.userinterface.components;

import javax.swing.JFileChooser;

public class FileChooser extends JFileChooser {
}
